/*
 * Holds one lesson page as strings that start empty. LessonParser sets pageId from the id
 * attribute, a trimmed title and the untrimmed contents, then the lesson name shared by every page
 * of the file.
 */
package com.zallalio.apps.elearning.backup;

/**
 * One page of a lesson.xml; contents is the page's HTML.
 */
public class Page {

	private String pageId = "";
	private String title = "";
	private String contents = "";
	private String lessonName = "";

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getLessonName() {
		return lessonName;
	}

	public void setLessonName(String lessonName) {
		this.lessonName = lessonName;
	}
}
