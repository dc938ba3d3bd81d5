/*
 * Checks the navigation drawer in HomeActivity. Each row must close the drawer and put its
 * fragment and title in place. Bulk Download must leave Home only with a network. The landing-page
 * dialog must store its choice only when OK is pressed. Every test reaches Home with
 * HomeSteps.loginToHome and reads the drawer's state from the DrawerLayout.
 */
package com.zallalio.apps.elearning;

import static com.zallalio.apps.elearning.HomeSteps.content;
import static com.zallalio.apps.elearning.HomeSteps.loginToHome;
import static com.zallalio.apps.elearning.HomeSteps.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.zallalio.apps.elearning.contactus.ContactUsFragment;
import com.zallalio.apps.elearning.mysubject.SubjectFragment;
import com.zallalio.apps.elearning.report.ReportFragment;
import com.zallalio.apps.elearning.utils.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {
    @Rule public StandInServerRule server = new StandInServerRule();

    /**
     * Tells whether the drawer on the start edge is open.
     */
    private static boolean drawerOpen(AppDriver app) {
        return ((DrawerLayout) app.activity().findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void eachRowOpensItsScreenUnderItsTitle() {
        AppDriver app = loginToHome();
        // The "home" menu item opens the drawer.
        app.menu("home");
        assertTrue(drawerOpen(app));
        // The My Subjects label is set to a typeface other than the default.
        assertNotSame(Typeface.DEFAULT, ((TextView) app.find("label_mysubject")).getTypeface());

        // Each row holds the drawer row's id, the fragment it must show and the title it must set.
        // My Subjects comes last, so the test ends back on the start screen.
        Object[][] rows = {
                {"cont_reports", ReportFragment.class, "REPORTS"},
                {"cont_about_elearning", AboutElearningFragment.class, "About eLearning"},
                {"cont_about_us", AboutUsFragment.class, "ABOUT US"},
                {"lyt_contact_us", ContactUsFragment.class, "Contact Us"},
                {"lyt_copyright", CopyrightFragment.class, "Copyright"},
                {"lyt_settings", ChangePasswordFragment.class, "Settings"},
                {"cont_mysubject", SubjectFragment.class, "My Subjects"},
        };
        for (Object[] row : rows) {
            app.openDrawer().tap((String) row[0]);
            assertFalse(drawerOpen(app));
            assertSame(row[0].toString(), row[1], content(app).getClass());
            assertEquals(row[0].toString(), row[2], title());
        }
        // Waits for My Subjects to finish loading its cards, as loginToHome does.
        HomeSteps.waitUntilShown(app, "READ");
    }

    @Test
    public void bulkDownloadLeavesHomeOnlyWhenOnline() {
        AppDriver app = loginToHome();
        HomeActivity home = (HomeActivity) app.activity();
        // Offline, tapping Bulk Download keeps the same HomeActivity and still closes the drawer.
        app.network(false).openDrawer().tap("lyt_menu");
        assertSame(home, app.activity());
        assertFalse(drawerOpen(app));

        app.network(true).openDrawer().tap("lyt_menu");
        // Online, DownloadActivity opens and Home finishes, so back from the download screen does
        // not return to this instance.
        assertSame(app.screen(), DownloadActivity.class, app.activity().getClass());
        assertTrue(home.isFinishing());
        HomeSteps.waitUntilShown(app, "Term 1#2");
    }

    @Test
    public void landingPageChoiceIsStoredOnlyOnOk() {
        AppDriver app = loginToHome();
        app.openDrawer().tap("lyt_landing_page");
        // Choosing Bulk Download and confirming stores true as the landing page.
        app.tap("Bulk Download").tap("OK");
        assertTrue(app.screen().contains("(toast) Landing page set as Bulk Download"));
        assertTrue(AppPreferences.getLandingPage(app.activity()));

        app.openDrawer().tap("lyt_landing_page");
        // Position 1 in the list is Bulk Download, so the dialog reopens with the stored choice
        // marked.
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
        // Picking Home and dismissing with back instead of OK leaves the stored value as it was.
        app.tap("Home").back();
        assertTrue(AppPreferences.getLandingPage(app.activity()));
    }
}
