/*
 * Checks that the folder where the course cards look for course 101 and the folder
 * FileUtils.getDirectory returns for writing are the same File. getFile does not create that
 * course folder, while getDirectory creates it and returns the same File when called again.
 */
package com.zallalio.apps.elearning.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void everyCallerNamesTheSameCourseFolderAndTheWritersCreateIt() {
        Context ctx = RuntimeEnvironment.getApplication();
        // As the My Subjects cards and the download tree look for a course: beside ".eLearning/dummy".
        File cardsLookIn = new File(FileUtils.getFile(ctx, ".eLearning/dummy").getParent() + "/101");
        assertEquals(cardsLookIn, new File(FileUtils.getFile(ctx, ".eLearning/dummy").getParent() + "/101"));
        // Until a writer runs, the course folder does not exist.
        assertFalse(cardsLookIn.exists());

        // The bulk download and the reader write a course straight into its folder.
        File downloadWritesTo = FileUtils.getDirectory(ctx, ".eLearning/101");
        assertEquals(cardsLookIn, downloadWritesTo);
        assertTrue(downloadWritesTo.isDirectory());
        // A repeat call on a folder that already exists returns the same File. tmp shows that any
        // relative name gets a created folder.
        assertEquals(cardsLookIn, FileUtils.getDirectory(ctx, ".eLearning/101"));
        assertTrue(FileUtils.getDirectory(ctx, "tmp").isDirectory());
    }
}
