/*
 * Checks that BackupParser and FileListParser turn course 101's backup XML into ordered lists.
 * Both tests read the fixture through course101, which LessonParserTest also reuses.
 */
package com.zallalio.apps.elearning.backup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/** moodle_backup.xml and files.xml of the stand-in's course 101. */
@RunWith(RobolectricTestRunner.class)
public class BackupParserTest {

    /**
     * Reads the whole fixture into memory as UTF-8 and hands the parsers a Reader, never a path.
     * The path is relative, so it resolves against the directory the tests run from.
     */
    static StringReader course101(String file) throws Exception {
        return new StringReader(new String(Files.readAllBytes(Paths.get("stubs/server/data/courses/101", file)), StandardCharsets.UTF_8));
    }

    @Test
    public void readsTheActivitiesInOrderButNotTheSectionsOrCourse() throws Exception {
        ArrayList<Activity2> activities = new BackupParser().parse(course101("moodle_backup.xml"));

        // The count of four checks that only activities come back. They keep the file's order, so
        // the lesson comes before the quiz.
        assertEquals(4, activities.size());
        Activity2 lesson = activities.get(0);
        // In the fixture the directory pairs the module name with the id: lesson and 1011 give
        // activities/lesson_1011.
        assertEquals("1011", lesson.getModuleId());
        assertEquals("lesson", lesson.getModuleName());
        assertEquals("Lesson 1: What is a fraction?", lesson.getTitle());
        assertEquals("activities/lesson_1011", lesson.getDirectory());
        Activity2 quiz = activities.get(1);
        assertEquals("1012", quiz.getModuleId());
        assertEquals("quiz", quiz.getModuleName());
        assertEquals("Quiz 1: Fractions", quiz.getTitle());
        assertEquals("activities/quiz_1012", quiz.getDirectory());
    }

    @Test
    public void readsEachFileNameItemIdAndContentHash() throws Exception {
        ArrayList<FileEntry> files = new FileListParser().parse(course101("files.xml"));

        // The item ids here match ids seen elsewhere: 1101 is a lesson page id and 10122 a quiz
        // question id. The file name keeps its space, while the lesson HTML writes it as
        // fraction%20bar.png.
        assertEquals(2, files.size());
        assertEquals("fraction bar.png", files.get(0).getFileName());
        assertEquals("1101", files.get(0).getItemId());
        assertEquals("36a2017a1e42f68b9167e06364416f4bee5d26c1", files.get(0).getContentHash());
        assertEquals("pie.png", files.get(1).getFileName());
        assertEquals("10122", files.get(1).getItemId());
        assertEquals("1ff8e56ec73731d359db225cc11548c0b81793a4", files.get(1).getContentHash());
    }
}
