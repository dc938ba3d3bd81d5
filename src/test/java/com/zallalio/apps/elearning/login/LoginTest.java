/*
 * Tests login, signup, OTP and password recovery through the real screens on Robolectric. The
 * server from StandInServerRule answers and records requests and OTPs. Most tests start with
 * launch, which closes the launch notice, then type and tap through AppDriver. They use await to
 * let replies arrive before asserting on toasts, the screen, or what AppPreferences and
 * UserIdPrefs saved. The server's recorded requests also show what was sent, and that passwords
 * never appear in a URL.
 */
package com.zallalio.apps.elearning.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.zallalio.apps.elearning.AppDriver;
import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.StandInServerRule;
import com.zallalio.apps.elearning.utils.AppPreferences;
import com.zallalio.apps.elearning.utils.UserIdPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The seeded account's mobile number, in the ten-digit form the login screen accepts.
     */
    private static final String MOBILE = "0712345678";
    /**
     * Allows the timer to have ticked for up to ten seconds, so it may show 10 : 00 or anything
     * from 09 : 50 to 09 : 59.
     */
    private static final String TEN_MINUTES = "You can Resend OTP in (10 : 00|09 : 5\\d)";

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * The application context that the saved preferences are read from.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launcherShowsTheLoginForm() {
        // There is no OK tap here, because the form is checked as it opens.
        AppDriver app = new AppDriver().launch();
        assertEquals(Login.class, app.activity().getClass());
        assertTrue(app.find("et_username").isShown());
        assertTrue(app.find("et_password").isShown());
        assertTrue(app.find("btn_login").isShown());
    }

    @Test
    public void passwordLoginSavesTheUserAndOpensHome() {
        AppDriver app = launch();
        app.type("et_username", "student").type("et_password", "secret123").tap("btn_login");
        await(app, () -> shows(app, "Select landing page"));
        // Accepts the offered landing page, which is stored below as false.
        app.tap("OK");

        assertEquals(HomeActivity.class, app.activity().getClass());
        assertEquals("1", AppPreferences.getUserId(context));
        assertEquals("student", AppPreferences.getUsername(context));
        assertFalse(AppPreferences.getLandingPage(context));
        assertFalse(server.server.getRequests().toString().contains("secret123")); // the password is not in a URL
        await(app, () -> shows(app, "READ")); // My Subjects has loaded its cards
    }

    /**
     * An empty password is refused on the spot, with no reply to wait for; a wrong one is refused
     * only after the server answers.
     */
    @Test
    public void emptyPasswordAndWrongPasswordKeepTheUserOnLogin() {
        AppDriver app = launch();
        app.type("et_username", "student").tap("btn_login");
        assertEquals("Please enter both username and password", ShadowToast.getTextOfLatestToast());

        app.type("et_password", "wrong").tap("btn_login");
        await(app, () -> ShadowToast.showedToast("Invalid username and password"));
        assertEquals(Login.class, app.activity().getClass());
        // An empty user id shows that no login was saved.
        assertEquals("", AppPreferences.getUserId(context));
    }

    @Test
    public void mobileLoginWithTheSmsOtpOpensHome() {
        AppDriver app = launch();
        // Nine digits are refused before anything is sent.
        app.tap("btn_login_mobile").type("et_login_mobile", "712345678").tap("btn_login_mobile");
        assertEquals("Please enter proper 10 digit numbers", ShadowToast.getTextOfLatestToast());

        requestOtp(app);
        assertEquals("OTP sent successfully to your mobile number", ShadowToast.getTextOfLatestToast()); // the OTP comes by SMS only
        assertTrue(text(app, "tv_timer_10_min").matches(TEN_MINUTES));
        // The OTP is read from what the server sent for this number.
        app.type("et_login_otp", server.server.getOtp(MOBILE)).tap("btn_login_otp");
        await(app, () -> shows(app, "Select landing page"));
        app.tap("OK");

        assertEquals(HomeActivity.class, app.activity().getClass());
        assertEquals("1", AppPreferences.getUserId(context));
        assertEquals("student", AppPreferences.getUsername(context));
        await(app, () -> shows(app, "READ"));
    }

    @Test
    public void resendAfterTheTimerSendsANewOtpAndAWrongOneIsRefused() {
        AppDriver app = launch();
        requestOtp(app);
        // Moves the clock past the ten-minute timer, which then offers Resend.
        app.later(Duration.ofMinutes(10).toMillis());
        assertEquals("Resend OTP", text(app, "tv_timer_10_min"));
        app.tap("tv_timer_10_min");
        await(app, () -> server.server.getRequests().contains("POST /smslogin.php?type=resend&mobile=" + MOBILE)
                && ShadowToast.getTextOfLatestToast().startsWith("OTP resent successfully"));
        // The timer starts again from ten minutes after the resend.
        assertTrue(text(app, "tv_timer_10_min").matches(TEN_MINUTES));

        // Read after the resend, so this is the new OTP.
        String otp = server.server.getOtp(MOBILE);
        // Picks a code sure to differ from the real one: 111111 if the real one is 000000,
        // otherwise 000000.
        app.type("et_login_otp", otp.equals("000000") ? "111111" : "000000").tap("btn_login_otp");
        await(app, () -> ShadowToast.showedToast("Invalid OTP Entered ... Please try again..!"));
        assertEquals("", AppPreferences.getUserId(context));

        // The right OTP still works after a wrong attempt.
        app.type("et_login_otp", otp).tap("btn_login_otp");
        await(app, () -> shows(app, "Select landing page"));
        assertEquals("1", AppPreferences.getUserId(context));
    }

    @Test
    public void signupByMobileLogsTheNewUserIn() {
        AppDriver app = launch();
        // Submitting without a name is refused with a toast.
        app.tap("btn_signup").tap("btn_signup_to_mobile").tap("btn_signup_mobile");
        assertEquals("Please enter user name", ShadowToast.getTextOfLatestToast());

        app.tap("btn_signup").tap("btn_signup_to_mobile");
        // The tap on secondary sets the level that is sent with the signup.
        app.type("et_signup_user_name", "Amina").type("et_signup_mob_no", "0700111222").tap("secondary");
        app.tap("btn_signup_mobile");
        await(app, () -> shows(app, "et_signup_otp"));
        // The name, number and level go to the server in the request URL.
        assertTrue(server.server.getRequests().contains("POST /smslogin.php?type=signup&mobile=0700111222&username=Amina&level=secondary"));

        app.type("et_signup_otp", server.server.getOtp("0700111222")).tap("btn_signup_otp");
        await(app, () -> shows(app, "Select landing page"));
        app.tap("OK");

        assertEquals(HomeActivity.class, app.activity().getClass());
        assertEquals("Amina", AppPreferences.getUsername(context));
        // The new user gets a fresh id, neither empty nor either seeded user's id.
        assertFalse(Arrays.asList("", "1", "2").contains(AppPreferences.getUserId(context)));
        await(app, () -> !shows(app, "Plese wait ...")); // My Subjects has loaded: the new user has no cards
    }

    @Test
    public void signupByEmailRegistersAnAccountThatLogsIn() {
        AppDriver app = launch();
        app.tap("btn_signup").tap("btn_signup_to_email");
        assertEquals(Registration.class, app.activity().getClass());
        // An empty form is refused with an error on the username field.
        app.tap("lyt_reg_submit");
        assertEquals("Please Enter Username", ((EditText) app.find("et_reg_username")).getError().toString());

        app.type("et_reg_username", "amina").type("et_reg_email", "amina@example.com")
                .type("et_reg_password", "pass1234").type("et_reg_retype_password", "pass1234").tap("lyt_reg_submit");
        await(app, () -> app.activity() instanceof Login);
        assertEquals("Registration successful, you can now log in", ShadowToast.getTextOfLatestToast());
        assertFalse(server.server.getRequests().toString().contains("pass1234")); // the password is not in a URL

        // Back on Login, this OK closes its notice the same way launch does.
        app.tap("OK");
        // The new account logs in with the password it registered.
        app.type("et_username", "amina").type("et_password", "pass1234").tap("btn_login");
        await(app, () -> shows(app, "Select landing page"));
        assertEquals("amina", AppPreferences.getUsername(context));
    }

    @Test
    public void forgotPasswordAsksTheServerAndShowsItsReply() {
        AppDriver app = launch();
        app.tap("tv_forgot_pass");
        assertEquals(ForgotPassword.class, app.activity().getClass());
        app.tap("lyt_forgot_submit");
        // Submitting with no email sets an error on the field instead of asking the server.
        assertEquals("Please Enter Email ID", ((EditText) app.find("et_forgot_email")).getError().toString());

        app.type("et_forgot_email", "student@example.com").tap("lyt_forgot_submit");
        await(app, () -> ShadowToast.showedToast("Your password has been sent to student@example.com"));
        // The server's first recorded message is addressed to the email that was typed.
        assertEquals("student@example.com", server.server.getMessages().get(0).get("to"));
    }

    @Test
    public void retrievedSmsFillsTheOtpField() {
        AppDriver app = launch();
        requestOtp(app);
        String otp = server.server.getOtp(MOBILE);

        app.sms("<#> Your eLearning OTP is " + otp + ". FA+9qCX9VSu"); // to utils.SmsReceiver, as Play services would

        // The receiver took the code out of the message text and put it into the OTP field.
        assertEquals(otp, text(app, "et_login_otp"));
    }

    @Test
    public void keyHashOfTheSigningCertificateIsLogged() throws Exception {
        // Any bytes serve as the certificate; the log must hold the Base64 of their SHA digest,
        // without line breaks.
        byte[] certificate = {1, 2, 3, 4};
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // Set before launch so that Login finds this signature when it starts.
        info.signatures = new Signature[] {new Signature(certificate)};
        String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(certificate), Base64.NO_WRAP);

        AppDriver app = launch();

        assertEquals(Login.class, app.activity().getClass());
        // At least one log line under the KeyHash tag must equal the expected hash.
        assertTrue(ShadowLog.getLogsForTag("KeyHash").stream().anyMatch(log -> log.msg.equals(hash)));
    }

    @Test
    public void aSecondLoginReplacesTheStoredUserAndListsAreReadBackWhole() {
        AppDriver first = launch();
        first.type("et_username", "student").type("et_password", "secret123").tap("btn_login");
        await(first, () -> shows(first, "Select landing page"));
        first.tap("OK");
        await(first, () -> shows(first, "READ"));

        // A second launch in the same test reuses the preferences the first login wrote.
        AppDriver second = launch();
        second.type("et_username", "newuser").type("et_password", "welcome1").tap("btn_login");
        await(second, () -> shows(second, "Select landing page"));

        // The second user's id and name replace the first user's.
        assertEquals("2", AppPreferences.getUserId(context));
        assertEquals("newuser", AppPreferences.getUsername(context));
        // The saved countries come back as id,name entries in their stored order.
        assertEquals(Arrays.asList("1,Kenya", "2,Uganda"), UserIdPrefs.getUserCountryIds(context));
    }

    /** Starts the app and closes Play services' "won't run" notice. */
    private static AppDriver launch() {
        return new AppDriver().launch().tap("OK");
    }

    /** Asks for a login OTP for the seeded mobile: the OTP dialog opens. */
    private static void requestOtp(AppDriver app) {
        app.tap("btn_login_mobile").type("et_login_mobile", MOBILE).tap("btn_login_mobile");
        // Fails through await if the OTP dialog never opens.
        await(app, () -> shows(app, "et_login_otp"));
    }

    private static String text(AppDriver app, String key) {
        // Fails through find's AssertionError when the view is missing.
        return ((TextView) app.find(key)).getText().toString();
    }

    private static boolean shows(AppDriver app, String key) {
        try {
            app.find(key);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    /** Lets the network and the main looper run until the condition holds (10 s at most). */
    private static void await(AppDriver app, BooleanSupplier done) {
        // Makes up to 100 polls of 100 ms, checking the condition before each wait.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) app.waitFor(100);
        // Fails with a dump of the screen if the condition never held.
        assertTrue(app.screen(), done.getAsBoolean());
    }
}
