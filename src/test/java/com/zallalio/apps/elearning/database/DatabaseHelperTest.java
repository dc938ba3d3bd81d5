/*
 * Checks DatabaseHelper's subjects table and its separate downloaded and subscription-end records.
 * SubjectItem rows go in through insertSubjects or upsertSubjects. They come back through
 * getAllSubjects, through getSubjectsWhere, or as a cursor from getSubjectByCourseAndQuiz. A
 * course's download is recorded in two places: the path that markDownloaded sets on the subject
 * row, and the entry insertDownloaded writes. Only the latter drives isDownloaded.
 */
package com.zallalio.apps.elearning.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zallalio.apps.elearning.model.IdRange;
import com.zallalio.apps.elearning.mysubject.SubjectItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets its own helper.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void aSubjectRowReadsBackIntoTheSameFields() {
        SubjectItem in = item("101", "1012", "Mathematics", "2");
        in.setPackageName("monthly");
        in.setSectionId("15");
        in.setClassId("7");
        in.setSubscriptionStart("2024-01-01");
        in.setUserId("1");
        in.setUrl("http://host/course/101.zip");
        db.insertSubjects(list(in, item("201", "2012", "Biology", "0")));

        SubjectItem out = db.getAllSubjects().get(0);
        // Setter and getter names do not pair up. countryId reads back through getCode, quizId
        // through getStartDate and attempt through getRating. This string pins the whole mapping
        // in read order.
        assertEquals("1|Kenya|monthly|15|Primary|7|Standard Four|Mathematics|101|Term 1|1012|Quiz 1|1704067200|2024-01-01|2099-12-31|1|2|http://host/course/101.zip|0",
                String.join("|", out.getCode(), out.getTitle(), out.getDescription(), out.getTeacher(), out.getSchool(),
                        out.getGrade(), out.getCategory(), out.getImageUrl(), out.getLevel(), out.getStatus(), out.getStartDate(),
                        out.getEndDate(), out.getScore(), out.getRank(), out.getLastUpdated(), out.getRemark(), out.getRating(),
                        out.getIconUrl(), out.getSortOrder()));
        // getExtra stays null until markDownloaded stores the course's path.
        assertNull(out.getExtra());

        // getSubjectsWhere takes an SQL condition written against the table's column names.
        assertEquals("Biology", db.getSubjectsWhere("subject = 'Biology'").get(0).getImageUrl());
        Cursor c = db.getSubjectByCourseAndQuiz("101", "1012");
        // The cursor exposes the column names attempt and timecreated, and the caller must close
        // it.
        assertEquals("2|1704067200", c.getString(c.getColumnIndex("attempt")) + "|" + c.getString(c.getColumnIndex("timecreated")));
        c.close();
    }

    @Test
    public void upsertUpdatesTheCourseAndQuizRowKeepingItsDownloadAndAddsNewPairs() {
        db.insertSubjects(list(item("101", "1012", "Mathematics", "0")));
        db.markDownloaded("/files/.eLearning/101", "101");

        // Upsert matches on the course and quiz pair. 101/1012 takes the new attempt 2 but keeps
        // the sort order 1 and the path that markDownloaded set; 101/1013 is added with sort order
        // 0.
        db.upsertSubjects(list(item("101", "1012", "Mathematics", "2"), item("101", "1013", "Mathematics", "1")));

        ArrayList<SubjectItem> rows = db.getAllSubjects();
        assertEquals(2, rows.size());
        assertEquals("1012|2|1|/files/.eLearning/101", rows.get(0).getStartDate() + "|" + rows.get(0).getRating() + "|"
                + rows.get(0).getSortOrder() + "|" + rows.get(0).getExtra());
        assertEquals("1013|1|0", rows.get(1).getStartDate() + "|" + rows.get(1).getRating() + "|" + rows.get(1).getSortOrder());
    }

    @Test
    public void theCardsDownloadedMarkIsTheDownloadedTableNotTheSubjectRow() {
        db.insertSubjects(list(item("101", "1012", "Mathematics", "0")));
        db.markDownloaded("/files/.eLearning/101", "101");
        // markDownloaded alone leaves isDownloaded false. Only insertDownloaded's entry for that
        // course id makes it true.
        assertFalse(db.isDownloaded("101"));

        db.insertDownloaded("101");
        assertTrue(db.isDownloaded("101"));
        assertFalse(db.isDownloaded("201"));
    }

    @Test
    public void anUpgradeRebuildsTheSubjectsAndKeepsTheOtherTablesRows() {
        db.insertSubjects(list(item("101", "1012", "Mathematics", "0")));
        db.insertDownloaded("101");
        db.insertSubscriptionEnd(new IdRange("102", "1704067200"));

        // onUpgrade is called directly on the open database. Afterwards the subject rows are gone,
        // while the downloaded and subscription-end rows survive.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);

        assertEquals(0, db.getAllSubjects().size());
        assertTrue(db.isDownloaded("101"));
        assertTrue(db.isSubscriptionEnded("102", "1704067200"));
    }

    @Test
    public void rangesWithEqualValuesAreEqual() {
        IdRange range = new IdRange("102", "1704067200");
        // new String forces distinct instances, so equals must compare values, and the HashSet
        // lookup needs a matching hashCode.
        assertEquals(new IdRange(new String("102"), new String("1704067200")), range);
        assertTrue(new HashSet<>(Arrays.asList(range)).contains(new IdRange("102", "1704067200")));
        assertFalse(range.equals(new IdRange("102", "1706745600")));
    }

    private static ArrayList<SubjectItem> list(SubjectItem... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Fills every other field with fixed values, so rows differ only in course, quiz, subject and
     * attempt, the fields upsert and the cursor lookup key on.
     */
    private static SubjectItem item(String courseId, String quizId, String subject, String attempt) {
        SubjectItem s = new SubjectItem();
        s.setCountryId("1");
        s.setCountryName("Kenya");
        s.setSectionName("Primary");
        s.setClassName("Standard Four");
        s.setSubject(subject);
        s.setCourseId(courseId);
        s.setCourseName("Term 1");
        s.setQuizId(quizId);
        s.setQuizName("Quiz 1");
        s.setTimeCreated("1704067200");
        s.setSubscriptionEnd("2099-12-31");
        s.setAttempt(attempt);
        return s;
    }
}
