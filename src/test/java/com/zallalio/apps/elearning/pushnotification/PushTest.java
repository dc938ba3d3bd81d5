/*
 * Robolectric tests of push handling: a message delivered to the messaging service becomes a
 * notification whose tap opens HomeActivity, and device tokens are registered with the local
 * server from StandInServerRule. The first test also requires the analytics holder to be set up
 * and the start-service receiver to be declared. The second checks that login alone registers no
 * token and that a token passed to registerDevice reaches the server and is saved in
 * AppPreferences.
 */
package com.zallalio.apps.elearning.pushnotification;

import static com.zallalio.apps.elearning.HomeSteps.loginToHome;
import static com.zallalio.apps.elearning.HomeSteps.waitUntilShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zallalio.apps.elearning.AppDriver;
import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.StandInServerRule;
import com.zallalio.apps.elearning.analytics.AnalyticsHolder;
import com.zallalio.apps.elearning.utils.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule public StandInServerRule server = new StandInServerRule();

    @Test
    public void aPushedNotificationShowsAndOpensHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(AnalyticsHolder.analytics);
        // getReceiverInfo throws NameNotFoundException when the receiver is missing from the
        // manifest, so this line by itself checks that it is declared.
        app.getPackageManager().getReceiverInfo(new ComponentName(app, MyStartServiceReceiver.class), 0);

        AppDriver driver = new AppDriver().push("New quiz", "Quiz 2: Fractions is ready"); // to the app's service, as FCM would
        // A new token from a service built by Robolectric must not disturb the notification posted
        // above.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-2");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts under notification id 10.
        Notification n = shadowOf(manager).getNotification(10);
        assertEquals("New quiz", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Quiz 2: Fractions is ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("New quiz", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        // From Android O a notification needs a registered channel, so its channel id must
        // resolve.
        assertNotNull(manager.getNotificationChannel(n.getChannelId()));

        // Login state is set before the content intent is launched, so HomeActivity opens with the
        // student's grid.
        AppPreferences.setUserId(app, "1");
        AppPreferences.setLoginUserName(app, "student");
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        driver.launch(open);
        assertSame(HomeActivity.class, driver.activity().getClass());
        waitUntilShown(driver, "READ");
    }

    @Test
    public void withoutFcmNothingIsRegisteredAndAGivenTokenIsRegistered() {
        AppDriver app = loginToHome();
        app.waitFor(500);
        // Without FCM in the test run, login alone makes no notification.php call and saves no
        // device id.
        assertFalse(server.server.getRequests().toString().contains("notification.php"));
        assertNull(AppPreferences.getPushDeviceId(app.activity()));

        // registerDevice is called by reflection, which also works when the method is private.
        ReflectionHelpers.callInstanceMethod(app.activity(), "registerDevice", ClassParameter.from(String.class, "token-1"));
        // Polls up to 50 times 100 ms until the id is saved, which happens only after the server
        // call has finished.
        for (int i = 0; i < 50 && AppPreferences.getPushDeviceId(app.activity()) == null; i++) app.waitFor(100);
        assertEquals("token-1", server.server.getDeviceToken("1"));
        assertEquals("token-1", AppPreferences.getPushDeviceId(app.activity()));
    }
}
