package com.zallalio.apps.elearning;

import static com.zallalio.apps.elearning.HomeSteps.loginToHome;
import static com.zallalio.apps.elearning.HomeSteps.waitUntilShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordFragmentTest {
    @Rule public StandInServerRule server = new StandInServerRule();

    /**
     * Returns the error text the screen set on the named field, or null when it set none.
     */
    private static CharSequence error(AppDriver app, String field) {
        return ((EditText) app.find(field)).getError();
    }

    @Test
    public void emptyFieldsAndAMismatchAreRefused() {
        AppDriver app = loginToHome();
        app.openDrawer().tap("lyt_settings");
        // The errors appear one at a time, in the order old, new, confirm. Each further tap fills
        // one more field to move on to the next error.
        app.tap("lyt_pswd_submit");
        assertEquals("Please Enter Old Password", error(app, "current_password"));
        app.type("current_password", "secret123").tap("lyt_pswd_submit");
        assertEquals("Please Enter New Password", error(app, "change_password"));
        app.type("change_password", "newpass1").tap("lyt_pswd_submit");
        assertEquals("Please Enter Confirm Password", error(app, "retype_password"));
        app.type("retype_password", "newpass2").tap("lyt_pswd_submit");
        assertEquals("Password Mismatch!!!", error(app, "retype_password"));
        // A mismatch also empties the confirm field.
        assertEquals("", ((EditText) app.find("retype_password")).getText().toString());
        // The wait gives any request time to reach the server before the log is checked for the
        // absence of changepassword.
        app.waitFor(300);
        assertFalse(server.server.getRequests().toString().contains("changepassword"));
    }

    @Test
    public void theServersMessageShowsAndTheNewPasswordLogsIn() {
        AppDriver app = loginToHome();
        app.openDrawer().tap("lyt_settings");
        app.screen();
        app.type("current_password", "wrong").type("change_password", "newpass1").type("retype_password", "newpass1").tap("lyt_pswd_submit");
        app.waitFor(1500);
        assertTrue(app.screen().contains("(toast) The old password is not correct"));

        app.type("current_password", "secret123").type("change_password", "newpass1").type("retype_password", "newpass1").tap("lyt_pswd_submit");
        app.waitFor(1500);
        String screen = app.screen();
        assertTrue(screen, screen.contains("(toast) Your password has been changed"));
        assertEquals("", ((EditText) app.find("current_password")).getText().toString());
        // The request log as text would contain newpass1 if it had been sent in a query string.
        assertFalse(server.server.getRequests().toString().contains("newpass1")); // the passwords are not in a URL

        // A second launch of the app, from the state left by the change. OK closes Play services'
        // dialog as in loginToHome, and logging in with newpass1 proves the server accepted the
        // change.
        AppDriver again = new AppDriver().launch();
        again.tap("OK");
        HomeSteps.logIn(again, "newpass1");
        assertSame(HomeActivity.class, again.activity().getClass());
    }
}
