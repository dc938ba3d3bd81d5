/*
 * Recreates on the Robolectric device what downloading and opening a course leaves behind, then
 * launches its quiz, so question-paper tests start on a loaded quiz. openQuiz copies the course
 * files under stubs/server/data into the courses folder and may rewrite its questions.xml. It then
 * sets the application's shared path and section list, stores one My Subjects row for user 1 and
 * starts QuestionPaperActivity. The other helpers advance the looper clock and read what the
 * screen shows.
 */
package com.zallalio.apps.elearning.questionpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zallalio.apps.elearning.AppDriver;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.backup.FileListParser;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.download.FileUtils;
import com.zallalio.apps.elearning.mysubject.SubjectItem;
import com.zallalio.apps.elearning.utils.AppPreferences;
import com.zallalio.apps.elearning.utils.eLearningApplication;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Leaves a stand-in course on the device as downloading and opening it in the reading screen do
 * (course folder, the shared activities path, files.xml entries, the My Subjects row of the signed-in
 * student), then opens its quiz as QuizDetailsFragment's ATTEMPT QUIZ does.
 */
public class QuizFixture {

    /** 101 Mathematics Term 1 (Primary: list mode, quiz 1012) or 201 Biology Term 1 (Secondary: paged mode, quiz 2012). */
    public static SubjectItem openQuiz(AppDriver app, String courseId) throws Exception {
        // With no edits, the course's questions.xml is used exactly as copied.
        return openQuiz(app, courseId, new String[0]);
    }

    /** The same, with the course's questions.xml changed on the device first: each pair of texts is a from and a to. */
    public static SubjectItem openQuiz(AppDriver app, String courseId, String... edits) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        boolean primary = courseId.equals("101");
        // The parent of the ".eLearning/dummy" directory is the folder courses live in, so the
        // course lands there under its own id, where ReadActivityTest's extracted() also puts
        // course 101.
        File course = new File(FileUtils.getDirectory(context, ".eLearning/dummy").getParent(), courseId);
        copy(new File("stubs/server/data/courses/" + courseId), course);
        if (edits.length > 0) {
            String xml = new String(Files.readAllBytes(new File(course, "questions.xml").toPath()), StandardCharsets.UTF_8);
            // Edits run in order on the whole text, and String.replace changes every occurrence,
            // so a later pair sees the results of earlier ones; an odd count of texts throws
            // ArrayIndexOutOfBoundsException at edits[i + 1].
            for (int i = 0; i < edits.length; i += 2) xml = xml.replace(edits[i], edits[i + 1]);
            Files.write(new File(course, "questions.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
        }
        String activities = course.getPath() + "/activities";
        eLearningApplication.setSharedString(activities);
        ((eLearningApplication) context).setSectionList(new FileListParser().parse(new FileReader(new File(course, "files.xml"))));
        AppPreferences.setUserId(context, "1");

        SubjectItem subject = new SubjectItem();
        subject.setCode("1");
        subject.setTitle("Kenya");
        subject.setTeacher(primary ? "15" : "16");
        subject.setSchool(primary ? "Primary" : "Secondary");
        subject.setGrade(primary ? "7" : "12");
        subject.setCategory(primary ? "Standard Four" : "Form 1");
        subject.setImageUrl(primary ? "Mathematics" : "Biology");
        subject.setLevel(courseId);
        subject.setStatus("Term 1");
        // The quiz id goes in the start-date field because the intent below builds its folder from
        // getStartDate, giving activities/quiz_1012 for course 101 and activities/quiz_2012
        // otherwise.
        subject.setStartDate(primary ? "1012" : "2012");
        subject.setEndDate(primary ? "Quiz 1: Fractions" : "Quiz 1: Cells");
        subject.setScore("1704067200");
        subject.setRemark("1");
        subject.setRating("0");
        subject.setSortOrder("1");
        subject.setExtra(activities);
        ArrayList<SubjectItem> subjects = new ArrayList<SubjectItem>();
        subjects.add(subject);
        new DatabaseHelper(context).insertSubjects(subjects);

        Intent intent = new Intent(context, QuestionPaperActivity.class);
        intent.putExtra("FolderName", "activities/quiz_" + subject.getStartDate());
        intent.putExtra("MySubjectobj", subject);
        app.launch(intent);
        ViewGroup numbers = (ViewGroup) app.activity().findViewById(R.id.lyt_question_count);
        // Waits for the question number buttons to appear, for at most 200 rounds; it returns
        // without failing if they never do, so a failure shows up in the caller's own checks.
        for (int i = 0; i < 200 && numbers.getChildCount() == 0; i++) app.waitFor(50);
        return subject;
    }

    /** Lets the app's clock run, as the countdown sees it. */
    static void pass(AppDriver app, Duration time) {
        // idleFor moves Robolectric's main looper clock forward by the given time and runs every
        // task due within it, so the countdown's posted ticks fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        app.settle();
    }

    /** The colour a number button shows. */
    static int colour(Button button) {
        // Throws ClassCastException when the background is not a plain ColorDrawable.
        return ((ColorDrawable) button.getBackground()).getColor();
    }

    static int resColour(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    /**
     * Returns false when the view is absent from the current activity; isShown also needs every
     * ancestor to be visible.
     */
    static boolean shown(AppDriver app, int id) {
        View v = app.activity().findViewById(id);
        return v != null && v.isShown();
    }

    /**
     * Walks directories depth first, creating each target folder before copying its children into
     * it.
     */
    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File f : from.listFiles()) copy(f, new File(to, f.getName()));
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
