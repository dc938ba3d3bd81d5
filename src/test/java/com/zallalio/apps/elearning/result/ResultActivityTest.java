/*
 * Runs quizzes 1012 (course 101, list mode) and 2012 (course 201, HTML mode) to their result
 * screen and checks what it shows. This covers the title, counts, marks, score, time and date,
 * each number button's mark, the list rows or the built HTML review page, and jumping to a
 * question. Several tests finish a quiz, then edit the stored question rows with change or add a
 * file with storedFile. They relaunch the same result intent so the screen is rebuilt from the
 * edited data. Other tests check the ways back to the course's Read screen, reviewing an older
 * attempt, and the stored attempt summary.
 */
package com.zallalio.apps.elearning.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.apps.elearning.AppDriver;
import com.zallalio.apps.elearning.HomeSteps;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.StandInServerRule;
import com.zallalio.apps.elearning.backup.FileEntry;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.mysubject.SubjectItem;
import com.zallalio.apps.elearning.readdetails.ReadActivity;
import com.zallalio.apps.elearning.utils.AdvancedMathView;
import com.zallalio.apps.elearning.utils.eLearningApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The result screen, opened by the quiz's finishQuiz on courses 101 (Primary: list) and 201 (Secondary: HTML). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResultActivityTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final AppDriver app = new AppDriver();
    /**
     * The application context, used for the database, the assets and the application's section
     * list.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private String text(int id) {
        return ((TextView) app.activity().findViewById(id)).getText().toString().trim();
    }

    /** Quiz 1012: right choice (1 of 1), wrong true/false, no short answer, one match row of three (1 of 3), two keywords of three (1.33 of 2). */
    private void answerFractionsPartly() {
        // Answers question 1; tapping a number then moves to the next question to answer.
        app.choose("1/4");
        app.tap("2");
        app.choose("False");
        app.tap("4");
        // Only half→1/2 matches the correct pairing (half 1/2, quarter 1/4, third 1/3), so one row
        // of three is right.
        app.select("half", "1/2");
        app.select("quarter", "1/3");
        app.select("third", "1/4");
        app.tap("5");
        // Holds two of the three essay keywords, part and whole.
        app.type("Type your answer", "a part of the whole");
    }

    @Test
    public void aFinishedQuizOpensItsResultWithTitleCountsMarksScoreTimeAndDate() throws Exception {
        QuizSteps.openQuiz(app, "101");
        // The date shown when the quiz starts is read now, to compare with the result screen's
        // date.
        String started = ((TextView) app.find("text_time_date")).getText().toString();
        answerFractionsPartly();
        QuizSteps.finish(app);

        assertEquals(ResultActivity.class, app.activity().getClass());
        ResultDetail stored = new DatabaseHelper(context).getResultsByQuizAndTerm("1012", "101").get(0);
        assertEquals("1", app.activity().getIntent().getStringExtra("ATTEMPT_ID"));
        assertEquals("Term 1: Quiz 1: Fractions", text(R.id.label_main_result));
        // The correct questions are 1 and the essay. The essay, with two of three keywords, counts
        // as correct, and the match's one row of three does not.
        assertEquals("CORRECT ANSWERS 2/5", text(R.id.text_correct_answers_result));
        // Worked marks: choice 1 + match 1 of 3 marks + essay 2/3 × 2 = 1.33, which gives 3.33.
        assertEquals("MARKS 3.33", text(R.id.text_marks_result));
        assertEquals("3.33", stored.getScore());
        // 3.33 of the quiz's 8 marks (1+1+1+3+2) is 41.625, shown as 41.63%.
        assertEquals("SCORE 41.63%", text(R.id.text_grade_result));
        // The shown time comes from the stored remark, so both have to agree.
        assertEquals("Time taken : " + stored.getRemark() + " Mins", text(R.id.text_time_result));
        assertEquals(started, text(R.id.text_time_date_result));
    }

    @Test
    public void listModeMarksEachNumberShowsEachAnswerAndJumpsToItsRow() throws Exception {
        QuizSteps.openQuiz(app, "101");
        answerFractionsPartly();
        // Flags question 3, which stays unanswered, for review so its button gets the review
        // border.
        QuizSteps.inRow(app, 3, R.id.txt_mark_for_review).performClick();
        QuizSteps.finish(app);

        // The essay's partial keyword credit shows as peach, apart from the green of a full answer
        // and the borders of wrong ones.
        assertEquals("i:white 1:green 2:wrong_ans_border 3:wrong_ans_review_border 4:wrong_ans_border 5:peach", QuizSteps.marks());
        assertTrue(app.find("questions_list_view_result").isShown());
        assertFalse(app.activity().findViewById(R.id.webview).isShown());

        Spanned question = (Spanned) ((TextView) app.find("txt_question_result#2")).getText();
        // The question's image span points at its stored file, a path made of the course's files
        // folder, the hash's first two characters and the full hash.
        assertTrue(question.getSpans(0, question.length(), ImageSpan.class)[0].getSource()
                .endsWith("/.eLearning/101/files/1f/1ff8e56ec73731d359db225cc11548c0b81793a4"));
        app.tap("2");
        ListView list = (ListView) app.find("questions_list_view_result");
        // Tapping a number scrolls the result list so that question's row is first; row 2 is at
        // position 2 because position 0 holds the "i" entry.
        assertEquals(2, list.getFirstVisiblePosition());
        app.find("1/2 is bigger than 1/4.");
        app.find("The correct answer is: True");
        app.tap("4");
        assertEquals(4, list.getFirstVisiblePosition());
        app.find("Q.No : 4");
        app.find("1/3");
        // The correct match answer is listed as name then option with a ';' after each pair, and
        // the parts are separated by blank lines in the screen dump.
        assertTrue(app.screen(), app.screen().contains("The correct answer is: half\n\n- 1/2;\n\nquarter\n\n- 1/4;\n\nthird\n\n- 1/3;"));
    }

    @Test
    public void htmlModeBuildsTheReviewPageFromItsAssetsAndJumpsToEachQuestion() throws Exception {
        QuizSteps.openQuiz(app, "201");
        // In HTML mode questions are shown one at a time, so btn_next moves through them in order.
        app.tap("btn_next");
        app.choose("Nucleus");
        app.tap("btn_next");
        app.choose("True");
        app.tap("btn_next");
        // The short answer is typed in an editor dialog and confirmed with dialogButtonOK.
        app.tap("et_shortanswer_mathview");
        app.type("editor", "chloroplast");
        app.tap("dialogButtonOK");
        app.tap("btn_next");
        app.select("Nucleus", "controls the cell");
        app.select("Spinner#2", "makes food");
        app.select("Spinner#3", "controls what enters and leaves");
        QuizSteps.finish(app);

        // The match has one of three rows right and the essay is unanswered, so both show the
        // wrong border.
        assertEquals("i:white 1:green 2:wrong_ans_border 3:green 4:wrong_ans_border 5:wrong_ans_border", QuizSteps.marks());
        AdvancedMathView page = (AdvancedMathView) app.find("webview");
        assertFalse(app.activity().findViewById(R.id.questions_list_view_result).isShown());
        // The review page is shown with a 160% text zoom.
        assertEquals(160, page.getSettings().getTextZoom());
        // Splitting on the block opener gives a leading piece and then one piece per block, so 7
        // pieces means blocks 0 (Information) to 5, and blocks[k] holds block id k-1.
        String[] blocks = page.getText().split("<div id='");
        assertEquals(7, blocks.length);
        assertTrue(blocks[1], blocks[1].startsWith("0'>") && blocks[1].contains("Information"));
        // The chosen right option gets the tick image and the green colour #82A700.
        assertTrue(blocks[2], blocks[2].contains("correct_tick.png\" class=\"check-box-image\">\n</div>\n<p class=\"check-content\">\n<font color='#82A700'>A. <p>Nucleus</p>"));
        assertTrue(blocks[3], blocks[3].contains("wrong_match.png\" class=\"check-box-image\">\n</div>\n<p class=\"check-content\">\n<font color='#ff0000'>True</font>"));
        // A wrong true/false gets the cross image, its answer in red, and then the correct answer.
        assertTrue(blocks[3], blocks[3].contains("The correct answer is:</p>\n                        <p class=\"result\">False</p>"));
        assertTrue(blocks[4], blocks[4].contains("correct_tick.png\" class=\"correction\">\n                        <p class=\"solution\">chloroplast</p>"));
        // Each match row shows the learner's choice after a tick or cross image. The
        // correct-answer line only lists the rows the learner got wrong.
        assertTrue(blocks[5], blocks[5].contains("<p>Cell membrane</p></p><img src=\"file:///android_asset/resultpageview/wrong_match.png\" class=\"ans\">\n<center><p class=\"dropdowns\"><font color='#000000'>makes food</font>"));
        assertTrue(blocks[5], blocks[5].contains("The correct answer is:<p>Nucleus</p> - controls the cell;<p>Cell membrane</p> - controls what enters and leaves;"));
        assertTrue(blocks[6], blocks[6].startsWith("5'>") && blocks[6].contains("wrong_match.png\" class=\"correction\">"));
        // Every style sheet and image the page names is in the app's assets.
        Matcher asset = Pattern.compile("file:///android_asset/([\\w/.]+)").matcher(page.getText());
        Set<String> named = new TreeSet<String>();
        while (asset.find()) {
            // open throws if the asset is missing, which fails the test; only names that opened
            // are collected.
            try (InputStream in = context.getAssets().open(asset.group(1))) {
                named.add(asset.group(1));
            }
        }
        // A TreeSet keeps the names distinct and sorted, so the expected list is fixed whatever
        // order the page names them in.
        assertEquals("[resultpageview/correct_tick.png, resultpageview/media.css, resultpageview/reset.css, "
                + "resultpageview/styles.css, resultpageview/wrong_match.png]", named.toString());

        app.tap("4");
        // Tapping a number asks the page to scroll by loading a javascript: URL with that block's
        // id; "i" maps to block 0.
        assertEquals("javascript:scrollToElement('4')", shadowOf(page).getLastLoadedUrl());
        app.tap("i");
        assertEquals("javascript:scrollToElement('0')", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void htmlModeLeavesTheAnswerBoxesOfAnUnansweredMatchEmpty() throws Exception {
        QuizSteps.openQuiz(app, "201");
        QuizSteps.finish(app);

        // Block index 5 holds the match, block id 4, which was left unanswered.
        String match = ((AdvancedMathView) app.find("webview")).getText().split("<div id='")[5];
        // An unanswered row must render as an empty answer box, not as the text null.
        assertFalse(match, match.contains("null"));
        assertTrue(match, match.contains("<p class=\"dropdowns\"><font color='#000000'></font>"));
    }

    /** Changes the finished attempt's stored rows of one question type (the values bind the SET's ?s). */
    private void change(String type, String set, Object... values) {
        // Makes the argument list one longer and puts the type last, so it binds the WHERE Type =
        // ? after the SET placeholders.
        Object[] args = Arrays.copyOf(values, values.length + 1);
        args[values.length] = type;
        // Changes every stored row of that type in the table, not only one attempt's row.
        new DatabaseHelper(context).getWritableDatabase().execSQL("UPDATE TABLE_QUIZ_ARRAY SET " + set + " WHERE Type = ?", args);
    }

    /** A file of the course stored for the question item itemId. */
    private void storedFile(String name, String itemId, String hash) {
        FileEntry file = new FileEntry();
        file.setFileName(name);
        file.setItemId(itemId);
        // Adding to the application's section list makes the file visible to the result screen's
        // image lookup when it is next built.
        file.setContentHash(hash);
        ((eLearningApplication) context).getSectionList().add(file);
    }

    @Test
    public void listModePointsEveryImageAtItsOwnFileAndNamesNoOptionWhenNoneIsFullMark() throws Exception {
        QuizSteps.openQuiz(app, "101");
        app.choose("1/2");
        QuizSteps.finish(app);
        storedFile("fraction bar.png", "10122", "36a2017a1e42f68b9167e06364416f4bee5d26c1");
        // Every option's full-mark fraction becomes 0.5 and the correct index becomes -1, so no
        // option is right. The new title names two images that belong to different stored files.
        change("multichoice", "QuestionTitle = ?, AnswerArray = replace(AnswerArray, '1.0000000', '0.5000000'), CorrectAnsIndex = '-1'",
                "<p><img alt=\"pie\" src=\"@@PLUGINFILE@@/pie.png\"><img src=\"@@PLUGINFILE@@/fraction%20bar.png\"></p>");
        // Relaunching the same intent rebuilds the screen from the edited rows and the added file.
        app.launch(app.activity().getIntent());

        Spanned question = (Spanned) ((TextView) app.find("txt_question_result#2")).getText();
        ImageSpan[] images = question.getSpans(0, question.length(), ImageSpan.class);
        assertTrue(images[0].getSource(), images[0].getSource().endsWith("/.eLearning/101/files/1f/1ff8e56ec73731d359db225cc11548c0b81793a4"));
        assertTrue(images[1].getSource(), images[1].getSource().endsWith("/.eLearning/101/files/36/36a2017a1e42f68b9167e06364416f4bee5d26c1"));
        // With no full-mark option, question 1 is marked wrong even though an option was chosen.
        assertEquals("i:white 1:wrong_ans_border 2:wrong_ans_border 3:wrong_ans_border 4:wrong_ans_border 5:wrong_ans_border", QuizSteps.marks());
    }

    @Test
    public void htmlModeShowsEachQuestionOnceWithEachImageAtItsOwnFile() throws Exception {
        QuizSteps.openQuiz(app, "201");
        QuizSteps.finish(app);
        storedFile("cell.png", "20122", "b64c0ff0bbbc42bfa353d0fe473f1b872cac8789");
        change("multichoice", "QuestionTitle = ?", "<p><img src=\"@@PLUGINFILE@@/nucleus.png\"><img src=\"@@PLUGINFILE@@/cell.png\"></p>");
        // A true/false row with no title and an essay row retyped as gapfill are both left out of
        // the page.
        change("truefalse", "QuestionTitle = NULL");
        change("Essay", "Type = 'gapfill'");
        app.launch(app.activity().getIntent());

        String[] blocks = ((AdvancedMathView) app.find("webview")).getText().split("<div id='");
        StringBuilder ids = new StringBuilder();
        for (int i = 1; i < blocks.length; i++) ids.append(blocks[i], 0, blocks[i].indexOf('\'')).append(' ');
        // Block ids 2 and 5 are missing while the others keep their ids, so jumping to a number
        // still scrolls to its question.
        assertEquals("0 1 3 4 ", ids.toString());
        // Block index 2 is the multichoice question. Each of its two images resolves to its own
        // file, one already stored with the course and one added by storedFile.
        assertTrue(blocks[2], blocks[2].contains("/.eLearning/201/files/8b/8b2f4c9bcefe3c19a49496284d7e7b1e7b262c1e\">")
                && blocks[2].contains("/.eLearning/201/files/b6/b64c0ff0bbbc42bfa353d0fe473f1b872cac8789\">"));
    }

    @Test
    public void htmlModeCountsASuperscriptAnswerAndCapitalisedOrSpacedKeywordsAsThePageShowsThem() throws Exception {
        QuizSteps.openQuiz(app, "201");
        QuizSteps.finish(app);
        String answer = "SelectedAns = ?, CorrectAns = ?, AnswerArray = replace(AnswerArray, ?, ?)";
        // The stored answer uses <sup>2</sup> while the correct answer and answer array use the
        // superscript character; the question must still be judged correct.
        change("shortanswer", answer, "x<sup>2</sup>", "x\u00b2", "chloroplast", "x\u00b2");
        // Keywords are stored capitalised and separated by comma and space. The answer holds two
        // of the three, which is meant to give partial credit.
        change("Essay", answer, "a cell wall and a vacuole", "Cell wall, Chloroplast, Vacuole", "cell wall,chloroplast,vacuole", "Cell wall, Chloroplast, Vacuole");
        app.launch(app.activity().getIntent());

        String[] blocks = ((AdvancedMathView) app.find("webview")).getText().split("<div id='");
        assertTrue(blocks[4], blocks[4].contains("correct_tick.png\" class=\"correction\">"));
        // Short answer (3) is green and the essay (5) is peach with two of three keywords.
        assertEquals("i:white 1:wrong_ans_border 2:wrong_ans_border 3:green 4:wrong_ans_border 5:peach", QuizSteps.marks());
        assertEquals("CORRECT ANSWERS 2/5", text(R.id.text_correct_answers_result));
        // Short answer 1 + essay 2/3 × 2 = 1.33, which gives 2.33.
        assertEquals("MARKS 2.33", text(R.id.text_marks_result));

        // All three keywords in another order: full credit.
        change("Essay", "SelectedAns = ?", "vacuole, chloroplast, cell wall");
        app.launch(app.activity().getIntent());
        blocks = ((AdvancedMathView) app.find("webview")).getText().split("<div id='");
        assertTrue(blocks[6], blocks[6].contains("correct_tick.png\" class=\"correction\">"));
        assertEquals("i:white 1:wrong_ans_border 2:wrong_ans_border 3:green 4:wrong_ans_border 5:green", QuizSteps.marks());
        // 1 + 2 = 3.0.
        assertEquals("MARKS 3.0", text(R.id.text_marks_result));
    }

    @Test
    public void backArrowRedoTestAndSystemBackOpenTheSameCoursesReadScreen() throws Exception {
        QuizSteps.openQuiz(app, "101");
        QuizSteps.finish(app);
        Intent result = app.activity().getIntent();
        // Tests each way out of the result screen in one run: the back arrow, redo test and the
        // system back key.
        for (String leave : new String[]{"btn_back_read_result", "b_redo_test_result", "back"}) {
            // An earlier pass has left the Read screen showing, so the stored result intent is
            // relaunched first.
            if (!(app.activity() instanceof ResultActivity)) app.launch(result);
            ResultActivity shown = (ResultActivity) app.activity();
            if (leave.equals("back")) app.back();
            else app.tap(leave);
            // The result screen must finish and not stay on the back stack.
            assertTrue(leave, shown.isFinishing());
            assertEquals(leave, ReadActivity.class, app.activity().getClass());
            // The Read screen gets the same course (level 101) in its MySubjectobj extra.
            assertEquals(leave, "101", ((SubjectItem) app.activity().getIntent().getSerializableExtra("MySubjectobj")).getLevel());
            HomeSteps.waitUntilShown(app, "txt_attempt_test"); // the course has loaded
        }
    }

    @Test
    public void reviewOnAnOlderAttemptShowsThatAttempt() throws Exception {
        QuizSteps.openQuiz(app, "101");
        app.choose("1/4");
        QuizSteps.finish(app);
        // Redo test goes to the course's Read screen, where txt_attempt_test starts a second
        // attempt.
        app.tap("b_redo_test_result");
        HomeSteps.waitUntilShown(app, "txt_attempt_test"); // the course has loaded
        app.tap("txt_attempt_test");
        QuizSteps.waitForQuestions(app);
        app.choose("1/4");
        app.tap("2");
        app.choose("True");
        QuizSteps.finish(app);
        // The second attempt has questions 1 and 2 right.
        assertEquals("CORRECT ANSWERS 2/5", text(R.id.text_correct_answers_result));
        app.tap("btn_back_read_result");
        // Waits up to 100 × 50 ms for the Read screen's list to hold both attempts before tapping
        // a review button.
        for (int i = 0; i < 100 && ((ListView) app.find("list_details")).getChildCount() < 2; i++) app.waitFor(50);

        app.tap("bnt_review#1");
        assertEquals(ResultActivity.class, app.activity().getClass());
        // Reviewing opens attempt 1 and shows its own counts and marks, not those of the latest
        // attempt.
        assertEquals("1", app.activity().getIntent().getStringExtra("ATTEMPT_ID"));
        assertEquals("CORRECT ANSWERS 1/5", text(R.id.text_correct_answers_result));
        assertEquals("MARKS 1.0", text(R.id.text_marks_result));
        assertEquals("i:white 1:green 2:wrong_ans_border 3:wrong_ans_border 4:wrong_ans_border 5:wrong_ans_border", QuizSteps.marks());
    }

    @Test
    public void theAttemptSummaryIsStoredAndReadBackWithItsSubject() throws Exception {
        QuizSteps.openQuiz(app, "101");
        app.choose("1/4");
        QuizSteps.finish(app);

        DatabaseHelper database = new DatabaseHelper(context);
        ResultDetail stored = database.getResultsByQuizAndTerm("1012", "101").get(0);
        assertEquals("Finished", stored.getTitle());
        assertEquals(1, stored.getAttempt());
        // One correct choice: 1 of 8 total marks, stored as "12.5%".
        assertEquals("1.0", stored.getScore());
        assertEquals("8.0", stored.getTotal());
        assertEquals("12.5%", stored.getCorrectCount());
        // wrongCount holds the result screen's date text.
        assertEquals(text(R.id.text_time_date_result), stored.getWrongCount());
        assertEquals("Mathematics", stored.getSubject());
        // The subject can also be found by class, Standard Four being course 101's class.
        assertEquals("Mathematics", database.getResultsByClass("Standard Four").get(0).getSubject());
    }
}
