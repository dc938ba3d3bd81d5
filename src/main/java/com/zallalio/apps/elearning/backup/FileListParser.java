/*
 * Pulls files.xml with an XmlPullParser and collects one FileEntry per file element, in document
 * order. The only state is the entry being built: a file start tag opens it, contenthash, itemid
 * and filename tags anywhere inside fill it, and the file end tag appends it.
 */
package com.zallalio.apps.elearning.backup;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Reads the backup's files.xml: one FileEntry per files/file.
 */
public class FileListParser {

	public ArrayList<FileEntry> parse(Reader reader) throws XmlPullParserException, IOException {
		ArrayList<FileEntry> files = new ArrayList<FileEntry>();
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(reader);
		FileEntry file = null;
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("file")) {
					file = new FileEntry();
				} else if (file != null) {
					if (name.equals("contenthash")) {
						file.setContentHash(parser.nextText().trim());
					} else if (name.equals("itemid")) {
						file.setItemId(parser.nextText().trim());
					} else if (name.equals("filename")) {
						file.setFileName(parser.nextText().trim());
					}
				}
			} else if (event == XmlPullParser.END_TAG && file != null
					&& parser.getName().equals("file")) {
				// Only a file end tag reaches here, since nextText has already consumed the end
				// tags of the children.
				files.add(file);
				file = null;
			}
			event = parser.next();
		}
		return files;
	}
}
