/*
 * Holds one lesson's descriptive strings (title, id, directory, module id and page id) as a plain
 * mutable bean. Every field starts as an empty string, so the getters return "" rather than null
 * until a setter runs.
 */
package com.zallalio.apps.elearning.readdetails;

public class LessonDetail {

	String title = "";
	private String id = "";
	private String directory = "";
	private String moduleId = "";
	private String pageId = "";

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDirectory() {
		return directory;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

}
