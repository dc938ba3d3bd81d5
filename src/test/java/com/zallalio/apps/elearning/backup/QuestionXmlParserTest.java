/*
 * Checks the two-stage quiz read: QuizXmlParser turns quiz.xml into one QuestionData slot per
 * question, then QuestionXmlParser fills questions from the course's questions.xml. The second
 * stage takes the first stage's list, so the parse helper must run them in that order. Question
 * fields land in reused QuestionData getters: the question id in getImageUrl, the question type in
 * getHint. Options and answer lists travel as JSON strings that ListJsonUtils decodes.
 */
package com.zallalio.apps.elearning.backup;

import static org.junit.Assert.assertEquals;

import com.zallalio.apps.elearning.questionpaper.OptionItem;
import com.zallalio.apps.elearning.questionpaper.QuestionData;
import com.zallalio.apps.elearning.utils.ListJsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuestionXmlParserTest {

    /**
     * Builds the slot list first, because QuestionXmlParser.parse takes it as its second argument.
     */
    private static ArrayList<QuestionData> parse(String course, String quiz) throws Exception {
        ArrayList<QuestionData> slots = new QuizXmlParser().parse(
                new FileReader("stubs/server/data/courses/" + course + "/activities/quiz_" + quiz + "/quiz.xml"));
        return new QuestionXmlParser().parse(new FileReader("stubs/server/data/courses/" + course + "/questions.xml"), slots);
    }

    /**
     * Looks a question up by the id held in getImageUrl. If no question matches, the test fails
     * and the message names the id.
     */
    private static QuestionData byId(ArrayList<QuestionData> questions, String id) {
        for (QuestionData q : questions) if (q.getImageUrl().equals(id)) return q;
        throw new AssertionError("no question " + id);
    }

    @Test
    public void readsEveryQuestionTypeOfTheStandInQuiz() throws Exception {
        ArrayList<QuestionData> questions = parse("101", "1012");
        // QuizXmlParserTest finds six slots in this quiz, yet eight questions come back, so the
        // result is not limited to one entry per slot.
        assertEquals(8, questions.size());
        for (QuestionData q : questions) {
            // Every question carries the course id 101 in getQuestionId and the same starting
            // values: status "-1", attempt count -1, position -1 and marked "0".
            assertEquals("101", q.getQuestionId());
            assertEquals("-1", q.getStatus());
            assertEquals(-1, q.getAttemptCount());
            assertEquals(-1, q.getPosition());
            assertEquals("0", q.getMarked());
        }
        assertEquals("description", byId(questions, "10121").getHint());
        // 10120 is the subject of the first slot in QuizXmlParserTest, whose question is 10121, so
        // slot data is merged into the matching question.
        assertEquals("10120", byId(questions, "10121").getSubject());

        QuestionData choice = byId(questions, "10122");
        assertEquals("multichoice", choice.getHint());
        assertEquals("Shaded part", choice.getTopic());
        // The slot's mark and the type value stay as the XML's seven-decimal strings.
        assertEquals("1.0000000", choice.getScore());
        assertEquals("0.3333333", choice.getType());
        assertEquals("101220", choice.getAnswerText());
        assertEquals(true, choice.getCorrectAnswer().contains("<img src=\"@@PLUGINFILE@@/pie.png\""));
        // getExplanation holds the options as JSON. Each OptionItem's label is the answer HTML and
        // its text the answer's grade: 1.0000000 for full marks, 0.0000000 for none.
        ArrayList<OptionItem> options = ListJsonUtils.fromQuestionItemJson(choice.getExplanation());
        assertEquals(4, options.size());
        assertEquals("<p>1/4</p>", options.get(0).getLabel());
        assertEquals("1.0000000", options.get(0).getText());
        assertEquals("0.0000000", options.get(1).getText());

        assertEquals("truefalse", byId(questions, "10123").getHint());
        assertEquals("True", ListJsonUtils.fromQuestionItemJson(byId(questions, "10123").getExplanation()).get(0).getLabel());

        QuestionData shortAnswer = byId(questions, "10124");
        assertEquals("shortanswer", shortAnswer.getHint());
        // A short answer's accepted text is stored in getSelectedOption as a plain string, not as
        // JSON.
        assertEquals("1/2", shortAnswer.getSelectedOption());

        QuestionData match = byId(questions, "10125");
        assertEquals("match", match.getHint());
        assertEquals(Arrays.asList("1/2", "1/4", "1/3"), ListJsonUtils.fromStringListJson(match.getSelectedOption()));
        // The stored string equals what toStringListJson writes for the same list, so comparing
        // the raw strings works.
        assertEquals(ListJsonUtils.toStringListJson(new ArrayList<>(Arrays.asList("1/2", "1/4", "1/3"))), match.getSelectedOption());
        ArrayList<OptionItem> rows = ListJsonUtils.fromQuestionItemJson(match.getExplanation());
        assertEquals(3, rows.size());
        assertEquals("<p>half</p>", rows.get(0).getLabel());

        // An essay's grader keywords become its one full-mark answer, in the form the result screen compares.
        QuestionData essay = byId(questions, "10126");
        // The essay type reads back capitalised, unlike the lowercase types above, so comparisons
        // must use that exact spelling.
        assertEquals("Essay", essay.getHint());
        // The keywords stay one comma-separated string, both here and as the option label; they
        // are not split.
        assertEquals("part,whole,equal", essay.getSelectedOption());
        ArrayList<OptionItem> keywords = ListJsonUtils.fromQuestionItemJson(essay.getExplanation());
        assertEquals(1, keywords.size());
        assertEquals("part,whole,equal", keywords.get(0).getLabel());
        assertEquals("1.0000000", keywords.get(0).getText());
    }

    @Test
    public void keepsRandomQuestionsAndMatchDistractorsAndDropsSubQuestions() throws Exception {
        // Hand-written XML for the edge cases in category 9. Question 90 is a random question, 91
        // is a multianswer parent with child 92, and match row 2 has a $@NULL@$ question text.
        String xml = "<question_categories><question_category id=\"9\"><questions>"
                + "<question id=\"90\"><parent>90</parent><questiontext>0</questiontext><qtype>random</qtype></question>"
                + "<question id=\"91\"><parent>0</parent><qtype>multianswer</qtype></question>"
                + "<question id=\"92\"><parent>91</parent><qtype>shortanswer</qtype></question>"
                + "<question id=\"93\"><parent>0</parent><qtype>match</qtype><plugin_qtype_match_question><matches>"
                + "<match id=\"1\"><questiontext>a</questiontext><answertext>x</answertext></match>"
                + "<match id=\"2\"><questiontext>$@NULL@$</questiontext><answertext>z</answertext></match>"
                + "<match id=\"3\"><questiontext>b</questiontext><answertext>y</answertext></match>"
                + "</matches></plugin_qtype_match_question></question>"
                + "</questions></question_category></question_categories>";
        // An empty slot list still yields questions, so slots only add data to results and do not
        // choose them.
        ArrayList<QuestionData> questions = new QuestionXmlParser().parse(new StringReader(xml), new ArrayList<QuestionData>());
        // Three results: 90, 91 and 93. Child 92 is dropped because its parent is 91, while 90,
        // whose parent is itself, is kept.
        assertEquals(3, questions.size());
        assertEquals("random", questions.get(0).getHint());
        // A random question takes the category id, 9, as its getQuestionId.
        assertEquals("9", questions.get(0).getQuestionId());
        assertEquals("91", questions.get(1).getImageUrl());
        // The answers list the real pairs first, in XML order (x, y), then the distractor z. Only
        // the two rows with question text become options.
        assertEquals(Arrays.asList("x", "y", "z"), ListJsonUtils.fromStringListJson(questions.get(2).getSelectedOption()));
        assertEquals(2, ListJsonUtils.fromQuestionItemJson(questions.get(2).getExplanation()).size());
    }
}
