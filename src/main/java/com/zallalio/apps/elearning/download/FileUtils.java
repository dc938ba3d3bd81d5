/*
 * Resolves paths against the app's private files directory. getFile only builds the File,
 * getDirectory also creates any missing directories, and delete removes a file or a whole tree,
 * children first.
 */
package com.zallalio.apps.elearning.download;

import android.content.Context;

import java.io.File;

/**
 * Paths under the app's one storage root (its private files directory). Downloads go to
 * "tmp" and courses to ".eLearning/<courseId>".
 */
public class FileUtils {

    private static File getStorageRoot(Context context) {
        return context.getFilesDir();
    }

    /**
     * The file at path under the storage root. Nothing is created.
     */
    public static File getFile(Context context, String path) {
        return new File(getStorageRoot(context), path);
    }

    /**
     * The directory at path under the storage root, created with its parents when missing, as
     * the callers write into it at once.
     */
    public static File getDirectory(Context context, String path) {
        File dir = getFile(context, path);
        // An existing directory is returned as it is.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Deletes file, and a directory with everything in it.
     */
    public static boolean delete(File file) {
        // listFiles returns null for a plain file or a directory it cannot list, and that skips
        // the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete only removes empty directories. The return
                // value reports only whether this last delete worked.
                delete(child);
            }
        }
        return file.delete();
    }
}
