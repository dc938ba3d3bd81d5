/*
 * Drives the reading screen through Robolectric against StandInServerRule's server. It covers
 * downloading course 101 or loading it from disk, the table-of-contents drawer, lesson pages in
 * the WebView, the font size bar, and the quiz details panel with its attempts table. It also
 * covers the attempt limit, syncing unsent results, the no-network panel, recreation and back
 * navigation. Each test builds course 101's row with course101(), usually places the course on
 * disk with extracted(), launches ReadActivity, then polls with until() for the fragment it
 * expects in the container.
 */
package com.zallalio.apps.elearning.readdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zallalio.apps.elearning.AppDriver;
import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.HomeSteps;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.StandInServerRule;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.download.FileUtils;
import com.zallalio.apps.elearning.mysubject.SubjectItem;
import com.zallalio.apps.elearning.questionpaper.QuestionData;
import com.zallalio.apps.elearning.questionpaper.QuestionPaperActivity;
import com.zallalio.apps.elearning.result.ResultActivity;
import com.zallalio.apps.elearning.result.ResultDetail;
import com.zallalio.apps.elearning.utils.AppPreferences;
import com.zallalio.apps.elearning.utils.HtmlWrapper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** The reading screen, started as My Subjects' READ button starts it, on the stand-in's course 101. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadActivityTest {

    /**
     * Serves the course zip and receives synced results; course101() points the download URL at
     * it, and the sync test reads what it received.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Application context = RuntimeEnvironment.getApplication();
    private final DatabaseHelper database = new DatabaseHelper(context);

    /** Course 101's row (quiz 1012) as My Subjects stores it from the stand-in's reply, read back as its card holds it. */
    private SubjectItem course101() {
        SubjectItem s = new SubjectItem();
        s.setCountryId("1");
        s.setCountryName("Kenya");
        s.setPackageName("term");
        s.setSectionId("15");
        s.setSectionName("Primary");
        s.setClassId("7");
        s.setClassName("Standard Four");
        s.setSubject("Mathematics");
        s.setCourseId("101");
        s.setCourseName("Term 1");
        s.setQuizId("1012");
        s.setQuizName("Quiz 1: Fractions");
        s.setUserId("1");
        s.setAttempt("0");
        // The download URL points at the rule's zip, so a reading screen that finds no copy on
        // disk fetches the course from there.
        s.setUrl(server.server.getBaseUrl() + "course/101.zip");
        s.setSubscriptionStart("2024-01-01");
        s.setSubscriptionEnd("2999-12-31");
        database.insertSubjects(new ArrayList<>(Arrays.asList(s)));
        // Index 0 is right because this is the only subject row the test stores.
        return database.getAllSubjects().get(0);
    }

    private AppDriver read(SubjectItem subject) {
        return read(new AppDriver(), subject);
    }

    /** Starts the reading screen as the READ button does. */
    private AppDriver read(AppDriver app, SubjectItem subject) {
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra("MySubjectobj", subject);
        return app.launch(intent);
    }

    /** Puts the stand-in's course 101 where a finished download leaves it, as the database records it. */
    private File extracted() throws Exception {
        Path from = Paths.get("stubs/server/data/courses/101");
        File to = FileUtils.getDirectory(context, ".eLearning/101");
        // Files.walk lists each directory before its contents, so target folders exist before
        // files are copied into them; the try block closes the stream's directory handles.
        try (Stream<Path> all = Files.walk(from)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Path target = to.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Marking the course downloaded makes the reading screen use the copy on disk; the offline
        // test shows that no download is then needed.
        database.insertDownloaded("101");
        return to;
    }

    private static void until(AppDriver app, BooleanSupplier done) {
        // Polls at most 300 times, then asserts with the screen text as the message, so a timeout
        // reports what was visible.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) app.waitFor(100);
        assertTrue(app.screen(), done.getAsBoolean());
    }

    private static Fragment shown(AppDriver app) {
        return ((FragmentActivity) app.activity()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(AppDriver app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private static String page(AppDriver app) {
        // Reads the data of the last loadDataWithBaseURL call on the page WebView; the shadow's
        // record is null until a page loads, so call this only after openPage.
        return shadowOf((WebView) app.find("webview_content_view_read")).getLastLoadDataWithBaseURL().data;
    }

    /** Opens the drawer and the lesson page with the given title (expanding its unit if it is closed). */
    private static void openPage(AppDriver app, String title) {
        app.openDrawer();
        // The unit is tapped only when the title is not already listed, because tapping an
        // expanded group of an ExpandableListView collapses it.
        if (!app.screen().contains(title)) app.tap("Lesson 1: What is a fraction?");
        app.tap(title);
        // Waits both for the page fragment and for its first loaded HTML, so page() afterwards
        // never sees a null record.
        until(app, () -> shown(app) instanceof ReadDetailsFragment && shadowOf((WebView) app.find("webview_content_view_read")).getLastLoadDataWithBaseURL() != null);
    }

    @Test
    public void readDownloadsTheCourseThenShowsItsQuizDetails() {
        // There is no extracted() call, so the course is absent from disk and the screen downloads
        // it, showing the completion message before the quiz details.
        AppDriver app = read(course101());
        until(app, () -> app.screen().contains(context.getString(R.string.txt_msg_download_complete)));
        until(app, () -> shown(app) instanceof QuizDetailsFragment);

        File root = FileUtils.getDirectory(context, ".eLearning/101");
        assertTrue(new File(root, "activities/lesson_1011/lesson.xml").isFile());
        assertTrue(new File(root, "files/36/36a2017a1e42f68b9167e06364416f4bee5d26c1").isFile());
        assertTrue(database.isDownloaded("101"));
        // ReadActivity's static subjectItem gets the extracted activities folder as its extra, the
        // same path QuizFixture stores.
        assertEquals(new File(root, "activities").getPath(), ReadActivity.subjectItem.getExtra());
        assertEquals("Mathematics", text(app, "label_main"));
        assertEquals("Quiz 1: Fractions", text(app, "label_exam_title"));
        assertEquals("ATTEMPT QUIZ", text(app, "txt_attempt_test").trim());
    }

    @Test
    public void aDownloadedCourseLoadsFromDiskWithoutTheNetwork() throws Exception {
        File root = extracted();
        // The network is off before launch, so reaching the quiz details proves the course came
        // from disk.
        AppDriver app = new AppDriver().network(false);
        read(app, course101());
        until(app, () -> shown(app) instanceof QuizDetailsFragment);

        assertFalse(app.screen().contains(context.getString(R.string.txt_msg_download_complete)));
        assertEquals(new File(root, "activities").getPath(), ReadActivity.subjectItem.getExtra());
        assertEquals("Quiz 1: Fractions", text(app, "label_exam_title"));
        assertEquals(4, ((ExpandableListView) app.activity().findViewById(R.id.elv_android)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void theDrawerListsUnitsAndPagesAndOpensThem() throws Exception {
        extracted();
        AppDriver app = read(course101());
        until(app, () -> shown(app) instanceof QuizDetailsFragment);

        app.tap("btn_table_of_content_drawer");
        assertTrue(NavigationDrawerReadFragment.isDrawerOpen());
        assertEquals("Unit 1:", text(app, "tv_term_drawer"));
        assertTrue(app.screen().contains("Term 1\n[Quiz 1: Fractions]"));

        // Tapping the unit heading expands it to list its three pages.
        app.tap("Lesson 1: What is a fraction?");
        String screen = app.screen();
        assertTrue(screen, screen.contains("Parts of a whole\nNumerator and denominator\nComparing fractions"));

        app.tap("Numerator and denominator");
        until(app, () -> shown(app) instanceof ReadDetailsFragment);
        assertFalse(NavigationDrawerReadFragment.isDrawerOpen());
        until(app, () -> app.screen().contains("the denominator : the number of equal parts."));

        app.tap("btn_table_of_content_drawer");
        // Choosing the quiz entry puts the quiz details back in the container and closes the
        // drawer.
        app.tap("Quiz 1: Fractions");
        until(app, () -> shown(app) instanceof QuizDetailsFragment);
        assertFalse(NavigationDrawerReadFragment.isDrawerOpen());
    }

    @Test
    public void aLessonPageShowsItsHtmlWithTheImageFromTheExtractedFiles() throws Exception {
        File root = extracted();
        AppDriver app = read(course101());
        until(app, () -> shown(app) instanceof QuizDetailsFragment);
        openPage(app, "Parts of a whole");

        String html = page(app);
        assertTrue(html, html.startsWith(HtmlWrapper.getHtmlHeader() + "<h2>Lesson 1: What is a fraction?</h2><h3>parts of a whole</h3><p>"));
        assertTrue(html, html.contains("parts of a whole"));
        assertTrue(html, html.contains("each part is a fraction of the whole."));
        assertTrue(html, html.contains("src=\"file://" + root.getPath() + "/files/36/36a2017a1e42f68b9167e06364416f4bee5d26c1\""));
    }

    @Test
    public void anAlertOfThePageIsAnswered() throws Exception {
        extracted();
        AppDriver app = read(course101());
        until(app, () -> shown(app) instanceof QuizDetailsFragment);
        openPage(app, "Parts of a whole");

        WebView web = (WebView) app.find("webview_content_view_read");
        boolean[] answered = {false};
        // JsResult's receiver runs when the handler confirms or cancels the alert; if neither
        // happens, the page's script stays blocked on the alert.
        JsResult alert = new JsResult(r -> answered[0] = true);
        // onJsAlert must return true, meaning the client handled the alert itself.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "", "toast%3A%20", alert));
        assertTrue(answered[0]);
    }

    @Test
    public void theFontSizeBarSetsTheSizeAndKeepsIt() throws Exception {
        extracted();
        AppDriver app = read(course101());
        until(app, () -> shown(app) instanceof QuizDetailsFragment);
        openPage(app, "Parts of a whole");

        ((SeekBar) app.find("seekbar_font_size")).setProgress(4);
        assertEquals(4, AppPreferences.getReaderFontSize(context));
        assertEquals("20", text(app, "label_font_size"));
        assertEquals(20, ((WebView) app.find("webview_content_view_read")).getSettings().getDefaultFontSize());

        // Opening another page builds a new fragment, yet its bar and label still show 4 and 20,
        // so the setting survives through the preference.
        openPage(app, "Comparing fractions");
        assertEquals(4, ((SeekBar) app.find("seekbar_font_size")).getProgress());
        assertEquals("20", text(app, "label_font_size"));
    }

    private void attempt(String status, int attemptId, String grade) {
        // Stores one result row carrying the ids 1012 and 101 that the quiz details table lists
        // for this course. The wrong-count text appears as the row's third column and the grade as
        // its percentage. attemptId is appended to a fixed prefix, so it stays a single digit
        // here.
        ResultDetail r = new ResultDetail();
        r.setUserId("1012");
        r.setLessonId("101");
        r.setTitle(status);
        r.setAttempt(attemptId);
        r.setScore("3");
        r.setCorrectCount(grade);
        r.setWrongCount("2024-05-0" + attemptId + " 10:00");
        r.setTotal("4");
        database.insertResults(new ArrayList<>(Arrays.asList(r)));
    }

    @Test
    public void quizDetailsShowTheAttemptsTableAndReviewOpensTheResult() throws Exception {
        extracted();
        SubjectItem subject = course101();
        attempt("Finished", 7, "75%");
        attempt("Finished", 8, "50");
        AppDriver app = read(subject);
        until(app, () -> shown(app) instanceof QuizDetailsFragment);

        // Stored results turn the button into a re-attempt, and the marks label shows the total of
        // 4 that was stored with them.
        assertEquals("RE - ATTEMPT QUIZ", text(app, "txt_attempt_test").trim());
        assertEquals(" Marks/4", text(app, "label_marks"));
        ListView list = (ListView) app.find("list_details");
        assertEquals(2, list.getAdapter().getCount());
        String screen = app.screen();
        // The grades "75%" and "50" both appear with two decimals, and rows are numbered from 1 in
        // insertion order.
        assertTrue(screen, screen.contains("1\nFinished\n2024-05-07 10:00\n3\n75.00\n[Review]\n2\nFinished\n2024-05-08 10:00\n3\n50.00"));

        // The second row's review passes that result's own attempt id, 8, not its row number 2.
        list.getChildAt(1).findViewById(R.id.bnt_review).performClick();
        app.settle();
        assertEquals(ResultActivity.class, app.activity().getClass());
        assertEquals("8", app.activity().getIntent().getStringExtra("ATTEMPT_ID"));
    }

    @Test
    public void attemptQuizOpensTheQuestionPaperWithTheQuizFolder() throws Exception {
        extracted();
        AppDriver app = read(course101());
        until(app, () -> shown(app) instanceof QuizDetailsFragment);

        app.tap("txt_attempt_test");
        assertEquals(QuestionPaperActivity.class, app.activity().getClass());
        // The folder and the level match what QuizFixture puts in its intent, so quizzes launched
        // by the fixture follow this same path.
        assertEquals("activities/quiz_1012", app.activity().getIntent().getStringExtra("FolderName"));
        assertEquals("101", ((SubjectItem) app.activity().getIntent().getSerializableExtra("MySubjectobj")).getLevel());
        HomeSteps.waitUntilShown(app, "Q.No : 1");
    }

    @Test
    public void aFourthAttemptIsRefused() throws Exception {
        extracted();
        SubjectItem subject = course101();
        // Sets the stored attempt count for course 101 and quiz 1012 to 4, which makes the attempt
        // button refuse.
        database.updateAttempt("4", "101", "1012");
        AppDriver app = read(subject);
        until(app, () -> shown(app) instanceof QuizDetailsFragment);

        app.tap("txt_attempt_test");
        assertTrue(app.screen().contains("Already Attempted 4 times, Please subscribe again."));
        app.tap("Not now");
        assertEquals(ReadActivity.class, app.activity().getClass());
    }

    private void unsentResult() {
        // Stores one quiz-result row that getUnsentQuizzes reports until a sync sends it; the sync
        // test waits for that list to become empty.
        QuestionData q = new QuestionData();
        q.setDifficulty("101");
        q.setQuestionText("1012");
        q.setPercentage("75");
        q.setWeight("120");
        q.setRemarks("2024-05-01 10:00");
        q.setReviewState("1");
        database.insertQuizQuestions(new ArrayList<>(Arrays.asList(q)));
    }

    @Test
    public void unsentResultsAreSyncedBeforeAnAttemptWhenOnline() throws Exception {
        extracted();
        SubjectItem subject = course101();
        AppPreferences.setUserId(context, "1");
        unsentResult();
        AppDriver app = read(subject);
        until(app, () -> shown(app) instanceof QuizDetailsFragment);
        ArrayList<Cursor> opened = new ArrayList<>();
        // Swaps the fragment's private field named database for a subclass that records every
        // cursor getSubjectByCourseAndQuiz returns, so the test can check that each one was
        // closed; renaming the field breaks this reflection.
        ReflectionHelpers.setField(shown(app), "database", new DatabaseHelper(context) {
            @Override
            public Cursor getSubjectByCourseAndQuiz(String courseId, String quizId) {
                Cursor c = super.getSubjectByCourseAndQuiz(courseId, quizId);
                opened.add(c);
                return c;
            }
        });

        // With an unsent result and a network, the first tap sends the result instead of opening
        // the quiz; the screen stays on reading and shows the "updated" toast.
        app.tap("txt_attempt_test");
        until(app, () -> !server.server.getResults().isEmpty());
        until(app, () -> database.getUnsentQuizzes().isEmpty());
        assertEquals("updated", ShadowToast.getTextOfLatestToast());
        // The sync runs more than one lookup, and every cursor must end up closed.
        assertTrue(opened.size() > 1);
        for (Cursor c : opened) assertTrue(c.isClosed());
        assertEquals(ReadActivity.class, app.activity().getClass());

        // Once nothing is left unsent, the same tap opens the question paper.
        app.tap("txt_attempt_test");
        assertEquals(QuestionPaperActivity.class, app.activity().getClass());
        HomeSteps.waitUntilShown(app, "Q.No : 1");
    }

    @Test
    public void offlineWithUnsentResultsAsksForASync() throws Exception {
        extracted();
        SubjectItem subject = course101();
        unsentResult();
        AppDriver app = read(subject);
        until(app, () -> shown(app) instanceof QuizDetailsFragment);

        // The network goes off only after the course is shown, so the refusal comes from the
        // unsent result and not from a failed download.
        app.network(false);
        app.tap("txt_attempt_test");
        assertTrue(app.screen().contains("Please Sync For Updated Contents."));
        assertEquals(ReadActivity.class, app.activity().getClass());
    }

    @Test
    public void noNetworkShowsTheErrorPanelAndRetryDownloads() {
        // With no extracted() call and no network, the screen can neither load nor download the
        // course, so it shows the error panel.
        AppDriver app = new AppDriver().network(false);
        read(app, course101());
        assertTrue(app.find("layout_error").isShown());
        assertEquals(context.getString(R.string.not_connected_to_internet), text(app, "tv_error_heading"));

        app.network(true);
        // Retrying with the network back hides the panel and runs the download through to the quiz
        // details.
        app.tap("button_error_retry");
        assertFalse(app.activity().findViewById(R.id.layout_error).isShown());
        until(app, () -> shown(app) instanceof QuizDetailsFragment);
        assertTrue(database.isDownloaded("101"));
    }

    @Test
    public void aRecreatedScreenLeavesNoReceiverOnTheOldOne() throws Exception {
        extracted();
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra("MySubjectobj", course101());
        // A bare ActivityController keeps the old instance reachable after recreate().
        ActivityController<ReadActivity> screen = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        // Sleeps and idles the main looper so background loading can finish, for at most 300
        // rounds, without failing if it never does.
        for (int i = 0; i < 300 && !(screen.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof QuizDetailsFragment); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ReadActivity old = screen.get();
        screen.recreate();

        old.noInternet = true;
        // sendBroadcastSync delivers on this thread before returning, so noInternet staying true
        // shows that no receiver of the old activity acted on the broadcast.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("dialog-dismissed"));
        assertTrue(old.noInternet);
    }

    @Test
    public void theBackButtonClosesTheDrawerFirstAndBackReturnsHome() throws Exception {
        extracted();
        AppPreferences.setUserId(context, "1");
        AppDriver app = read(course101());
        until(app, () -> shown(app) instanceof QuizDetailsFragment);

        app.openDrawer();
        // With the drawer open, the back button only closes the drawer, and the reading screen
        // stays.
        app.tap("btn_back_read");
        assertFalse(NavigationDrawerReadFragment.isDrawerOpen());
        assertEquals(ReadActivity.class, app.activity().getClass());

        // A second back leaves reading for the home screen, and the test waits for its READ button
        // to show.
        app.back();
        assertEquals(HomeActivity.class, app.activity().getClass());
        HomeSteps.waitUntilShown(app, "READ");
    }
}
