/*
 * End-to-end checks of the subscription flow on Robolectric, against the server from
 * StandInServerRule. They cover the country list, plan prices, the level, class and term screens,
 * the subject list and payment. The steps come from EnrollmentSteps. The choices made along the
 * way are read back from static fields on LevelFragment, ClassFragment, TermFragment and
 * SubjectFragment, which hold the selection until payment opens. Later tests rebuild screens while
 * a request is out and feed refused options, to check that the app keeps running.
 */
package com.zallalio.apps.elearning.enrollment;

import static com.zallalio.apps.elearning.enrollment.EnrollmentSteps.container;
import static com.zallalio.apps.elearning.enrollment.EnrollmentSteps.home;
import static com.zallalio.apps.elearning.enrollment.EnrollmentSteps.level;
import static com.zallalio.apps.elearning.enrollment.EnrollmentSteps.plans;
import static com.zallalio.apps.elearning.enrollment.EnrollmentSteps.shows;
import static com.zallalio.apps.elearning.enrollment.EnrollmentSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.apps.elearning.AppDriver;
import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.StandInServerRule;
import com.zallalio.apps.elearning.payment.RegisterUserPaymentDetails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnrollmentTest {
    /**
     * Its recorded requests are checked against what the screens sent.
     */
    @Rule public StandInServerRule server = new StandInServerRule();

    /**
     * Throws through find when the view is missing, unlike shows.
     */
    private static String text(AppDriver app, String key) {
        return ((TextView) app.find(key)).getText().toString();
    }

    @Test
    public void countryListShowsTheCountriesSavedAtLoginAndBackReturnsToMySubjects() {
        AppDriver app = home();
        app.tap("lyt_label_subscribe");
        CountryAdapter countries = (CountryAdapter) ((ListView) app.find("country_list_view")).getAdapter();
        // These are the two countries saved at login, in order, and code "1" is Kenya.
        assertEquals(2, countries.getCount());
        assertEquals("1", countries.getCountry(0).getCode());
        assertEquals("Kenya", countries.getCountry(0).getName());
        assertEquals("Uganda", countries.getCountry(1).getName());

        // Back from the country list returns to My Subjects rather than leaving Home.
        app.back();
        assertTrue(container(app) instanceof com.zallalio.apps.elearning.mysubject.SubjectFragment);
        assertEquals("My Subjects", HomeActivity.actionBarTitle.getText().toString());
        until(app, () -> shows(app, "READ"));
    }

    @Test
    public void aPlanAsksForItsPricesAndOpensPaymentWithThem() {
        AppDriver app = plans(home(), "Uganda");
        assertTrue(container(app) instanceof SubscriptionPlanFragment);
        // Back from a plan returns to the country list, so the plan screen was added on top of it.
        app.back();
        assertTrue(container(app) instanceof CountryListFragment);

        // The country list is already showing here, so plans skips the Subscribe tap.
        plans(app, "Kenya");
        assertEquals("1", SubscriptionPlanFragment.countryId);
        app.tap("lyt_PRIMIUM");
        until(app, () -> app.activity() instanceof RegisterUserPaymentDetails);
        // Premium for Kenya asks the server for the monthly prices of country 1 for user 1. The
        // first price row's amount and days reach the payment screen as extras.
        assertTrue(server.server.getRequests().contains("POST /payment.php?CountryID=1&subscription_model=monthly&userid=1"));
        assertEquals("350", app.activity().getIntent().getStringExtra("amount_pay"));
        assertEquals("30", app.activity().getIntent().getStringExtra("day_pay"));
    }

    @Test
    public void eachPriceRowOfAPlanOpensItsOwnPaymentScreen() {
        AppDriver app = plans(home(), "Uganda");
        app.tap("lyt_CLASSIC"); // weekly: two price rows for Uganda
        // Two rows mean two payment screens are started. The 5500 one ends on top and the 3000 one
        // sits under it, so a second Back leaves Home showing.
        until(app, () -> app.activity() instanceof RegisterUserPaymentDetails);
        assertEquals("5500", app.activity().getIntent().getStringExtra("amount_pay"));
        assertEquals("14", app.activity().getIntent().getStringExtra("day_pay"));
        app.back();
        assertTrue(app.activity() instanceof RegisterUserPaymentDetails);
        assertEquals("3000", app.activity().getIntent().getStringExtra("amount_pay"));
        assertEquals("7", app.activity().getIntent().getStringExtra("day_pay"));
        app.back();
        assertTrue(app.activity() instanceof HomeActivity);
    }

    @Test
    public void levelThenClassThenTermStartsPaymentWithTheTermPrice() {
        AppDriver app = level(plans(home(), "Kenya"), "CLASSIC");
        // CLASSIC leads from class to terms, and the Primary level offers no Baby class.
        app.tap("cont_PRIMARY");
        assertTrue(container(app) instanceof ClassFragment);
        assertFalse(shows(app, "cont_Babyclass"));
        app.tap("select_class_eight");
        assertTrue(container(app) instanceof TermFragment);
        // The term prices arrive from the server, so empty text means the reply has not been shown
        // yet.
        until(app, () -> text(app, "txt_amoumt_term1").length() > 0);
        assertEquals("Standard Eight", text(app, "txt_selected_class"));
        assertEquals("2000", text(app, "txt_amoumt_term1"));
        // Term 4 carries the whole-year price, 5500, which lyt_wholeyear passes on.
        assertEquals("5500", text(app, "txt_amoumt_term4"));

        app.tap("lyt_wholeyear");
        assertTrue(app.activity() instanceof RegisterUserPaymentDetails);
        // The selection is read from static fields: the level, the class, term "all" for the whole
        // year, no subject on the classic route, and the whole-year price.
        assertEquals("Primary", LevelFragment.selectedLevel);
        assertEquals("Standard Eight", ClassFragment.selectedClass);
        assertEquals("all", TermFragment.selectedTerm);
        assertEquals("", SubjectFragment.selectedSubject);
        assertEquals("5500", SubjectFragment.selectedPrice);
    }

    @Test
    public void theBasicSectionListsSubjectPricesAndATapStartsPayment() {
        AppDriver app = level(plans(home(), "Kenya"), "BASIC");
        app.tap("cont_PRIMARY");
        app.tap("select_class_one");
        // BASIC leads from class to a subject list instead of terms.
        assertTrue(container(app) instanceof SubjectFragment);
        // The subject list reuses the country_list_view id, and its adapter is set only once the
        // reply arrives.
        ListView list = (ListView) app.find("country_list_view");
        until(app, () -> list.getAdapter() != null);
        SubjectAdapter subjects = (SubjectAdapter) list.getAdapter();
        assertEquals(3, subjects.getCount()); // Kiswahili has status "0"
        assertEquals("Mathematics", subjects.getSubjectItem(0).getSubjectName());
        assertEquals("English", subjects.getSubjectItem(2).getSubjectName());

        // Taps the row shown as 450, English's price, which starts payment; the basic route leaves
        // the term empty.
        app.tap("450");
        assertTrue(app.activity() instanceof RegisterUserPaymentDetails);
        assertEquals("English", SubjectFragment.selectedSubject);
        assertEquals("450", SubjectFragment.selectedPrice);
        assertEquals("", TermFragment.selectedTerm);
    }

    @Test
    public void aClassScreenRestoredFromItsSavedArgumentsShowsItsLevelAndKeepsItsSection() {
        AppDriver app = level(plans(home(), "Kenya"), "BASIC");
        app.tap("cont_PRIMARY");
        // A restored fragment gets its arguments back from a parcel: equal strings, not the same objects.
        Bundle saved = container(app).getArguments();
        // The copies make any identity comparison of these arguments fail. What follows shows that
        // the level's rows and the BASIC route still come through by equality.
        Bundle args = new Bundle();
        args.putString("SectionClass", new String(saved.getString("SectionClass")));
        args.putString("SectionSubscribingFor", new String(saved.getString("SectionSubscribingFor")));
        ClassFragment restored = new ClassFragment();
        restored.setArguments(args);
        ((HomeActivity) app.activity()).getSupportFragmentManager().beginTransaction().replace(R.id.container, restored).commit();
        app.settle();
        // The class rows show, so the level was read back. Reaching SubjectFragment shows the
        // section was kept as BASIC.
        assertTrue(shows(app, "select_class_one"));
        app.tap("select_class_one");
        assertTrue(container(app) instanceof SubjectFragment);
        until(app, () -> shows(app, "450"));
    }

    @Test
    public void priceRepliesThatComeAfterTheScreenWasRebuiltDoNotCrashTheApp() {
        AppDriver app = plans(home(), "Uganda");
        app.activity().recreate(); // the screen is rotated: Android rebuilds it on the main looper's next turn, before any reply
        // This is tapped before the rebuild runs, so the price request belongs to the old
        // fragment. Its reply, within the 1.5 s wait, finds that screen gone.
        app.find("lyt_CLASSIC").performClick();
        app.waitFor(1500);
        // The app is still on Home and loading its cards after the wait, so the late reply did not
        // crash it.
        assertTrue(app.activity() instanceof HomeActivity);
        until(app, () -> shows(app, "READ"));

        level(app, "CLASSIC").tap("cont_ECDE");
        app.find("cont_Babyclass").performClick(); // the term screen opens on the next turn and asks for its prices (status "0" here)
        // The screen is rebuilt while the term screen's price request is out, for the same check
        // on that screen.
        app.activity().recreate();
        app.waitFor(1500);
        assertTrue(app.activity() instanceof HomeActivity);
        until(app, () -> shows(app, "READ"));
    }

    @Test
    public void aTermOptionWithStatusZeroIsRefusedAndAnEmptyAmountCannotBePaid() {
        AppDriver app = level(plans(home(), "Uganda"), "CLASSIC");
        app.tap("cont_ECDE");
        app.tap("cont_Babyclass");
        // Uganda's Baby class terms come back with status "0", so the app shows this notice and
        // fills in no amount.
        until(app, () -> shows(app, "This option is not available at this stage please try again..!"));
        app.tap("OK");
        assertEquals("", text(app, "txt_amoumt_term1"));

        // With an empty amount, a term tap shows a notice and stays on Home instead of opening
        // payment.
        app.tap("lyt_trem1");
        assertTrue(shows(app, "Amount Not Valid...!"));
        assertTrue(app.activity() instanceof HomeActivity);
    }
}
