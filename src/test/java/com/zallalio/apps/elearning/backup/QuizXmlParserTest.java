/*
 * Checks that QuizXmlParser turns a quiz activity's XML into one QuestionData slot per question
 * instance, in file order. Each slot carries the question id, its mark, the time limit and the
 * quiz id in reused getters.
 */
package com.zallalio.apps.elearning.backup;

import static org.junit.Assert.assertEquals;

import com.zallalio.apps.elearning.questionpaper.QuestionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.io.StringReader;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class QuizXmlParserTest {

    @Test
    public void readsTheStandInQuizSlotsInOrder() throws Exception {
        ArrayList<QuestionData> slots = new QuizXmlParser().parse(
                new FileReader("stubs/server/data/courses/101/activities/quiz_1012/quiz.xml"));
        // Slot i holds question 10121 + i and subject 10120 + i. Marks stay as seven-decimal
        // strings, including 0.0000000 for the first question.
        assertEquals(6, slots.size());
        String[] ids = {"10121", "10122", "10123", "10124", "10125", "10126"};
        String[] marks = {"0.0000000", "1.0000000", "1.0000000", "1.0000000", "3.0000000", "2.0000000"};
        for (int i = 0; i < slots.size(); i++) {
            assertEquals(ids[i], slots.get(i).getImageUrl());
            assertEquals(marks[i], slots.get(i).getScore());
            // The time limit and quiz id are the same on every slot because they come from the
            // quiz element, not from each slot.
            assertEquals("60", slots.get(i).getDuration());
            assertEquals("1012", slots.get(i).getQuestionText());
            assertEquals(String.valueOf(10120 + i), slots.get(i).getSubject());
        }
    }

    @Test
    public void readsOlderNamesAndANullTimeLimitAsNoLimit() throws Exception {
        // Uses the older element names question_instances and question_instance. A grade of 2.5
        // keeps its short form, and a $@NULL@$ time limit reads back as "0".
        ArrayList<QuestionData> slots = new QuizXmlParser().parse(new StringReader(
                "<activity><quiz id=\"7\"><timelimit>$@NULL@$</timelimit><question_instances>"
                        + "<question_instance id=\"70\"><question>71</question><grade>2.5</grade></question_instance>"
                        + "</question_instances></quiz></activity>"));
        assertEquals(1, slots.size());
        assertEquals("71", slots.get(0).getImageUrl());
        assertEquals("2.5", slots.get(0).getScore());
        assertEquals("0", slots.get(0).getDuration());
        assertEquals("7", slots.get(0).getQuestionText());
    }
}
