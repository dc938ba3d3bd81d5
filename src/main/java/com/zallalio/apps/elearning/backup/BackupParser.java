/*
 * Streams the backup manifest with an XmlPullParser and turns each activity element inside an
 * activities element into an Activity2, returned in document order. Two pieces of state drive the
 * loop: a flag that is true between the activities start and end tags, and the activity being
 * built. Child tags fill that activity, and its own end tag appends it.
 */
package com.zallalio.apps.elearning.backup;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Reads moodle_backup.xml: one Activity2 per information/contents/activities/activity, in file
 * order.
 */
public class BackupParser {

	public ArrayList<Activity2> parse(Reader reader) throws XmlPullParserException, IOException {
		ArrayList<Activity2> activities = new ArrayList<Activity2>();
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(reader);
		boolean inActivities = false;
		Activity2 activity = null;
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals("activities")) {
					inActivities = true;
				} else if (inActivities && name.equals("activity")) {
					activity = new Activity2();
				} else if (activity != null) {
					// Children match by name at any depth under the open activity. nextText reads
					// through the child's end tag, so that END_TAG never reaches the branch below.
					if (name.equals("moduleid")) {
						activity.setModuleId(parser.nextText().trim());
					} else if (name.equals("modulename")) {
						activity.setModuleName(parser.nextText().trim());
					} else if (name.equals("title")) {
						activity.setTitle(parser.nextText().trim());
					} else if (name.equals("directory")) {
						activity.setDirectory(parser.nextText().trim());
					}
				}
			} else if (event == XmlPullParser.END_TAG) {
				String name = parser.getName();
				if (name.equals("activities")) {
					inActivities = false;
				} else if (activity != null && name.equals("activity")) {
					activities.add(activity);
					// Clearing the reference stops tags that come after this activity from writing
					// into it.
					activity = null;
				}
			}
			event = parser.next();
		}
		return activities;
	}
}
