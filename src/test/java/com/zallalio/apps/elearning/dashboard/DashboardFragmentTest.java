/*
 * Checks the report dashboard's filter popup, and the summary and charts it fills from stored quiz
 * attempts. Each test logs in, registers quizzes with quizOfCourse and stores attempt percentages
 * with store. It then opens the reports screen's second tab and chooses country, class, subject
 * and term in that order. The depth chosen decides the charts: a class alone plots subjects over
 * terms, a subject plots terms over its quizzes, and a term plots quizzes over attempts. text and
 * chart flatten widgets into strings, so one assertEquals covers a whole view.
 */
package com.zallalio.apps.elearning.dashboard;

import static com.zallalio.apps.elearning.HomeSteps.loginToHome;
import static com.zallalio.apps.elearning.report.Attempts.openReports;
import static com.zallalio.apps.elearning.report.Attempts.quizOfCourse;
import static com.zallalio.apps.elearning.report.Attempts.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.zallalio.apps.elearning.AppDriver;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
    @Rule public StandInServerRule server = new StandInServerRule();

    /** Standard Four: the seeded courses' own names, Mathematics 101 "Term 1" (two quizzes) and Science 102 "Term 1" (one). */
    private static AppDriver standardFourDashboard() {
        AppDriver app = loginToHome();
        quizOfCourse("101", "1012", "Quiz 1: Fractions");
        quizOfCourse("101", "1014", "Quiz 2: Adding fractions");
        quizOfCourse("102", "1022", "Quiz 1: Plants");
        // Mathematics gets five attempts (40, 60, 90, 50, 70), averaging 310 / 5 = 62, and Science
        // one attempt of 30. The chart tests below trace these figures.
        store("1012", "101", "Primary", "Standard Four", "Mathematics", "Term 1", "Quiz 1: Fractions", 40f);
        store("1012", "101", "Primary", "Standard Four", "Mathematics", "Term 1", "Quiz 1: Fractions", 60f);
        store("1012", "101", "Primary", "Standard Four", "Mathematics", "Term 1", "Quiz 1: Fractions", 90f);
        store("1014", "101", "Primary", "Standard Four", "Mathematics", "Term 1", "Quiz 2: Adding fractions", 50f);
        store("1014", "101", "Primary", "Standard Four", "Mathematics", "Term 1", "Quiz 2: Adding fractions", 70f);
        store("1022", "102", "Primary", "Standard Four", "Science", "Term 1", "Quiz 1: Plants", 30f);
        return openReports(app).tap("tab_categoty_2");
    }

    /** The filter popup as the user fills it: country, then class, subject and term (null stays at Select). */
    private static void filter(AppDriver app, String className, String subject, String term) {
        // Country must be chosen before class. The list ids sit one level off their contents:
        // lv_section takes the class, lv_class the subject and lv_subject the term.
        app.tap("cont_sortby_dashboard").select("lv_country", "Kenya").select("lv_section", className);
        if (subject != null) app.select("lv_class", subject);
        if (term != null) app.select("lv_subject", term);
        app.tap("b_filter");
    }

    private static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** A chart's data: its x labels, then each set's label and entries (value@x). */
    private static String chart(AppDriver app, String id) {
        // Reads the chart library's data through its public fields.
        ChartData data = ((Chart) app.find(id)).getData();
        StringBuilder b = new StringBuilder(data.xLabels.toString());
        for (DataSet set : data.sets) {
            b.append(" ").append(set.label).append(":");
            // Values are cast to int, so a value of 62.9 would print as 62.
            for (Entry e : set.entries) b.append(" ").append((int) e.value).append("@").append(e.xIndex);
        }
        return b.toString();
    }

    @Test
    public void aClassAloneShowsTheSummaryAndOneLinePerSubjectOverTheTerms() {
        AppDriver app = standardFourDashboard();
        // The graph stays INVISIBLE until a filter has been applied.
        assertEquals(View.INVISIBLE, app.activity().findViewById(R.id.graph_view).getVisibility());
        filter(app, "Standard Four", null, null);

        // Six attempts total 340, and 340 / 6 = 56.67 shows as 56%. Five of the six reach 35, and
        // 5 / 6 shows as 83%. Mathematics, averaging 62, is best and Science, at 30, is worst.
        assertEquals("6|56%|83%|Mathematics|Science", text(app, "tv_papers_attempted_count") + "|"
                + text(app, "tv_average_attemp_percentage") + "|" + text(app, "tv_succes_rate_percentage") + "|"
                + text(app, "tv_good_at_subject") + "|" + text(app, "tv_poor_in_subject"));
        assertTrue(app.find("graph_view").isShown());
        assertEquals(View.GONE, app.activity().findViewById(R.id.popup_report_dashboard).getVisibility());
        // Only Term 1 has attempts, so Terms 2 and 3 plot 0. Both line charts receive identical
        // data.
        String lines = "[Term 1, Term 2, Term 3] Mathematics: 62@0 0@1 0@2 Science: 30@0 0@1 0@2";
        assertEquals(lines, chart(app, "chart"));
        assertEquals(lines, chart(app, "mutiLineChart"));
        assertEquals("[Mathematics, Science] # of Calls: 62@0 30@1", chart(app, "pieChart"));
    }

    @Test
    public void aSubjectShowsOneLinePerTermOverTheCourseQuizzes() {
        AppDriver app = standardFourDashboard();
        filter(app, "Standard Four", "Mathematics", null);

        // Quiz 1 averages (40 + 60 + 90) / 3 = 63.33, shown as 63, and Quiz 2 averages (50 + 70) /
        // 2 = 60.
        String lines = "[Quiz 1: Fractions, Quiz 2: Adding fractions] Term 1: 63@0 60@1 Term 2: 0@0 0@1 Term 3: 0@0 0@1";
        assertEquals(lines, chart(app, "chart"));
        assertEquals(lines, chart(app, "mutiLineChart"));
        // The pie sums the Term 1 quiz averages, 63 + 60 = 123, as one entry with an empty label.
        assertEquals("[Term 1, Term 2, Term 3] : 123@0", chart(app, "pieChart"));
    }

    @Test
    public void aTermShowsOneLinePerQuizOverItsAttempts() {
        AppDriver app = standardFourDashboard();
        filter(app, "Standard Four", "Mathematics", "Term 1");

        String lines = "[Attempt1, Attempt2, Attempt3, Attempt4] Quiz 1: Fractions: 40@0 60@1 90@2 0@3 Quiz 2: Adding fractions: 50@0 70@1 0@2 0@3";
        assertEquals(lines, chart(app, "chart"));
        assertEquals(lines, chart(app, "mutiLineChart"));
        // Each quiz's pie value is the sum of its attempts: 40 + 60 + 90 = 190 and 50 + 70 = 120.
        assertEquals("[Quiz 1: Fractions, Quiz 2: Adding fractions] : 190@0 120@1", chart(app, "pieChart"));
    }

    @Test
    public void gradesRoundToWholePercentsAndPassAt35AndTheBestAndWorstNeedTheirSideOf35() {
        AppDriver app = loginToHome();
        store("2012", "201", "Secondary", "Form 1", "Biology", "Term 1", "Quiz 1: Cells", 34.5f);
        store("2022", "202", "Secondary", "Form 1", "Chemistry", "Atoms", "Quiz 1: Atoms", 34.4f);
        store("2032", "203", "Secondary", "Form 2", "Physics", "Forces", "Quiz 1: Forces", 90f);
        store("2032", "203", "Secondary", "Form 2", "Physics", "Forces", "Quiz 1: Forces", 35f);
        store("2042", "204", "Secondary", "Form 3", "Geography", "Maps", "Quiz 1: Maps", 13f);
        openReports(app).tap("tab_categoty_2");

        // Filtering with nothing chosen first asks for a country, then for a class, and the graph
        // stays hidden throughout.
        app.tap("cont_sortby_dashboard").tap("b_filter");
        assertTrue(ShadowToast.showedToast("Please select country"));
        app.select("lv_country", "Kenya").tap("b_filter");
        assertTrue(ShadowToast.showedToast("Please select class"));
        assertEquals(View.INVISIBLE, app.activity().findViewById(R.id.graph_view).getVisibility());

        app.select("lv_section", "Form 1").tap("b_filter");
        // 34.5 rounds to 35 and passes, while 34.4 rounds to 34 and fails, so 1 of 2 passes for
        // 50%. The average shows as 34%.
        assertEquals("2|34%|50%|Biology|Chemistry", text(app, "tv_papers_attempted_count") + "|"
                + text(app, "tv_average_attemp_percentage") + "|" + text(app, "tv_succes_rate_percentage") + "|"
                + text(app, "tv_good_at_subject") + "|" + text(app, "tv_poor_in_subject"));

        // Form 2 has no subject below 35 and Form 3 none at 35 or above: that label shows "-".
        filter(app, "Form 2", null, null);
        // Physics averages (90 + 35) / 2 = 62.5, shown as 62%, and both attempts reach 35 for
        // 100%.
        assertEquals("2|62%|100%|Physics|-", text(app, "tv_papers_attempted_count") + "|"
                + text(app, "tv_average_attemp_percentage") + "|" + text(app, "tv_succes_rate_percentage") + "|"
                + text(app, "tv_good_at_subject") + "|" + text(app, "tv_poor_in_subject"));
        filter(app, "Form 3", null, null);
        assertEquals("-|Geography", text(app, "tv_good_at_subject") + "|" + text(app, "tv_poor_in_subject"));
    }

    @Test
    public void theBestAndWorstSubjectsAreFoundAmongManySubjects() {
        AppDriver app = loginToHome();
        // 32 subjects (enough for the sort to merge runs), averages 3 * (7i mod 32): S09 has 93, S00 has 0.
        for (int i = 0; i < 32; i++) {
            String subject = String.format("S%02d", i);
            // Because 7 and 32 share no factor, 7i mod 32 takes each value from 0 to 31 exactly
            // once, so the best and worst subjects are unique. Ids are built by string
            // concatenation: i = 5 gives quiz 95 and course 905.
            store("9" + i, "90" + i, "Secondary", "Form 3", subject, "Term 1", "Quiz " + subject, 3 * (7 * i % 32));
        }
        openReports(app).tap("tab_categoty_2");
        filter(app, "Form 3", null, null);

        assertEquals("S09|S00", text(app, "tv_good_at_subject") + "|" + text(app, "tv_poor_in_subject"));
    }
}
