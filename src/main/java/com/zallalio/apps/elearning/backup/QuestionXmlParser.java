/*
 * Walks questions.xml with a pull parser, keeping a stack of open tag names and the text gathered
 * since the last tag boundary. Category, question and answer start tags reset their state. End
 * tags send the text, by their parent tag, into the open question, the current answer or match, or
 * the option lists. The question's end tag turns the options into JSON, picks selectedOption by
 * qtype, takes subject from the quizDefinitions entry with the same imageUrl, and keeps only
 * questions without another parent.
 */
package com.zallalio.apps.elearning.backup;

import android.text.Html;

import com.google.gson.Gson;
import com.zallalio.apps.elearning.questionpaper.OptionItem;
import com.zallalio.apps.elearning.questionpaper.QuestionData;
import com.zallalio.apps.elearning.utils.ListJsonUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.Reader;
import java.util.ArrayList;

/**
 * Reads the course backup's questions.xml into one QuestionData per question:
 * imageUrl = question id, correctAnswer = question text HTML, explanation = JSON list of
 * OptionItem {text = fraction, label = answer HTML} (for match: label = each sub-question),
 * score = default mark, type = penalty, hint = qtype ("essay" as "Essay"), topic = name,
 * questionId = category id, note = general feedback, answerText = id of the answer with fraction
 * 1.0000000, subject = the quiz's question instance id. selectedOption = for match the JSON list of
 * the answers (sub-question rows in order, then the extra answers), for short answers the answer
 * with fraction 1.0000000, for an essay the keywords of its grader information (also its one
 * option, with fraction 1.0000000). Option labels are trimmed. Answer state (status, attemptCount, position, marked) keeps its
 * defaults. A "random" question keeps its category id in questionId, from which the quiz draws.
 */
public class QuestionXmlParser {

	/**
	 * A tag whose trimmed text equals this marker is read as empty.
	 */
	private static final String NULL_MARK = "$@NULL@$";
	/**
	 * Compared as an exact string, so a fraction written as "1" or "1.0" does not count as full
	 * marks.
	 */
	private static final String FULL_MARK = "1.0000000";

	public ArrayList<QuestionData> parse(Reader reader, ArrayList<QuestionData> quizDefinitions) throws Exception {
		ArrayList<QuestionData> questions = new ArrayList<QuestionData>();
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(reader);
		// Stack of open tag names; at an end tag the entry before the last one is that tag's
		// parent.
		ArrayList<String> path = new ArrayList<String>();
		// Cleared at every start and end tag, so at a leaf's end tag it holds exactly that leaf's
		// text.
		StringBuilder text = new StringBuilder();
		String categoryId = "";
		QuestionData question = null;
		// A parentId of "0" marks a question as top level. rightAnswer stays "-1" when no answer
		// reaches full marks.
		String parentId = "0", rightAnswer = "-1";
		ArrayList<OptionItem> options = new ArrayList<OptionItem>();
		ArrayList<String> matchAnswers = new ArrayList<String>();
		ArrayList<String> extraAnswers = new ArrayList<String>();
		String answerId = "", answerText = "", fraction = "", subQuestion = "";

		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// Read before the push, so this is the tag that encloses the new one.
				String parent = path.size() > 0 ? path.get(path.size() - 1) : "";
				path.add(name);
				text.setLength(0);
				if (name.equals("question_category")) {
					// Each question takes the id of the latest category opened before it.
					categoryId = attribute(parser, "id");
				} else if (name.equals("question") && parent.equals("questions")) {
					question = new QuestionData();
					question.setImageUrl(attribute(parser, "id"));
					question.setQuestionId(categoryId);
					parentId = "0";
					rightAnswer = "-1";
					// Fresh lists for each question, so answers from the previous question never
					// carry over.
					options = new ArrayList<OptionItem>();
					matchAnswers = new ArrayList<String>();
					extraAnswers = new ArrayList<String>();
				} else if (question != null && (name.equals("answer") || name.equals("match"))) {
					// Answer and match both start a record. Clearing the fields leaves a missing
					// child empty instead of holding the previous record's value.
					answerId = attribute(parser, "id");
					answerText = "";
					fraction = "";
					subQuestion = "";
				}
			} else if (event == XmlPullParser.TEXT) {
				// Text can arrive in several events, so the pieces are appended.
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				String name = parser.getName();
				// The closing tag is still on the stack, so the entry before it is its parent.
				String parent = path.size() > 1 ? path.get(path.size() - 2) : "";
				String value = text.toString();
				if (value.trim().equals(NULL_MARK)) {
					value = "";
				}
				if (question != null) {
					if (parent.equals("question")) {
						if (name.equals("name")) {
							question.setTopic(value.trim());
						} else if (name.equals("questiontext")) {
							// Question text and feedback keep their HTML and whitespace; name,
							// mark, penalty and qtype are trimmed.
							question.setCorrectAnswer(value);
						} else if (name.equals("generalfeedback")) {
							question.setNote(value);
						} else if (name.equals("defaultmark") || name.equals("defaultgrade")) {
							question.setScore(value.trim());
						} else if (name.equals("penalty")) {
							question.setType(value.trim());
						} else if (name.equals("qtype")) {
							// Stored as "Essay" so that the step at the question's end tag
							// recognises it by that spelling.
							question.setHint(value.trim().equals("essay") ? "Essay" : value.trim());
						} else if (name.equals("parent")) {
							parentId = value.trim();
						}
					} else if (parent.equals("answer") || parent.equals("match")) {
						if (name.equals("answertext")) {
							// These only fill the pending record, which is stored when the
							// record's own end tag arrives.
							answerText = value;
						} else if (name.equals("fraction")) {
							fraction = value.trim();
						} else if (name.equals("questiontext")) {
							// The questiontext of a match is its sub-question.
							subQuestion = value;
						}
					} else if (name.equals("graderinfo") && parent.equals("essay")) {
						// An essay's grader information lists its keywords ("part, whole, equal").
						// It becomes the essay's one full-mark answer, as plain text in the form the
						// result screen compares answers in ("part,whole,equal").
						String keywords = Html.fromHtml(value).toString().trim().replace(", ", ",");
						// Empty grader information adds no option and leaves rightAnswer at "-1".
						if (keywords.length() > 0) {
							OptionItem option = new OptionItem();
							option.setText(FULL_MARK);
							option.setLabel(keywords);
							options.add(option);
							rightAnswer = keywords;
						}
					} else if (name.equals("answer") && parent.equals("answers")) {
						OptionItem option = new OptionItem();
						option.setText(fraction);
						option.setLabel(answerText.trim());
						options.add(option);
						// When several answers reach full marks, the last one sets answerText and
						// rightAnswer.
						if (fraction.equals(FULL_MARK)) {
							question.setAnswerText(answerId);
							rightAnswer = answerText.trim();
						}
					} else if (name.equals("match") && parent.equals("matches")) {
						// A match with no sub-question is an extra wrong answer.
						if (subQuestion.trim().length() > 0) {
							OptionItem option = new OptionItem();
							// The label keeps its whitespace. Each answer's place in matchAnswers
							// matches its option's place in options.
							option.setLabel(subQuestion);
							options.add(option);
							matchAnswers.add(answerText.trim());
						} else {
							extraAnswers.add(answerText.trim());
						}
					} else if (name.equals("question") && parent.equals("questions")) {
						// Serialised only now, after every answer and match has been added.
						question.setExplanation(new Gson().toJson(options));
						if (question.getHint().equals("match")) {
							// Extra answers go after the matched ones, so the first n strings pair
							// with the n sub-question options. For example, 3 rows and 2 extras
							// give 5 strings.
							matchAnswers.addAll(extraAnswers);
							question.setSelectedOption(ListJsonUtils.toStringListJson(matchAnswers));
						} else if (question.getHint().equals("shortanswer") || question.getHint().equals("regexp")
								|| question.getHint().equals("Essay")) {
							// Other types, such as multichoice, keep the default selectedOption.
							question.setSelectedOption(rightAnswer);
						}
						// Every slot with the same question id overwrites subject, so the last
						// match wins. With no match, subject keeps its default.
						for (QuestionData slot : quizDefinitions) {
							if (slot.getImageUrl().trim().equals(question.getImageUrl().trim())) {
								question.setSubject(slot.getSubject());
							}
						}
						// Parts of a combined question (parent set to another question) are not
						// questions of their own; a random question is its own parent.
						if (parentId.equals("0") || parentId.length() == 0 || parentId.equals(question.getImageUrl())) {
							questions.add(question);
						}
						// With no open question, later end tags change nothing until the next
						// question starts.
						question = null;
					}
				}
				// Popped after the handling, so the checks above still see this tag on the stack.
				path.remove(path.size() - 1);
				text.setLength(0);
			}
		}
		return questions;
	}

	/**
	 * A missing attribute becomes an empty string, so ids are never null.
	 */
	private static String attribute(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		return value == null ? "" : value;
	}
}
