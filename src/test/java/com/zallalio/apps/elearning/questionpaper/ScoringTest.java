/*
 * Checks quiz 1012's partial-credit arithmetic by answering each question type partly or wholly
 * wrong through the screen, finishing, and reading the stored score. Each test opens the quiz
 * through QuizFixture and reads the single result row that its finish leaves.
 */
package com.zallalio.apps.elearning.questionpaper;

import static org.junit.Assert.assertEquals;

import com.zallalio.apps.elearning.AppDriver;
import com.zallalio.apps.elearning.StandInServerRule;
import com.zallalio.apps.elearning.database.DatabaseHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * finishQuiz's rules per type on quiz 1012 (marks: choice 1, true/false 1, short answer 1, match 3,
 * essay 2; the essay's keywords are part, whole, equal). Full marks for each type are in
 * QuestionPaperActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScoringTest {

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final AppDriver app = new AppDriver();

    /**
     * Taps finish and then the result check; the test has stored only one result, so the first row
     * holds this attempt's score.
     */
    private String finish() {
        app.tap("b_finish_test");
        app.tap("b_check_result");
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllResults().get(0).getScore();
    }

    @Test
    public void partialMatchAndKeywordAnswersEarnTheirShare() throws Exception {
        QuizFixture.openQuiz(app, "101", "part, whole, equal", "Part, Whole, Equal");  // keywords found whatever their case
        app.choose("1/2");                      // wrong choice: 0
        app.tap("2");
        app.choose("True");                     // right choice: 1
        app.tap("3");
        app.type("et_shortanswer", "1/3");      // wrong short answer: 0
        app.tap("4");
        app.select("half", "1/2");              // one row of three right: 3 / 3 * 1 = 1
        app.select("quarter", "1/3");
        app.select("third", "1/4");
        app.tap("5");
        app.type("Type your answer", "a part of the whole");  // two keywords of three: 2 / 3 * 2
        // Total: 0 + 1 + 0 + 1 + 2/3 × 2 = 3.333…, stored as "3.33".
        assertEquals("3.33", finish());
    }

    @Test
    public void wrongMatchAndWrongAnswersEarnNothing() throws Exception {
        QuizFixture.openQuiz(app, "101");
        app.choose("1/4");                      // right choice: 1
        app.tap("2");
        app.choose("False");                    // wrong choice: 0
        // Tapping 4 straight after 2 skips question 3, so its short answer stays blank and earns
        // 0.
        app.tap("4");
        app.select("half", "1/3");              // no row right: 0
        app.select("quarter", "1/2");
        app.select("third", "1/4");
        app.tap("5");
        app.type("Type your answer", "a number");  // no keyword: 0
        // Only the first choice earns its mark, so the total is 1, stored as "1.0".
        assertEquals("1.0", finish());
    }
}
