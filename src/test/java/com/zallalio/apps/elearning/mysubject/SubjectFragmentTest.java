/*
 * Robolectric tests that drive the My Subjects grid with AppDriver, against the local server from
 * StandInServerRule and a DatabaseHelper on the application context. They check which courses the
 * grid shows, what it stores and uploads, and how filtering, subscribing and reading behave. Each
 * test seeds the database or the network state, opens HomeActivity as logged-in user 1, and waits
 * for the grid before asserting. SubjectFragment.quizSynced is static, so setUp resets it. Going
 * offline keeps the active NetworkInfo in a static field so the same network can be restored
 * later.
 */
package com.zallalio.apps.elearning.mysubject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallalio.apps.elearning.AppDriver;
import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.HomeSteps;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.StandInServerRule;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.enrollment.CountryListFragment;
import com.zallalio.apps.elearning.questionpaper.QuestionData;
import com.zallalio.apps.elearning.readdetails.ReadActivity;
import com.zallalio.apps.elearning.result.ResultDetail;
import com.zallalio.apps.elearning.utils.AppPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * The tall screen matters because cardTexts and card only see the RecyclerView's laid-out
 * children, and the first test expects all four cards among them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SubjectFragmentTest {

    /**
     * Found by its visible text through app.find and shows, so it must match the dialog message
     * exactly.
     */
    private static final String NETWORK_ERROR = "Network Error ... Please Try Again .... !";

    /**
     * The tests read the requests, result uploads and device tokens this server recorded, through
     * server.server.
     */
    @Rule
    public StandInServerRule server = new StandInServerRule();

    private DatabaseHelper db;

    @Before
    public void setUp() {
        // The flag is static, so a value set by one test would otherwise carry into the next;
        // readOpensTheReaderWithTheCardsSubject asserts that opening a card sets it.
        SubjectFragment.quizSynced = false;
        // One helper serves two uses: it seeds rows before the screen opens and reads them back
        // afterwards.
        db = new DatabaseHelper(ctx());
    }

    @Test
    public void afterLoginMySubjectsSendsUnsentResultsAndShowsTheServersCourses() {
        // The assertion below shows how this unsent row becomes the upload: difficulty 101 goes
        // out as termId, questionText 1012 as quizId, percentage 80 as grade, remarks as timeStart
        // and weight as timeFinish, while userId 1 comes from the login.
        QuestionData result = new QuestionData();
        result.setPercentage("80");
        result.setWeight("1700000600");
        result.setRemarks("1700000000");
        result.setDifficulty("101");
        result.setQuestionText("1012");
        result.setReviewState("1");
        db.insertQuizQuestions(new ArrayList<>(Arrays.asList(result)));

        AppDriver app = HomeSteps.loginToHome();
        waitForCards(app);

        // Only the first upload is checked, joined as
        // userId|termId|quizId|grade|timeStart|timeFinish, giving
        // "1|101|1012|80|1700000000|1700000600" for the seeded row.
        Map<String, String> sent = server.server.getResults().get(0);
        assertEquals("1|101|1012|80|1700000000|1700000600", sent.get("userId") + "|" + sent.get("termId") + "|"
                + sent.get("quizId") + "|" + sent.get("grade") + "|" + sent.get("timeStart") + "|" + sent.get("timeFinish"));
        // Four cards but only three distinct names: the table keeps all four course rows, while
        // the subject preference checked below lists each name once.
        assertEquals(Arrays.asList("Mathematics", "Mathematics", "Biology", "Science"), cardTexts(app, R.id.tv_subject_name));
        View maths = card(app, "Mathematics");
        assertEquals("PRIMARY", text(maths, R.id.tv_class_details));
        assertEquals("Standard Four", text(maths, R.id.tv_standard));
        assertEquals("Kenya", text(maths, R.id.tv_select_country));
        assertEquals("TERM 1", text(maths, R.id.tv_term));
        assertEquals("1", text(maths, R.id.tv_attempts_no));
        assertEquals(4, db.getAllSubjects().size());
        // Both preferences are stored as JSON array strings, compared here character for
        // character.
        assertEquals("[\"Mathematics\",\"Biology\",\"Science\"]", AppPreferences.getSubjectList(ctx()));
        assertEquals("[\"Primary\",\"Secondary\"]", AppPreferences.getSectionList(ctx()));
    }

    @Test
    public void rotatingWhileTheSubjectsLoadStillStoresWhatTheServerSends() throws Exception {
        // The configured base is kept so the relay thread can fetch the real reply from it.
        String base = System.getProperty("elearning.server");
        ServerSocket slow = new ServerSocket(0); // answers the first request as the stand-in once the screen has turned, then no more
        CountDownLatch turned = new CountDownLatch(1);
        // The relay takes exactly one connection, holds the reply until the latch opens, then
        // proxies it as a bare 200 response with a Content-Length header.
        new Thread(() -> {
            try (Socket s = slow.accept()) {
                slow.close();
                // The request line "GET /path HTTP/1.1" splits on spaces into method, path and
                // protocol, so index 1 is the path. substring(1) drops the path's leading slash
                // because base already ends with "/".
                String path = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine().split(" ")[1];
                // Blocks until the activity has been recreated, so the reply arrives after the
                // rotation and not before it.
                turned.await();
                byte[] body = new URL(base + path.substring(1)).openStream().readAllBytes();
                s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
                s.getOutputStream().write(body);
            } catch (Exception e) {
            }
        }).start();
        // Port 0 let the ServerSocket pick a free port. Every later server call of the app now
        // goes through the relay.
        System.setProperty("elearning.server", "http://127.0.0.1:" + slow.getLocalPort() + "/");

        AppDriver app = openMySubjects();
        // The rotation happens while the first request is still held open by the relay.
        app.activity().recreate();
        app.settle();
        turned.countDown();
        // Passes only if the reply to a request made before recreation still reaches the database,
        // with all four rows stored.
        waitUntil(app, () -> db.getAllSubjects().size() == 4);
        assertEquals("[\"Primary\",\"Secondary\"]", AppPreferences.getSectionList(ctx()));
    }

    @Test
    public void offlineTheCardsComeFromTheDatabase() {
        // An end date of 2099-12-31 keeps this subscription current, so the card shows READ and
        // keeps its attempt of 2.
        db.insertSubjects(new ArrayList<>(Arrays.asList(item("101", "1012", "Mathematics", "2099-12-31", "2", "1"))));
        setOnline(false);

        AppDriver app = openMySubjects();

        assertEquals(Arrays.asList("Mathematics"), cardTexts(app, R.id.tv_subject_name));
        // Offline, the screen must not even try the server; the card comes from the row seeded
        // above.
        assertTrue(server.server.getRequests().isEmpty());
    }

    @Test
    public void anEmptyTableOrAFailedFetchShowsTheNetworkErrorWhoseOkRetries() {
        // Offline with an empty subject table, the error dialog appears at once.
        setOnline(false);
        AppDriver app = openMySubjects();
        assertTrue(app.find(NETWORK_ERROR).isShown());

        setOnline(true);
        String base = System.getProperty("elearning.server");
        // Online, but pointed at an address the fetch cannot reach, so the retry from OK fails and
        // the dialog shows again.
        System.setProperty("elearning.server", "http://127.0.0.1:1/");
        app.tap("OK");
        waitUntil(app, () -> shows(app, NETWORK_ERROR));

        // With the real base restored, the next OK retries successfully and the dialog stays
        // closed.
        System.setProperty("elearning.server", base);
        app.tap("OK");
        waitForCards(app);
        assertEquals(4, grid(app).getAdapter().getItemCount());
        assertFalse(shows(app, NETWORK_ERROR));
    }

    @Test
    public void anExpiredCardOffersSubscribeClearsItsResultsAndAttemptsAndOpensTheCountryList() {
        // Science ends 2023-01-31, a date already past, while Mathematics runs to 2099, so only
        // Science counts as expired.
        db.insertSubjects(new ArrayList<>(Arrays.asList(item("101", "1012", "Mathematics", "2099-12-31", "2", "1"),
                item("102", "1022", "Science", "2023-01-31", "3", "1"))));
        db.insertResults(new ArrayList<>(Arrays.asList(resultOf("101"))));
        db.insertResults(new ArrayList<>(Arrays.asList(resultOf("102"))));
        setOnline(false);

        AppDriver app = openMySubjects();

        // The expired card's button reads SUBSCRIBE, and the current one keeps READ.
        assertEquals("SUBSCRIBE", button(app, "Science").getText().toString().trim());
        assertEquals("READ", button(app, "Mathematics").getText().toString().trim());
        // Opening the screen already removed the expired course's results and reset its attempt.
        // Traced: only the result for 101 remains, and "0|2" is attempt 0 for 102 against the
        // unchanged 2 for 101.
        List<ResultDetail> results = db.getAllResults();
        assertEquals(1, results.size());
        assertEquals("101", results.get(0).getLessonId());
        assertEquals("0|2", attemptOf("102") + "|" + attemptOf("101"));

        // On an expired card the same button opens the country list instead of the reader.
        button(app, "Science").performClick();
        app.settle();
        assertTrue(HomeSteps.content(app) instanceof CountryListFragment);
    }

    @Test
    public void readOpensTheReaderWithTheCardsSubject() {
        db.insertSubjects(new ArrayList<>(Arrays.asList(item("101", "1012", "Mathematics", "2099-12-31", "2", "1"))));
        setOnline(false);
        AppDriver app = openMySubjects();

        button(app, "Mathematics").performClick();
        app.settle();

        assertTrue(app.activity() instanceof ReadActivity);
        // The card's SubjectItem travels as the serializable extra "MySubjectobj". Its getLevel
        // gives back the course id "101" that item set.
        SubjectItem opened = (SubjectItem) app.activity().getIntent().getSerializableExtra("MySubjectobj");
        assertEquals("101", opened.getLevel());
        // Opening the reader sets the static flag that setUp clears.
        assertTrue(SubjectFragment.quizSynced);
    }

    @Test
    public void theFilterShowsOnlyTheMatchingCards() {
        AppDriver app = openMySubjects();
        waitForCards(app);

        // The filter popup opens from cont_sortby. Its section spinner holds three entries against
        // the two section names stored after the fetch.
        app.tap("cont_sortby");
        assertEquals(3, ((Spinner) app.find("lv_section")).getCount());
        app.select("lv_section", "Secondary").tap("b_filter");

        // Of the four cards only Biology is Secondary, and filtering also hides the popup.
        assertEquals(Arrays.asList("Biology"), cardTexts(app, R.id.tv_subject_name));
        assertEquals(View.GONE, app.activity().findViewById(R.id.popup_subject).getVisibility());
    }

    @Test
    public void theFilterJoinsEveryChoiceAndNoChoiceShowsAll() {
        AppDriver app = openMySubjects();
        waitForCards(app);

        // Choices combine: Primary, Standard Four and Science together leave just the Science
        // card.
        app.tap("cont_sortby").select("lv_section", "Primary").select("lv_class", "Standard Four")
                .select("lv_subject", "Science").tap("b_filter");
        assertEquals(Arrays.asList("Science"), cardTexts(app, R.id.tv_subject_name));

        // Secondary with Mathematics matches no card, so the grid is emptied and a toast says so
        // instead of the old cards staying.
        app.tap("cont_sortby").select("lv_section", "Secondary").select("lv_subject", "Mathematics").tap("b_filter");
        assertEquals(0, grid(app).getAdapter().getItemCount());
        assertEquals("No Records Found", ShadowToast.getTextOfLatestToast());

        // Reopening the popup and filtering at once brings back all four cards.
        app.tap("cont_sortby").tap("b_filter");
        assertEquals(4, grid(app).getAdapter().getItemCount());
    }

    @Test
    public void aTapInsideThePopupKeepsItAndATapOutsideClosesIt() {
        AppDriver app = openMySubjects();
        waitForCards(app);

        // A tap on the "popup" view inside the panel must leave it open.
        app.tap("cont_sortby").tap("popup");
        assertEquals(View.VISIBLE, app.activity().findViewById(R.id.popup_subject).getVisibility());
        app.find("popup_subject").performClick(); // a finger beside the popup: its centre lies under the popup
        app.settle();
        assertEquals(View.GONE, app.activity().findViewById(R.id.popup_subject).getVisibility());
    }

    @Test
    public void subscribeOpensTheCountryListOverTheGrid() {
        AppDriver app = openMySubjects();
        waitForCards(app);

        // Subscribe from the grid's label opens the country list without a card.
        app.tap("lyt_label_subscribe");

        FragmentManager fm = ((HomeActivity) app.activity()).getSupportFragmentManager();
        assertTrue(HomeSteps.content(app) instanceof CountryListFragment);
        boolean gridStays = false;
        // Any SubjectFragment still added counts, so the grid stays underneath the country list.
        for (android.support.v4.app.Fragment f : fm.getFragments()) gridStays |= f instanceof SubjectFragment && f.isAdded();
        assertTrue(gridStays);
    }

    @Test
    public void theStoredAttemptStaysWhenHigherForTheSameTimecreatedOnly() {
        // The stand-in's subscriptions for 101 and 201 were created at 1704067200; it counts no attempts.
        db.insertSubjects(new ArrayList<>(Arrays.asList(item("101", "1012", "Mathematics", "2099-12-31", "3", "1704067200"),
                item("201", "2012", "Biology", "2099-12-31", "3", "1600000000"))));

        AppDriver app = openMySubjects();
        waitForCards(app);

        // Traced: 101 shares the server's timecreated and stores 3, more than the server's 0, so 3
        // stays. 201 has a different timecreated, so the server's 0 replaces its 3. 102 was never
        // seeded and takes the server's 0.
        assertEquals("3|0|0", attemptOf("101") + "|" + attemptOf("201") + "|" + attemptOf("102"));
    }

    // ---- helpers ----

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens HomeActivity as Login does once the seeded student (id 1) is logged in. */
    private AppDriver openMySubjects() {
        // The user id must be set before launch so HomeActivity opens as logged in rather than
        // asking for a login.
        AppPreferences.setUserId(ctx(), "1");
        AppDriver app = new AppDriver().launch(new Intent(ctx(), HomeActivity.class));
        // A short settle for the first load; tests that need server data still call waitForCards.
        app.waitFor(300);
        return app;
    }

    /**
     * Holds the NetworkInfo that was active before going offline, for setOnline(true) to restore.
     * Calling setOnline(true) before any setOnline(false) restores null, which leaves the device
     * offline.
     */
    private static NetworkInfo network;

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    private static void waitUntil(AppDriver app, BooleanSupplier done) {
        // Polls up to 150 times, 100 ms of driver time each, then asserts once more with a dump of
        // the screen so a timeout shows what was displayed.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            app.waitFor(100);
        }
        assertTrue("timed out:\n" + app.screen(), done.getAsBoolean());
    }

    private static void waitForCards(AppDriver app) {
        // Adapter items alone are not enough: cardTexts and card read laid-out children, so the
        // wait also requires at least one child view.
        waitUntil(app, () -> grid(app) != null && grid(app).getAdapter() != null && grid(app).getAdapter().getItemCount() > 0
                && grid(app).getChildCount() > 0);
    }

    /**
     * app.find signals a miss by throwing AssertionError, which becomes false here so it can serve
     * as a waitUntil condition.
     */
    private static boolean shows(AppDriver app, String key) {
        try {
            return app.find(key) != null;
        } catch (AssertionError e) {
            return false;
        }
    }

    private static RecyclerView grid(AppDriver app) {
        return (RecyclerView) app.activity().findViewById(R.id.gridview_mysubject);
    }

    /**
     * Reads one text view from each attached card, in screen order, so the order of the list is
     * the grid's order.
     */
    private static List<String> cardTexts(AppDriver app, int id) {
        List<String> texts = new ArrayList<>();
        RecyclerView grid = grid(app);
        for (int i = 0; i < grid.getChildCount(); i++) {
            texts.add(text(grid.getChildAt(i), id));
        }
        return texts;
    }

    private static View card(AppDriver app, String subject) {
        RecyclerView grid = grid(app);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (subject.equals(text(grid.getChildAt(i), R.id.tv_subject_name))) return grid.getChildAt(i);
        }
        // Fails with a dump of the screen instead of returning null, so a missing card names
        // itself in the failure.
        throw new AssertionError("no card " + subject + ":\n" + app.screen());
    }

    private static Button button(AppDriver app, String subject) {
        return (Button) card(app, subject).findViewById(R.id.b_read);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Matches a subject on getLevel, which holds the course id, and reads the stored attempt
     * through getRating. Returns null when no row has that course.
     */
    private String attemptOf(String courseId) {
        for (SubjectItem s : db.getAllSubjects()) {
            if (courseId.equals(s.getLevel())) return s.getRating();
        }
        return null;
    }

    /**
     * Package-visible so other tests can use it. Every row gets country 1 Kenya, Primary and
     * Standard Four, the same values the filter tests select.
     */
    static SubjectItem item(String courseId, String quizId, String subject, String end, String attempt, String timecreated) {
        SubjectItem s = new SubjectItem();
        s.setCountryId("1");
        s.setCountryName("Kenya");
        s.setSectionName("Primary");
        s.setClassName("Standard Four");
        s.setSubject(subject);
        s.setCourseId(courseId);
        s.setCourseName("Course " + courseId);
        s.setQuizId(quizId);
        s.setQuizName("Quiz 1");
        s.setSubscriptionEnd(end);
        s.setAttempt(attempt);
        s.setTimeCreated(timecreated);
        return s;
    }

    /**
     * Only the course id, set through setLessonId, matters here: the expired-card test matches the
     * remaining result on getLessonId.
     */
    private static ResultDetail resultOf(String courseId) {
        ResultDetail r = new ResultDetail();
        r.setUserId("quiz");
        r.setLessonId(courseId);
        r.setTimeTaken("Kenya");
        r.setAttempt(1);
        return r;
    }
}
