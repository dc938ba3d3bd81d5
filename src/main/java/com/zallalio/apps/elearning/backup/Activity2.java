/*
 * Holds one backup activity as five strings, each starting empty so a field never set still reads
 * as empty. BackupParser fills moduleId, moduleName, title and directory, and extra is only set by
 * setExtra.
 */
package com.zallalio.apps.elearning.backup;

/**
 * One activity of moodle_backup.xml (information/contents/activities/activity). The read drawer
 * shows it as a group: heading = title, path = directory, section = the extra set by the drawer.
 */
public class Activity2 {

	private String moduleId = "";
	private String moduleName = "";
	private String title = "";
	private String directory = "";
	private String extra = "";

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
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

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * Returns what setExtra stored; extra has no getter of its own.
	 */
	public String getSection() {
		return extra;
	}

	/**
	 * Heading and path read the same fields as getTitle and getDirectory, so each pair always
	 * returns the same value.
	 */
	public String getHeading() {
		return title;
	}

	public String getPath() {
		return directory;
	}
}
