/*
 * Robolectric tests of the quiz screen in its two layouts: quiz 101 lists its questions and quiz
 * 201 shows one page at a time, both opened through QuizFixture against the local server from
 * StandInServerRule. They cover the number buttons and their colours, the countdown and finish
 * dialog, answer entry through the rich editor, scoring, and storing and uploading a finished
 * attempt. QuizFixture.pass advances time so timer tests run without waiting. Results are checked
 * three ways: in DatabaseHelper, in the uploads the server recorded, and on ResultActivity. Two
 * tests exercise image-link rewriting directly.
 */
package com.zallalio.apps.elearning.questionpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zallalio.apps.elearning.AppDriver;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.StandInServerRule;
import com.zallalio.apps.elearning.backup.FileEntry;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.result.ResultActivity;
import com.zallalio.apps.elearning.result.ResultDetail;
import com.zallalio.apps.elearning.richeditor.RichEditor;
import com.zallalio.apps.elearning.utils.AdvancedMathView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuestionPaperActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * JUnit creates a new test instance per test, so each test gets its own driver and screen
     * stack.
     */
    private final AppDriver app = new AppDriver();
    private final Context context = RuntimeEnvironment.getApplication();

    private String text(int id) {
        return ((TextView) app.activity().findViewById(id)).getText().toString().trim();
    }

    /**
     * Returns the math view's HTML content, not a rendered string, hence contains checks on it.
     */
    private String page(int id) {
        return ((AdvancedMathView) app.activity().findViewById(id)).getText();
    }

    /**
     * Buttons in lyt_question_count order: "i" for the information page, then one per question.
     */
    private List<String> numbers() {
        List<String> labels = new ArrayList<String>();
        ViewGroup row = (ViewGroup) app.activity().findViewById(R.id.lyt_question_count);
        for (int i = 0; i < row.getChildCount(); i++) labels.add(((Button) row.getChildAt(i)).getText().toString());
        return labels;
    }

    /** The countdown shown, "mm:ss Mins", in seconds. */
    private int secondsLeft() {
        // Traced: "09:55 Mins" loses " Mins", splits into "09" and "55", and gives 9*60+55 = 595.
        String[] time = text(R.id.text_time).replace(" Mins", "").split(":");
        return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
    }

    private int buttonColour(int index) {
        // questionButtons is a static array on the activity, indexed like numbers(): 0 is the
        // information button.
        return QuizFixture.colour(QuestionPaperActivity.questionButtons[index]);
    }

    /** Finishes through the dialog and waits until the stand-in has the attempt. */
    private void finishAndCheckResult() {
        // Finishing asks for confirmation first; the poll then allows up to 100 times 50 ms for
        // the upload to arrive.
        app.tap("b_finish_test");
        assertEquals("Are you sure?", text(app, "txt_qare_u_sure"));
        app.tap("b_check_result");
        for (int i = 0; i < 100 && server.server.getResults().isEmpty(); i++) app.waitFor(50);
    }

    private String text(AppDriver app, String key) {
        return ((TextView) app.find(key)).getText().toString().trim();
    }

    /**
     * Both quizzes are answered fully right, so score and total are both 8.0 and the stored
     * percentage is 100.0%.
     */
    private void assertStoredAndSent(String courseId, String quizId) {
        DatabaseHelper db = new DatabaseHelper(context);
        ArrayList<ResultDetail> results = db.getAllResults();
        assertEquals(1, results.size());
        assertEquals("8.0", results.get(0).getScore());
        assertEquals("8.0", results.get(0).getTotal());
        assertEquals("100.0%", results.get(0).getCorrectCount());
        // The stored result holds the quiz id in its userId field, and the upload's termId is the
        // course id.
        assertEquals(quizId, results.get(0).getUserId());
        // Attempt 1 keeps one question row per number button, six in all, and the first has review
        // state "0".
        assertEquals(6, db.getQuizzesByAttempt("1").size());
        assertEquals("0", db.getQuizzesByAttempt("1").get(0).getReviewState());
        Cursor row = db.getSubjectByCourseAndQuiz(courseId, quizId);
        row.moveToFirst();
        // The subject row's attempt goes from none to 1 once the attempt is finished.
        assertEquals("1", row.getString(row.getColumnIndex("attempt")));
        List<Map<String, String>> sent = server.server.getResults();
        assertEquals(1, sent.size());
        assertEquals("8.0", sent.get(0).get("grade"));
        assertEquals(quizId, sent.get(0).get("quizId"));
        assertEquals(courseId, sent.get(0).get("termId"));
        // The result screen judges the same answers right.
        assertEquals(ResultActivity.class, app.activity().getClass());
        assertEquals("CORRECT ANSWERS 5/5", text(R.id.text_correct_answers_result));
        assertEquals("MARKS 8.0", text(R.id.text_marks_result));
    }

    @Test
    public void listQuizLoadsWithNumberButtonsStartTimeAndCountdown() throws Exception {
        QuizFixture.openQuiz(app, "101");
        assertEquals(Arrays.asList("i", "1", "2", "3", "4", "5"), numbers());
        assertEquals("Term 1: Quiz 1: Fractions", text(R.id.label_main));
        // Checks the shape only: a word, a two-digit day, a word, a four-digit year, a time and a
        // final word.
        assertTrue(text(R.id.text_time_date), text(R.id.text_time_date).matches("\\w+, \\d\\d \\w+ \\d{4} \\d\\d:\\d\\d:\\d\\d \\w+"));
        int start = secondsLeft();
        // The countdown starts at 600 seconds, but one second may already have ticked before it is
        // read.
        assertTrue(text(R.id.text_time), start == 600 || start == 599);
        QuizFixture.pass(app, Duration.ofSeconds(5));
        // With time frozen between steps, the countdown drops by exactly the five seconds passed.
        assertEquals(start - 5, secondsLeft());
        assertTrue(QuizFixture.shown(app, R.id.questions_list_view));
        assertFalse(QuizFixture.shown(app, R.id.questions_next_page_view));
        // find asserts presence, so these lines fail if the information text, the first question
        // or its 1/4 option are missing.
        app.find("Information");
        app.find("Q.No : 1");
        app.find("1/4");
    }

    @Test
    public void pagedQuizShowsOneQuestionAtATimeWithNextAndNumberButtons() throws Exception {
        QuizFixture.openQuiz(app, "201");
        assertEquals(Arrays.asList("i", "1", "2", "3", "4", "5"), numbers());
        assertTrue(QuizFixture.shown(app, R.id.questions_next_page_view));
        assertFalse(QuizFixture.shown(app, R.id.questions_list_view));
        assertEquals("Information", text(R.id.txt_question_number_mathview));
        assertTrue(page(R.id.vw_math_mathview).contains("This quiz is about the structure of the cell."));
        app.tap("btn_next");
        assertEquals("Q.No : 1", text(R.id.txt_question_number_mathview));
        assertTrue(page(R.id.vw_math_mathview).contains("Which part controls the activities of the cell?"));
        app.find("Nucleus");
        // Number buttons jump straight to a page. Question 4 is a match question worth 3 marks.
        app.tap("4");
        assertEquals("Q.No : 4", text(R.id.txt_question_number_mathview));
        assertEquals("Marks : 3.0", text(R.id.txt_question_marks_mathview));
        assertTrue(QuizFixture.shown(app, R.id.lyt_match_the_following_mathview));
        app.tap("5");
        // The last page hides Next and shows the short-answer field.
        assertFalse(QuizFixture.shown(app, R.id.btn_next));
        assertTrue(QuizFixture.shown(app, R.id.et_shortanswer_mathview));
    }

    @Test
    public void pagedInformationPageShowsNoAnswerViewsOfTheQuestionBefore() throws Exception {
        QuizFixture.openQuiz(app, "201");
        // Going from question 1 back to the information page must clear question 1's choice views;
        // the same goes for question 4's match rows.
        app.tap("1");
        app.tap("i");
        assertFalse(QuizFixture.shown(app, R.id.lyt_multichoice_mathview));
        app.tap("4");
        app.tap("i");
        assertFalse(QuizFixture.shown(app, R.id.lyt_match_the_following_mathview));
    }

    @Test
    public void editorReopenedOnASavedAnswerKeepsItWhenOkIsPressedUnchanged() throws Exception {
        QuizFixture.openQuiz(app, "201");
        app.tap("3");
        app.tap("et_shortanswer_mathview");
        app.type("editor", "Chloroplast");
        app.tap("dialogButtonOK");
        app.tap("5");
        app.tap("et_shortanswer_mathview");
        app.type("editor", "Plant cells have a cell wall");
        app.tap("dialogButtonOK");
        // Reopening question 3's editor and pressing OK unchanged must keep "Chloroplast", even
        // though question 5 used the editor in between.
        app.tap("3");
        app.tap("et_shortanswer_mathview");
        app.tap("dialogButtonOK");
        assertEquals("Chloroplast", page(R.id.et_shortanswer_mathview));
    }

    @Test
    public void listQuizAnsweredRightScoresFullMarksIsStoredSentAndShownRight() throws Exception {
        QuizFixture.openQuiz(app, "101");
        app.choose("1/4");
        app.tap("2");
        app.choose("True");
        app.tap("3");
        app.type("et_shortanswer", "1/2");
        app.tap("4");
        app.select("half", "1/2");
        app.select("quarter", "1/4");
        app.select("third", "1/3");
        app.tap("5");
        app.type("Type your answer", "part,whole,equal");
        // Every answered question turns its button green, while the information button stays
        // white.
        int green = QuizFixture.resColour(R.color.color_green_medium);
        for (int i = 1; i <= 5; i++) assertEquals("question " + i, green, buttonColour(i));
        assertEquals(QuizFixture.resColour(R.color.white), buttonColour(0));

        finishAndCheckResult();
        assertStoredAndSent("101", "1012");
    }

    @Test
    public void pagedQuizAnsweredRightThroughTheEditorScoresFullMarksIsStoredSentAndShownRight() throws Exception {
        QuizFixture.openQuiz(app, "201");
        app.tap("btn_next");
        app.choose("Nucleus");
        app.tap("btn_next");
        app.choose("False");
        app.tap("btn_next");
        app.tap("et_shortanswer_mathview");
        app.type("editor", "chloroplast");
        app.tap("dialogButtonOK");
        assertEquals("chloroplast", page(R.id.et_shortanswer_mathview));
        app.tap("btn_next");
        app.select("Nucleus", "controls the cell");
        app.select("Cell membrane", "controls what enters and leaves");
        app.select("Chloroplast", "makes food");
        app.tap("btn_next");
        app.tap("et_shortanswer_mathview");
        app.type("editor", "cell wall,chloroplast,vacuole");
        app.tap("dialogButtonOK");
        int green = QuizFixture.resColour(R.color.color_green_medium);
        for (int i = 1; i <= 5; i++) assertEquals("question " + i, green, buttonColour(i));

        // The flag marks the question for review and leaves its answer data alone.
        app.tap("txt_mark_for_review_mathview");
        assertEquals("Remove flag", text(R.id.txt_mark_for_review_mathview));
        // A flagged question's button takes the label_main colour instead of green, and the result
        // stays full marks.
        assertEquals(QuizFixture.resColour(R.color.label_main), buttonColour(5));

        finishAndCheckResult();
        assertStoredAndSent("201", "2012");
        assertEquals("1", new DatabaseHelper(context).getQuizzesByAttempt("1").get(5).getMarked());
    }

    @Test
    public void editorToolbarAndSymbolPopupWriteIntoTheAnswer() throws Exception {
        QuizFixture.openQuiz(app, "201");
        app.tap("5");
        app.tap("et_shortanswer_mathview");
        RichEditor editor = (RichEditor) app.find("editor");
        // The shadow WebView loads no page, so the editor's page-finished callback is fired by
        // hand before the toolbar is used.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/richeditor/editor.html");
        app.tap("action_bold");
        // Toolbar buttons act by evaluating RE.exec commands in the editor's JavaScript.
        assertEquals("RE.exec('bold');", shadowOf(editor).getLastEvaluatedJavascript());
        app.tap("action_insert_numbers");
        assertEquals("RE.exec('insertOrderedList');", shadowOf(editor).getLastEvaluatedJavascript());
        app.type("editor", "cell wall");
        app.tap("action_insert_popup");
        app.select("spinner", "Greek");
        assertTrue(app.find("lay_greek").isShown());
        app.tap("btn_greek_alpha");
        // The Greek alpha button appends the HTML entity &#945; after the typed text and a space.
        assertEquals("cell wall &#945;", editor.getHtml());
        app.tap("dialogButtonOK");
        assertEquals("cell wall &#945;", page(R.id.et_shortanswer_mathview));
    }

    @Test
    public void finishDialogPausesTheTimerAndContinueResumesIt() throws Exception {
        QuizFixture.openQuiz(app, "101");
        app.choose("1/4");
        // Back opens the finish dialog with counts: 1 of 5 answered, 4 unanswered.
        app.back();
        assertEquals("Are you sure?", text(app, "txt_qare_u_sure"));
        assertEquals("1/5", text(app, "txt_question_answered_count"));
        assertEquals("4", text(app, "txt_question_not_answered_count"));
        int paused = secondsLeft();
        QuizFixture.pass(app, Duration.ofSeconds(5));
        // The countdown is paused while the dialog is open.
        assertEquals(paused, secondsLeft());
        app.tap("b_continue");
        QuizFixture.pass(app, Duration.ofSeconds(5));
        assertEquals(paused - 5, secondsLeft());
        // The back button on the read view brings the same dialog back with the same counts.
        app.tap("btn_back_read");
        assertEquals("1/5", text(app, "txt_question_answered_count"));
        assertTrue(app.find("b_continue").isShown());
    }

    @Test
    public void timeRunningOutOpensTheTimeOutDialogWhichFinishes() throws Exception {
        QuizFixture.openQuiz(app, "101");
        // Ten minutes use up the 600-second countdown, which opens the time-out dialog without
        // Continue.
        QuizFixture.pass(app, Duration.ofMinutes(10));
        assertEquals("Time out", text(app, "txt_qare_u_sure"));
        assertFalse(QuizFixture.shown(app, R.id.b_continue));
        assertEquals("CHECK RESULT", text(app, "b_check_result"));
        app.tap("b_check_result");
        assertEquals(ResultActivity.class, app.activity().getClass());
        ArrayList<ResultDetail> results = new DatabaseHelper(context).getAllResults();
        assertEquals(1, results.size());
        // Nothing was answered, so the stored score is 0.0.
        assertEquals("0.0", results.get(0).getScore());
    }

    @Test
    public void attemptWhoseUploadFailsIsStoredUnsentForTheNextSync() throws Exception {
        QuizFixture.openQuiz(app, "101");
        app.choose("1/4");
        // With the server stopped, the upload fails and the attempt has to stay in the table as
        // unsent for quiz 1012 of course 101.
        server.server.stop();
        app.tap("b_finish_test");
        app.tap("b_check_result");
        DatabaseHelper db = new DatabaseHelper(context);
        for (int i = 0; i < 100 && db.getUnsentQuizzesByTermAndQuiz("101", "1012").isEmpty(); i++) app.waitFor(50);
        assertEquals(1, db.getUnsentQuizzesByTermAndQuiz("101", "1012").size());
    }

    @Test
    public void finishDialogKeptThroughARotationFinishesTheQuizOfTheNewScreen() throws Exception {
        QuizFixture.openQuiz(app, "101");
        app.tap("b_finish_test");
        // The driver's private stack is reached to recreate the top activity while the finish
        // dialog is still open.
        Deque<ActivityController<?>> screens = ReflectionHelpers.getField(app, "stack");
        screens.peek().recreate();
        Activity rotated = app.activity();
        ViewGroup numbers = (ViewGroup) rotated.findViewById(R.id.lyt_question_count);
        // Waits for the recreated screen to rebuild its number buttons before confirming.
        for (int i = 0; i < 200 && numbers.getChildCount() == 0; i++) app.waitFor(50);
        app.tap("b_check_result");
        // Confirming from the kept dialog finishes the new activity, not the old one, and opens
        // the result.
        assertTrue(rotated.isFinishing());
        assertEquals(ResultActivity.class, app.activity().getClass());
    }

    @Test
    public void aMatchQuestionOnlyScrolledIntoViewStaysUnanswered() throws Exception {
        QuizFixture.openQuiz(app, "101");
        app.tap("4");
        // Scrolling the match question into view without choosing anything leaves it unanswered.
        app.find("half");
        app.tap("b_finish_test");
        assertEquals("0/5", text(app, "txt_question_answered_count"));
    }

    @Test
    public void pagedMatchQuestionsShowOnlyTheirOwnRowsAndStayUnansweredWhenOnlyShown() throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("stubs/server/data/courses/201/questions.xml")), StandardCharsets.UTF_8);
        String match = xml.substring(xml.indexOf("<question id=\"20125\">"), xml.indexOf("<question id=\"20126\">"));
        String essay = xml.substring(xml.indexOf("<question id=\"20126\">"), xml.indexOf("</questions>"));
        // openQuiz gets the essay and a copy of the match question renamed to 20126 with Ribosome
        // in place of Nucleus. The asserts then show question 5 with the Ribosome rows and
        // question 4 with the Nucleus rows.
        QuizFixture.openQuiz(app, "201", essay, match.replace("20125", "20126").replace("Nucleus", "Ribosome"));
        ViewGroup rows = (ViewGroup) app.activity().findViewById(R.id.lyt_match_the_following_mathview);
        app.tap("4");
        app.tap("5");
        // Still three rows after moving between the two questions, so a page's rows replace the
        // previous ones instead of being added.
        assertEquals(3, rows.getChildCount());
        assertTrue(((AdvancedMathView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().contains("Ribosome"));
        app.tap("4");
        assertEquals(3, rows.getChildCount());
        assertTrue(((AdvancedMathView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().contains("Nucleus"));
        app.tap("b_finish_test");
        assertEquals("0/5", text(app, "txt_question_answered_count"));
    }

    @Test
    public void everyImageOfAQuestionPointsAtItsOwnStoredFile() {
        ArrayList<FileEntry> files = new ArrayList<FileEntry>();
        // Each entry is a file name, its item id and a content hash. c.png belongs to item 8, so
        // item 7's html cannot use it.
        String[][] entries = {{"a.png", "7", "aa11"}, {"b.png", "7", "bb22"}, {"c.png", "8", "cc33"}};
        for (String[] e : entries) {
            FileEntry file = new FileEntry();
            file.setFileName(e[0]);
            file.setItemId(e[1]);
            file.setContentHash(e[2]);
            files.add(file);
        }
        String html = "<p><img src=\"@@PLUGINFILE@@/a.png\"> and <img src=\"@@PLUGINFILE@@/b.png\"></p>";
        String stored = "<p><img src=\"/x/files/aa/aa11\"> and <img src=\"/x/files/bb/bb22\"></p>";
        // Traced: a.png of item 7 has hash aa11, so "@@PLUGINFILE@@/a.png" becomes
        // "/x/files/aa/aa11". The base "/x/activities" loses its last segment, and the first two
        // characters of the hash become a folder.
        assertEquals(stored, QuestionPaperAdapter.replaceImageSources("7", html, files, "/x/activities"));
        // The activity's fixImageLinks must give the same result; get() returns the activity
        // without running onCreate.
        assertEquals(stored, Robolectric.buildActivity(QuestionPaperActivity.class).get().fixImageLinks("7", html, files, "/x/activities"));
        // An inline image of a question with no stored files stays as it is.
        String inline = "<p>Half <img src=\"data:image/png;base64,iVBORw0KGgo=\"></p>";
        // Item 9 has no files, so its inline image html is returned unchanged.
        assertEquals(inline, QuestionPaperAdapter.replaceImageSources("9", inline, files, "/x/activities"));
    }

    @Test
    public void offlineAttemptIsStoredUnsentForTheNextSync() throws Exception {
        QuizFixture.openQuiz(app, "101");
        app.choose("1/4");
        // Dropping the active network before finishing makes the attempt be stored without trying
        // an upload.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.tap("b_finish_test");
        app.tap("b_check_result");
        app.waitFor(300);
        DatabaseHelper db = new DatabaseHelper(context);
        // One correct answer out of five scores 1.0.
        assertEquals("1.0", db.getAllResults().get(0).getScore());
        assertEquals(1, db.getUnsentQuizzesByTermAndQuiz("101", "1012").size());
        assertTrue(server.server.getResults().isEmpty());
    }
}
