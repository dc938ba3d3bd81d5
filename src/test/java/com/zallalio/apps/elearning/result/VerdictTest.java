/*
 * Answers quiz 1012 in list mode in chosen ways, finishes it, and reads the verdict from the
 * result screen. The verdict is each number button's mark, the count of correct answers and the
 * marks, with the score in two of the tests. Each test's expected values can be worked out from
 * the per-question marks in the class comment, which total 8.
 */
package com.zallalio.apps.elearning.result;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.zallalio.apps.elearning.AppDriver;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.StandInServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * How the result screen judges each stored answer of quiz 1012 (1 choice, 2 true/false, 3 short answer "1/2",
 * 4 match of three rows, 5 essay with the keywords part, whole, equal; marks 1, 1, 1, 3, 2): the number
 * button's mark, the count of correct answers and the marks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VerdictTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final AppDriver app = new AppDriver();

    private String text(int id) {
        return ((TextView) app.activity().findViewById(id)).getText().toString().trim();
    }

    /**
     * Sets the text of question 3's field directly, reached through its list row.
     */
    private void shortAnswer(String text) {
        ((EditText) QuizSteps.inRow(app, 3, R.id.et_shortanswer)).setText(text);
    }

    private void match(String half, String quarter, String third) {
        app.tap("4");
        app.select("half", half);
        app.select("quarter", quarter);
        app.select("third", third);
    }

    private void essay(String text) {
        app.tap("5");
        app.type("Type your answer", text);
    }

    @Test
    public void fullAnswersAreGreenAndEarnFullMarksWhateverTheKeywordsOrderAndCase() throws Exception {
        QuizSteps.openQuiz(app, "101");
        // Right choice 1 + short answer 1 + match 3 + essay 2; true/false is left unanswered.
        app.choose("1/4");                  // the correct option's index
        shortAnswer("1/2");
        match("1/2", "1/4", "1/3");
        // Keywords given in reverse order and capitalised still match all three.
        essay("Equal,Whole,Part");
        QuizSteps.finish(app);

        assertEquals("i:white 1:green 2:wrong_ans_border 3:green 4:green 5:green", QuizSteps.marks());
        // Every question but the unanswered true/false counts as correct.
        assertEquals("CORRECT ANSWERS 4/5", text(R.id.text_correct_answers_result));
        assertEquals("MARKS 7.0", text(R.id.text_marks_result));
        // 7 of 8 marks is 87.50%.
        assertEquals("SCORE 87.50%", text(R.id.text_grade_result));
    }

    @Test
    public void partialAnswersEarnTheirShareOneWrongKeywordIsNotFullAndAWrongShortAnswerNothing() throws Exception {
        QuizSteps.openQuiz(app, "101");
        app.choose("1/2");                  // another option's index: wrong
        shortAnswer("1/3");
        // One row right earns 1 of the match's 3 marks, but the match is still marked wrong and
        // not counted as correct.
        match("1/2", "1/3", "1/4");         // one row of three: 3 / 3 * 1
        // Number is not a keyword: 2/3 × 2 = 1.33 and a peach mark.
        essay("number,part,whole");         // two keywords of three: 2 / 3 * 2, counted as correct
        QuizSteps.finish(app);

        assertEquals("i:white 1:wrong_ans_border 2:wrong_ans_border 3:wrong_ans_border 4:wrong_ans_border 5:peach", QuizSteps.marks());
        assertEquals("CORRECT ANSWERS 1/5", text(R.id.text_correct_answers_result));
        // Match 1 + essay 1.33 = 2.33.
        assertEquals("MARKS 2.33", text(R.id.text_marks_result));
    }

    @Test
    public void wrongMatchEarnsNothingAndAnUnansweredFlaggedQuestionIsMarkedForReview() throws Exception {
        QuizSteps.openQuiz(app, "101");
        app.tap("2");
        // The correct answer is True, so False is wrong.
        app.choose("False");
        // Flagged and unanswered, so question 3 gets the review border rather than the plain wrong
        // one.
        QuizSteps.inRow(app, 3, R.id.txt_mark_for_review).performClick();
        // No row of the match is right, so it earns 0.
        match("1/3", "1/2", "1/4");
        QuizSteps.finish(app);

        assertEquals("i:white 1:wrong_ans_border 2:wrong_ans_border 3:wrong_ans_review_border 4:wrong_ans_border 5:wrong_ans_border",
                QuizSteps.marks());
        assertEquals("CORRECT ANSWERS 0/5", text(R.id.text_correct_answers_result));
        assertEquals("MARKS 0.0", text(R.id.text_marks_result));
        assertEquals("SCORE 0.00%", text(R.id.text_grade_result));
    }
}
