/*
 * Robolectric tests of the payment screen, reached through the EnrollmentSteps helpers by logging
 * in, choosing Kenya and a plan. They check what each provider choice sends to the local server
 * from StandInServerRule and where the app goes next. Browser-based providers are checked through
 * the ACTION_VIEW intents that AppDriver records in leftTheApp. Payments the server received are
 * read through getPayments. The phone-number dialog is checked for empty input and for cancelling.
 */
package com.zallalio.apps.elearning.payment;

import static com.zallalio.apps.elearning.enrollment.EnrollmentSteps.home;
import static com.zallalio.apps.elearning.enrollment.EnrollmentSteps.level;
import static com.zallalio.apps.elearning.enrollment.EnrollmentSteps.plans;
import static com.zallalio.apps.elearning.enrollment.EnrollmentSteps.shows;
import static com.zallalio.apps.elearning.enrollment.EnrollmentSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.zallalio.apps.elearning.AppDriver;
import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @Rule public StandInServerRule server = new StandInServerRule();

    /** Logged in, Subscribe, Kenya, the monthly plan: the payment screen for 350 over 30 days. */
    private static AppDriver monthlyPayment() {
        // lyt_PRIMIUM is the monthly plan, and the test waits for RegisterUserPaymentDetails to
        // come to the front before going on.
        AppDriver app = plans(home(), "Kenya");
        app.tap("lyt_PRIMIUM");
        until(app, () -> app.activity() instanceof RegisterUserPaymentDetails);
        return app;
    }

    private boolean requested(String page) {
        // Requires "/page?", so only a call to that page with a query counts; for example
        // ".../mpesa.php?amount=350" matches "mpesa.php".
        for (String r : server.server.getRequests()) if (r.contains("/" + page + "?")) return true;
        return false;
    }

    @Test
    public void mpesaSendsThePhoneAndAnyReplyOpensTheMpesaScreenWhileTheSubscriptionStaysUnpaid() {
        AppDriver app = monthlyPayment();
        app.tap("logompesadirect");
        app.type("EditText", "0712345678");
        app.tap("Continue");
        until(app, () -> app.activity() instanceof MpesaDirectActivity);

        // Exactly one payment record is expected: the monthly plan's 350 over 30 days for user 1
        // in country 1, with the typed phone number as msisdn and a status of pending.
        List<Map<String, String>> payments = server.server.getPayments();
        assertEquals(1, payments.size());
        Map<String, String> p = payments.get(0);
        assertEquals("mpesa", p.get("provider"));
        assertEquals("1", p.get("countryid"));
        assertEquals("350", p.get("amount"));
        assertEquals("30", p.get("days"));
        assertEquals("1", p.get("userid"));
        assertEquals("0712345678", p.get("msisdn"));
        assertEquals("pending", p.get("status"));
    }

    @Test
    public void anEmptyPhoneIsRefusedAndThePhoneDialogOpensAgain() {
        AppDriver app = monthlyPayment();
        app.tap("logompesadirect");
        // Continue with an empty field shows a toast and sends nothing to mpesa.php.
        app.tap("Continue");
        assertEquals("Please enter phone number", ShadowToast.getTextOfLatestToast());
        assertFalse(requested("mpesa.php"));

        // The dialog can be opened again after a refusal, and Cancel closes it while leaving the
        // payment screen in place.
        app.tap("logompesadirect");
        assertTrue(shows(app, "Enter Phone Number(Safaricom Only)"));
        app.tap("Cancel");
        assertFalse(shows(app, "Enter Phone Number(Safaricom Only)"));
        assertTrue(app.activity() instanceof RegisterUserPaymentDetails);
    }

    @Test
    public void pesaPalAndPayPalOpenTheirPaymentPageAndNoGoesHome() {
        AppDriver app = monthlyPayment();
        // Both providers get the same query: country, payment model new_pack, amount, user and
        // days from the monthly plan.
        String query = "?countryid=1&payment_model=new_pack&amount=350&userid=1&days=30";
        app.tap("logopesapal");
        app.tap("yes");
        app.tap("logopaypal");
        app.tap("yes");
        // Each "yes" leaves the app through a VIEW intent, recorded as "action url" strings in tap
        // order, so pesapal comes before paypal.
        assertEquals(2, app.leftTheApp().size());
        assertEquals(Intent.ACTION_VIEW + " " + server.server.getBaseUrl() + "pesapal.php" + query, app.leftTheApp().get(0));
        assertEquals(Intent.ACTION_VIEW + " " + server.server.getBaseUrl() + "paypal.php" + query, app.leftTheApp().get(1));
        // No payment record is sent for these two providers; only their pages are opened.
        assertTrue(server.server.getPayments().isEmpty());

        app.tap("logopesapal");
        // Declining with "No" returns to HomeActivity, whose grid then shows a READ card.
        app.tap("No");
        assertTrue(app.activity() instanceof HomeActivity);
        until(app, () -> shows(app, "READ"));
    }

    @Test
    public void iPaySendsTheChosenLevelClassTermAndPrice() {
        AppDriver app = level(plans(home(), "Kenya"), "CLASSIC");
        app.tap("cont_PRIMARY");
        app.tap("select_class_four");
        // The term price is filled in after the class is chosen, so the test waits for it before
        // picking term 1.
        until(app, () -> ((TextView) app.find("txt_amoumt_term1")).length() > 0);
        app.tap("lyt_trem1");
        app.tap("logoipay");
        app.tap("yes");
        until(app, () -> !server.server.getPayments().isEmpty());
        // Gives the app time to handle the server's reply before the toast and activity checks
        // below.
        app.waitFor(300);

        Map<String, String> p = server.server.getPayments().get(0);
        assertEquals("ipay", p.get("provider"));
        assertEquals("1", p.get("countryid"));
        assertEquals("Primary", p.get("section_name"));
        assertEquals("Standard Four", p.get("class_name"));
        assertEquals("Term 1", p.get("course_name"));
        // A term purchase sends an empty subject_name, and the price 1500 comes from the term
        // shown.
        assertEquals("", p.get("subject_name"));
        assertEquals("1500", p.get("amount"));
        assertEquals("pending", p.get("status"));
        assertTrue(app.activity() instanceof RegisterUserPaymentDetails);
        // String.valueOf guards against a null toast, which counts as no failure toast.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Please try again"));
    }

    @Test
    public void theMpesaScreenIsTitledMpesaDirectAndItsButtonGoesHome() {
        AppDriver app = home();
        // The Mpesa screen is launched directly over home, without going through a payment.
        app.launch(new Intent(app.activity(), MpesaDirectActivity.class));
        assertEquals("Mpesa Direct", ((Toolbar) app.find("toolbar")).getTitle().toString());
        app.tap("btn_complete");
        assertTrue(app.activity() instanceof HomeActivity);
        until(app, () -> shows(app, "READ"));
    }
}
