/*
 * Pulls a quiz.xml, keeping a stack of open tag names and the text gathered since the last tag
 * boundary. Each question_instance tag opens a slot whose direct children give the question id and
 * mark. The quiz id comes from the first quiz tag that has an id, and the time limit from a
 * timelimit tag directly under quiz. Both are stamped on every slot after the whole file is read,
 * so where they appear relative to the slots does not matter.
 */
package com.zallalio.apps.elearning.backup;

import com.zallalio.apps.elearning.questionpaper.QuestionData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.Reader;
import java.util.ArrayList;

/**
 * Reads a quiz's quiz.xml (activities/quiz_N/quiz.xml of the course backup) into one QuestionData
 * per question slot, in file order: imageUrl = question id, score = slot mark, duration = the
 * quiz's time limit ("0" = none), questionText = quiz id, subject = question instance id.
 */
public class QuizXmlParser {

	/**
	 * Trimmed text equal to this marker is read as empty.
	 */
	private static final String NULL_MARK = "$@NULL@$";

	public ArrayList<QuestionData> parse(Reader reader) throws Exception {
		ArrayList<QuestionData> slots = new ArrayList<QuestionData>();
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(reader);
		ArrayList<String> path = new ArrayList<String>();
		StringBuilder text = new StringBuilder();
		String quizId = "", timeLimit = "0";
		QuestionData slot = null;

		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				path.add(name);
				text.setLength(0);
				// A quiz tag without an id leaves quizId empty, so a later quiz tag can still set
				// it.
				if (name.equals("quiz") && quizId.length() == 0) {
					quizId = attribute(parser, "id");
				} else if (name.equals("question_instance")) {
					slot = new QuestionData();
					// The instance id goes into subject, which QuestionXmlParser copies onto the
					// question with the same imageUrl.
					slot.setSubject(attribute(parser, "id"));
				}
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				String name = parser.getName();
				String parent = path.size() > 1 ? path.get(path.size() - 2) : "";
				// Trimmed before the marker check, so a marker surrounded by whitespace also
				// becomes empty.
				String value = text.toString().trim();
				if (value.equals(NULL_MARK)) {
					value = "";
				}
				if (slot != null && parent.equals("question_instance")) {
					// Moodle 2.x names these question and grade; 3.x questionid and maxmark.
					if (name.equals("questionid") || name.equals("question")) {
						slot.setImageUrl(value);
					} else if (name.equals("maxmark") || name.equals("grade")) {
						slot.setScore(value);
					}
				} else if (slot != null && name.equals("question_instance")) {
					// The slot's own end tag appends it, and clearing slot keeps later tags from
					// writing into it.
					slots.add(slot);
					slot = null;
				} else if (name.equals("timelimit") && parent.equals("quiz")) {
					// An empty or marker-only time limit falls back to "0", meaning no limit.
					timeLimit = value.length() > 0 ? value : "0";
				}
				path.remove(path.size() - 1);
				text.setLength(0);
			}
		}
		for (QuestionData quizSlot : slots) {
			quizSlot.setDuration(timeLimit);
			quizSlot.setQuestionText(quizId);
		}
		return slots;
	}

	private static String attribute(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		return value == null ? "" : value;
	}
}
