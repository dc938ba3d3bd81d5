/*
 * Unpacks a zip archive into targetDir. Each file entry is copied into a temp file in that
 * directory and then renamed into place, while directory entries are created directly. A name with
 * a ".." segment stops extraction with a RuntimeException. The constructor creates targetDir, and
 * getRootDir reports the first directory entry that was created.
 */
package com.zallalio.apps.elearning.download;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
	private byte[] buffer;
	private String zipPath;
	private String targetDir;
	private String rootDir = "";
	
	public ZipExtractor(String zipPath, String targetDir) {
		this.zipPath = zipPath;
		this.targetDir = targetDir;
		buffer = new byte[8192];
		createDirectory("");
	}
	
	private void createDirectory(String dirName) {
		// Names are concatenated, not joined, so targetDir needs a trailing separator: "/data/x/"
		// + "a/" gives /data/x/a/.
		File newDir = new File(targetDir + dirName);
		// The constructor passes "", which leaves rootDir empty, so the first directory entry from
		// the archive, for example "course/", becomes the root.
		if (rootDir.length() == 0) rootDir = dirName;
		if (!newDir.isDirectory()) {
			newDir.mkdirs();
		}
	}
	
	public void extract() {
		ZipInputStream zin = null;
		FileInputStream fin = null;
		BufferedOutputStream out = null;
		File tmp = null;
		File destDir = new File(targetDir);
		try {
			fin = new FileInputStream(zipPath);
			zin = new ZipInputStream(fin);
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				if (leavesTargetDir(entry.getName())) {
					throw new IOException("Zip entry outside target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					createDirectory(entry.getName());
					continue;
				}
                // Copying to a temp file first keeps a partly written entry from appearing under
                // its final name; the finally block deletes it if a step fails.
                tmp = File.createTempFile("decomp", ".tmp", destDir);
                out = new BufferedOutputStream(new FileOutputStream(tmp));
                // Reads from zin return -1 at the end of the current entry, so only this entry's
                // bytes are copied.
                FileDownloader.copyStream(zin, out, buffer, 8192);
                zin.closeEntry();
                
                out.close();

                File file = new File(targetDir + entry.getName());
                // An archive may list a file without a directory entry for its folder.
                file.getParentFile().mkdirs();
                // A failed rename becomes an IOException, so extraction stops instead of silently
                // skipping the entry.
                if (!tmp.renameTo(file)) {
                    throw new IOException("Could not extract " + entry.getName());
                }
                // The temp file has been handed over, so it is no longer cleaned up
                tmp = null;
			}

			zin.close();
		} catch(IOException e) {
			// Every IO failure, including a rejected entry name, reaches the caller wrapped in a
			// RuntimeException.
			throw new RuntimeException(e);
		} finally {
			if (tmp != null) try {
				tmp.delete();
			} catch(Exception e) {}
			if (out != null) try {
				out.close();
			} catch(Exception e) {}
			if (zin != null) try {
				zin.closeEntry();
			} catch(Exception e) {}
			if (fin != null) try {
				fin.close();
			} catch(Exception e) {}
		}
	}

	public String getRootDir() {
		return rootDir;
	}

	private static boolean leavesTargetDir(String name) {
		// Splitting on both / and \ catches "../b" as well as "a\..\b". A name such as "..a"
		// passes, since only a whole segment equal to ".." counts.
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) return true;
		}
		return false;
	}
}
