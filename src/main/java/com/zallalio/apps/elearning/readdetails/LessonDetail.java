package com.zallalio.apps.elearning.readdetails;

public class LessonDetail {

	String title = "";
	private String id = "";
	private String heading = "";
	private String subject = "";
	private String section = "";

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHeading() {
		return heading;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

}
