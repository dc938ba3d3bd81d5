/*
 * Holds one backup file record as three strings that start empty. FileListParser sets them from
 * the trimmed filename, itemid and contenthash texts.
 */
package com.zallalio.apps.elearning.backup;

/**
 * One file of the backup's files.xml; the blob lies at files/<first two hash chars>/<hash>.
 */
public class FileEntry {

	private String fileName = "";
	private String itemId = "";
	private String contentHash = "";

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getContentHash() {
		return contentHash;
	}

	public void setContentHash(String contentHash) {
		this.contentHash = contentHash;
	}
}
