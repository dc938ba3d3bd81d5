/*
 * Checks that LessonParser reads lesson 1011's pages in file order. Each page keeps its id, title
 * and raw HTML, and every page is stamped with the lesson's name.
 */
package com.zallalio.apps.elearning.backup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** lesson.xml of the stand-in's course 101. */
@RunWith(RobolectricTestRunner.class)
public class LessonParserTest {

    @Test
    public void readsEveryPageWithItsIdTitleHtmlAndTheLessonName() throws Exception {
        ArrayList<Page> pages = new LessonParser().parse(BackupParserTest.course101("activities/lesson_1011/lesson.xml"));

        assertEquals(3, pages.size());
        assertEquals("1101", pages.get(0).getPageId());
        assertEquals("Parts of a whole", pages.get(0).getTitle());
        // The HTML comes back exactly as stored. The @@PLUGINFILE@@ marker and the percent-encoded
        // file name are not resolved or decoded here.
        assertEquals("<p>When we cut a whole into equal parts, each part is a fraction of the whole.</p>"
                + "<p><img src=\"@@PLUGINFILE@@/fraction%20bar.png\" alt=\"fraction bar\" width=\"48\" height=\"48\"></p>"
                + "<p>The bar above is one whole.</p>", pages.get(0).getContents());
        assertEquals("1102", pages.get(1).getPageId());
        assertEquals("Numerator and denominator", pages.get(1).getTitle());
        assertEquals("1103", pages.get(2).getPageId());
        assertEquals("Comparing fractions", pages.get(2).getTitle());
        for (Page page : pages) assertEquals("Lesson 1: What is a fraction?", page.getLessonName());
    }
}
