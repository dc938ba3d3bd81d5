/*
 * Test steps shared by the result-screen tests. They open a course's quiz after marking it
 * downloaded, wait for its questions, and finish it so the result screen opens. They also reach a
 * question's row in list mode and describe how each result-screen number button is marked. mark
 * and marks read ResultActivity's static questionButtons, so they only mean something after finish
 * has opened the result screen.
 */
package com.zallalio.apps.elearning.result;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.apps.elearning.AppDriver;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.mysubject.SubjectItem;
import com.zallalio.apps.elearning.questionpaper.QuizFixture;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Leaves a stand-in course on the device, marked downloaded, opens its quiz (QuizFixture), and
 * finishes it as the learner does, so finishQuiz stores the attempt and opens the result screen.
 */
class QuizSteps {

    /** 101 Mathematics Term 1 (Primary: list mode, quiz 1012) or 201 Biology Term 1 (Secondary: HTML mode, quiz 2012). */
    static SubjectItem openQuiz(AppDriver app, String courseId) throws Exception {
        // The course is recorded as downloaded before opening, so the quiz loads from local data.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertDownloaded(courseId);
        SubjectItem subject = QuizFixture.openQuiz(app, courseId);
        waitForQuestions(app);
        return subject;
    }

    /** The quiz loads its questions in the background; its number buttons show when they are in. */
    static void waitForQuestions(AppDriver app) {
        ViewGroup numbers = (ViewGroup) app.activity().findViewById(R.id.lyt_question_count);
        // Polls at most 400 times at 50 ms, about 20 seconds, and returns as soon as any number
        // button exists. It returns without failing if none ever appears.
        for (int i = 0; i < 400 && numbers.getChildCount() == 0; i++) app.waitFor(50);
    }

    /** Finish test, then I'M DONE. CHECK RESULT: finishQuiz stores the attempt and opens its result. */
    static void finish(AppDriver app) {
        // This order is required: b_check_result only follows b_finish_test.
        app.tap("b_finish_test");
        app.tap("b_check_result");
    }

    /** The view id in the list row of the question numbered n (list mode), after jumping to it. */
    static View inRow(AppDriver app, int n, int id) {
        // Tapping the number first scrolls the list, so the row is laid out; a ListView only holds
        // views for visible rows.
        app.tap(String.valueOf(n));
        ListView list = (ListView) app.activity().findViewById(R.id.questions_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = (TextView) list.getChildAt(i).findViewById(R.id.txt_question_number);
            // Rows are matched by their shown "Q.No : n" text, not by position, because the
            // visible children start at the first visible row.
            if (number.getText().toString().equals("Q.No : " + n)) return list.getChildAt(i).findViewById(id);
        }
        // The failure carries a dump of the screen to show what was laid out instead.
        throw new AssertionError("no row for question " + n + ":\n" + app.screen());
    }

    /** How a number button on the result screen is marked: green, peach, white, or the drawable's name. */
    static String mark(Button button) {
        Context context = RuntimeEnvironment.getApplication();
        Drawable background = button.getBackground();
        // Plain colour backgrounds are compared with the app's colour resources. Any other colour
        // is reported as hex, so a mismatch shows its value.
        if (background instanceof ColorDrawable) {
            int colour = ((ColorDrawable) background).getColor();
            if (colour == context.getResources().getColor(R.color.color_green_medium)) return "green";
            if (colour == context.getResources().getColor(R.color.color_peech_medium)) return "peach";
            if (colour == context.getResources().getColor(R.color.white)) return "white";
            return "colour " + Integer.toHexString(colour);
        }
        // Other backgrounds are named by the drawable resource Robolectric recorded them as built
        // from, for example wrong_ans_border.
        return context.getResources().getResourceEntryName(shadowOf(background).getCreatedFromResId());
    }

    /** The marks of every number button on the result screen, in order. */
    static String marks() {
        StringBuilder out = new StringBuilder();
        // Gives "label:mark" pairs separated by single spaces, such as "i:white 1:green", with no
        // leading space.
        for (Button b : ResultActivity.questionButtons) out.append(out.length() == 0 ? "" : " ").append(b.getText()).append(':').append(mark(b));
        return out.toString();
    }
}
