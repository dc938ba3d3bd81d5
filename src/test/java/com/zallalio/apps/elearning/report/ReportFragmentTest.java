/*
 * Drives the Reports screen after attempts have been stored with Attempts.store. It checks the
 * grid's row count, order and cell text, and shows how the sort-by dialog's spinners narrow or
 * empty the grid. It also checks the tabs between Reports and Dashboard and the back key. Each
 * test logs in, stores or opens data, then acts through the AppDriver's tap, select and back
 * calls.
 */
package com.zallalio.apps.elearning.report;

import static com.zallalio.apps.elearning.HomeSteps.content;
import static com.zallalio.apps.elearning.HomeSteps.loginToHome;
import static com.zallalio.apps.elearning.HomeSteps.title;
import static com.zallalio.apps.elearning.HomeSteps.waitUntilShown;
import static com.zallalio.apps.elearning.report.Attempts.openReports;
import static com.zallalio.apps.elearning.report.Attempts.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zallalio.apps.elearning.AppDriver;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.StandInServerRule;
import com.zallalio.apps.elearning.dashboard.DashboardFragment;
import com.zallalio.apps.elearning.mysubject.SubjectFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {
    /**
     * The server rule is set up for every test, which need the login that loginToHome performs.
     */
    @Rule public StandInServerRule server = new StandInServerRule();

    private static GridView grid(AppDriver app) {
        return (GridView) app.find("gridview_mysubject_report");
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void theGridShowsEveryAttemptNewestFirstAndTheFilterNarrowsIt() {
        store("1012", "101", "Primary", "Standard Four", "Mathematics", "Term 1", "Quiz 1: Fractions", 75f);
        store("2012", "201", "Secondary", "Form 1", "Biology", "Term 1", "Quiz 1: Cells", 40f);
        AppDriver app = openReports(loginToHome());

        assertEquals(2, grid(app).getCount());
        View cell = grid(app).getChildAt(0);
        // The Biology attempt was stored last and sits in cell 0, so newest comes first. Section
        // and term are upper-cased, marks read round(40/10) = 4 out of 10, and 40.0% is shown with
        // two decimals.
        assertEquals("Biology|SECONDARY|Form 1|Kenya|TERM 1|Quiz 1: Cells|15/12/2025 10:00|4/10|40.00|1",
                text(cell, R.id.tv_subject_name_report) + "|" + text(cell, R.id.tv_class_details_report) + "|"
                        + text(cell, R.id.tv_standard_report) + "|" + text(cell, R.id.tv_select_country_report) + "|"
                        + text(cell, R.id.tv_term_report) + "|" + text(cell, R.id.tv_quiz_name_report) + "|"
                        + text(cell, R.id.tv_time_report) + "|" + text(cell, R.id.tv_marks_no_report) + "|"
                        + text(cell, R.id.tv_grade_no_report) + "|" + text(cell, R.id.tv_attempts_no_report));
        assertEquals("Mathematics", text(grid(app).getChildAt(1), R.id.tv_subject_name_report));

        // Choosing "Standard Four" in lv_section keeps only the attempt whose class name is
        // Standard Four.
        app.tap("cont_sortby_report").select("lv_section", "Standard Four").tap("b_filter");
        assertEquals(1, grid(app).getCount());
        assertEquals("Mathematics", text(grid(app).getChildAt(0), R.id.tv_subject_name_report));
        assertFalse(ShadowToast.showedToast("No Records Found"));

        // Every spinner starts again at Select; a class and a subject of two different attempts match none.
        app.tap("cont_sortby_report").select("lv_country", "Kenya").select("lv_section", "Form 1")
                .select("lv_class", "Mathematics").tap("b_filter");
        // An empty result shows a toast and also empties the grid.
        assertTrue(ShadowToast.showedToast("No Records Found"));
        assertEquals(0, grid(app).getCount());

        // Filtering with every spinner left at Select brings back all attempts.
        app.tap("cont_sortby_report").tap("b_filter");
        assertEquals(2, grid(app).getCount());
    }

    @Test
    public void aChosenValueWithACommaFindsItsAttempt() {
        store("2012", "201", "Secondary", "Form 1, East", "Biology", "Term 1", "Quiz 1: Cells", 40f);
        AppDriver app = openReports(loginToHome());

        // The class name holds a comma. Finding one row shows that a chosen value is matched whole
        // and not split on commas.
        app.tap("cont_sortby_report").select("lv_section", "Form 1, East").tap("b_filter");
        assertFalse(ShadowToast.showedToast("No Records Found"));
        assertEquals(1, grid(app).getCount());
    }

    @Test
    public void theTabsSwapReportsAndDashboardAndTheBackKeyReturnsToMySubjects() {
        AppDriver app = openReports(loginToHome());
        // tab_categoty_2 swaps the content to the Dashboard and tab_categoty_1 swaps it back to
        // Reports.
        app.tap("tab_categoty_2");
        assertSame(DashboardFragment.class, content(app).getClass());
        app.tap("tab_categoty_1");
        assertSame(ReportFragment.class, content(app).getClass());
        // Back from Reports leads to My Subjects, not to the previous tab. The READ text appearing
        // shows that the subject list has loaded again.
        app.back();
        assertSame(SubjectFragment.class, content(app).getClass());
        assertEquals("My Subjects", title());
        waitUntilShown(app, "READ");

        // Back from the Dashboard tab also lands on My Subjects.
        app.openDrawer().tap("cont_reports").tap("tab_categoty_2").back();
        assertSame(SubjectFragment.class, content(app).getClass());
        assertEquals("My Subjects", title());
        waitUntilShown(app, "READ");
    }
}
