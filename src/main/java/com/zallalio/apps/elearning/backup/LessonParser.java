/*
 * Pulls a lesson.xml and returns its pages in document order, each given the lesson name after the
 * whole file is read. Depths decide what belongs where. The first lesson tag fixes lessonDepth,
 * and a name one level below it gives the lesson name. A page tag opens a Page whose direct
 * children title and contents fill it, and the page's end tag at the same depth closes it.
 */
package com.zallalio.apps.elearning.backup;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Reads an activities/lesson_N/lesson.xml: one Page per activity/lesson/pages/page, carrying the
 * page id attribute, its title and HTML contents and the lesson's name.
 */
public class LessonParser {

	public ArrayList<Page> parse(Reader reader) throws XmlPullParserException, IOException {
		ArrayList<Page> pages = new ArrayList<Page>();
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(reader);
		String lessonName = "";
		int lessonDepth = -1;
		int pageDepth = -1;
		Page page = null;
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				int depth = parser.getDepth();
				// Only the first lesson tag sets the depth; later lesson tags fall through to the
				// checks below.
				if (name.equals("lesson") && lessonDepth == -1) {
					lessonDepth = depth;
				} else if (depth == lessonDepth + 1 && name.equals("name")) {
					lessonName = parser.nextText().trim();
				} else if (lessonDepth != -1 && page == null && name.equals("page")) {
					page = new Page();
					// getAttributeValue returns null when the id attribute is missing, so pageId
					// is then null rather than empty.
					page.setPageId(parser.getAttributeValue(null, "id"));
					pageDepth = depth;
				} else if (page != null && depth == pageDepth + 1) {
					if (name.equals("title")) {
						page.setTitle(parser.nextText().trim());
					} else if (name.equals("contents")) {
						// Contents keep their surrounding whitespace, unlike the trimmed title.
						page.setContents(parser.nextText());
					}
				}
			} else if (event == XmlPullParser.END_TAG && page != null
					&& parser.getDepth() == pageDepth && parser.getName().equals("page")) {
				pages.add(page);
				page = null;
			}
			event = parser.next();
		}
		// The name is applied here so that every page gets it, even when the name tag comes after
		// the pages.
		for (Page p : pages) {
			p.setLessonName(lessonName);
		}
		return pages;
	}
}
