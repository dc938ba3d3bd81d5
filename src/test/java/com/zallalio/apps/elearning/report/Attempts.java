/*
 * Writes finished quiz attempts and My Subjects rows straight into the app database so the Reports
 * screen has data to show, and opens that screen through the drawer. The ResultDetail setters are
 * reused for other meanings (quiz id in userId, course in lessonId, date in wrongCount, country in
 * timeTaken, and so on). A report test depends on this field mapping.
 */
package com.zallalio.apps.elearning.report;

import com.zallalio.apps.elearning.AppDriver;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.mysubject.SubjectItem;
import com.zallalio.apps.elearning.result.ResultDetail;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Finished attempts stored as the quiz screen stores them (DatabaseHelper.insertResults), and the way to the reports. */
public final class Attempts {
    /**
     * Counter shared by every store call, so each stored attempt gets the next number, starting at
     * 1.
     */
    private static int attemptId;

    private Attempts() {
    }

    /**
     * A fresh helper over the Robolectric application context on each call; all of them reach the
     * same database.
     */
    public static DatabaseHelper db() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** One attempt of quiz quizId of course courseId in Kenya, scored percent of 10 marks, with the quiz screen's field mapping. */
    public static void store(String quizId, String courseId, String section, String className, String subject,
                             String courseName, String quizName, float percent) {
        ResultDetail r = new ResultDetail();
        r.setUserId(quizId);
        r.setLessonId(courseId);
        r.setTitle("Finished");
        // The pre-increment makes the first attempt 1, not 0.
        r.setAttempt(++attemptId);
        r.setAnswer("10");
        // Remark holds the time taken.
        r.setRemark("02:30");
        // wrongCount holds the date and time of the attempt, which the report grid shows in its
        // time column.
        r.setWrongCount("15/12/2025 10:00");
        r.setGrade("");
        // Out of 10 marks, so 40 percent gives round(4.0) = 4 and 75 percent gives round(7.5) = 8.
        // The grid then shows "4/10".
        r.setScore(String.valueOf(Math.round(percent / 10)));
        r.setTotal("10");
        // correctCount holds the percentage text, for example "40.0%" for 40f, and the grid shows
        // it as "40.00".
        r.setCorrectCount(String.valueOf(percent) + "%");
        // timeTaken holds the country.
        r.setTimeTaken("Kenya");
        r.setStatus(section);
        r.setComment(className);
        r.setRank(subject);
        r.setDate(courseName);
        r.setPeriod(quizName);
        db().insertResults(new ArrayList<>(Arrays.asList(r)));
    }

    /** A My Subjects row naming one quiz of a course (what getQuizNamesByCourse reads). */
    public static void quizOfCourse(String courseId, String quizId, String quizName) {
        SubjectItem s = new SubjectItem();
        s.setCode("1");
        s.setTitle("Kenya");
        // Level holds the course id, startDate the quiz id and endDate the quiz name.
        s.setLevel(courseId);
        s.setStartDate(quizId);
        s.setEndDate(quizName);
        db().insertSubjects(new ArrayList<>(Arrays.asList(s)));
    }

    /** Opens Reports from the drawer. */
    public static AppDriver openReports(AppDriver app) {
        return app.openDrawer().tap("cont_reports");
    }
}
