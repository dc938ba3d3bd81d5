/*
 * Drives the contact form end to end against the StandInServer. fillForm logs in, opens the form
 * from the drawer and fills every field; each test then submits and checks both the screen and the
 * messages the server recorded. The rule's server field gives access to getMessages and to the
 * mailFails switch, which must be set before submitting.
 */
package com.zallalio.apps.elearning.contactus;

import static com.zallalio.apps.elearning.HomeSteps.content;
import static com.zallalio.apps.elearning.HomeSteps.loginToHome;
import static com.zallalio.apps.elearning.HomeSteps.title;
import static com.zallalio.apps.elearning.HomeSteps.waitUntilShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zallalio.apps.elearning.AppDriver;
import com.zallalio.apps.elearning.StandInServerRule;
import com.zallalio.apps.elearning.mysubject.SubjectFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsFragmentTest {
    @Rule public StandInServerRule server = new StandInServerRule();

    /**
     * Returns the driver still on the form, so each test chooses how to submit. The ten-digit
     * phone number passes the check that rejects 12345.
     */
    private static AppDriver fillForm(AppDriver app) {
        app.openDrawer().tap("lyt_contact_us");
        return app.type("et_username", "Student One").type("et_emailId", "student@example.com").type("et_phone", "0712345678")
                .select("et_hear_about_us", "Internet search").type("et_address", "Please add more quizzes");
    }

    @Test
    public void aSentMessageIsThankedAndReturnsToMySubjects() {
        AppDriver app = fillForm(loginToHome());
        // The wait lets the request reach the server and the reply come back before the screen is
        // read.
        app.tap("lyt_submit").waitFor(1500);
        String screen = app.screen();
        assertTrue(screen, screen.contains("Thank you for contacting us!. We will get back to you soon"));
        assertTrue(content(app) instanceof SubjectFragment);
        assertEquals("My Subjects", title());
        // The server receives the chosen option's text, not its position, as hear_about.
        assertEquals("Internet search", server.server.getMessages().get(0).get("hear_about"));
        assertEquals("Please add more quizzes", server.server.getMessages().get(0).get("message"));
        waitUntilShown(app, "READ");
    }

    @Test
    public void aFailureToSendShowsTheFailureAlert() {
        // Set before logging in and submitting, so the send fails and the form stays open showing
        // the alert.
        server.server.mailFails = true;
        AppDriver app = fillForm(loginToHome());
        app.tap("lyt_submit").waitFor(1500);
        assertTrue(app.screen().contains("Failed to send email. Please try again."));
        assertTrue(content(app) instanceof ContactUsFragment);
    }

    @Test
    public void aReplyThatComesAfterTheScreenWasRebuiltDoesNotCrashTheApp() {
        AppDriver app = fillForm(loginToHome());
        app.activity().recreate(); // the screen is rotated: Android rebuilds it on the main looper's next turn, before any reply
        // The click comes after recreate(). One recorded message and the READ button appearing
        // afterwards show the reply was handled without a crash.
        app.find("lyt_submit").performClick();
        app.waitFor(1500);
        assertEquals(1, server.server.getMessages().size());
        waitUntilShown(app, "READ");
    }

    @Test
    public void theFormsChecksStopTheRequest() {
        AppDriver app = loginToHome();
        app.openDrawer().tap("lyt_contact_us").tap("lyt_submit");
        // The checks stop the request one at a time. An empty username sets an EditText error; the
        // later checks show toasts, in the order hear-about, phone, email.
        assertEquals("Please Enter Username", ((EditText) app.find("et_username")).getError());
        app.type("et_username", "Student One").type("et_emailId", "student@example.com").type("et_phone", "0712345678")
                .type("et_address", "Hello").tap("lyt_submit");
        assertTrue(app.screen().contains("(toast) Please select the How did you hear about us?"));
        app.select("et_hear_about_us", "Recommended by a friend").type("et_phone", "12345").tap("lyt_submit");
        assertTrue(app.screen().contains("(toast) Please fill up valid Mobile number"));
        app.type("et_phone", "0712345678").type("et_emailId", "student@").tap("lyt_submit");
        assertTrue(app.screen().contains("(toast) Please fill up valid EmailID"));
        // The short wait gives any request that slipped through time to arrive before checking
        // that none did.
        app.waitFor(300);
        assertTrue(server.server.getMessages().isEmpty());
    }
}
