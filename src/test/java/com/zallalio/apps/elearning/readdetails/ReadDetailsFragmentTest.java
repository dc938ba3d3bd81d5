/*
 * Checks how insertImages rewrites lesson HTML so that an image reference points at a stored file.
 * It only uses a file whose item id matches the current page, and it matches that file by its
 * decoded name. The page comes from the fragment's static currentSection, which insert sets before
 * each call. The target path is built from the course's activities folder and the file's content
 * hash.
 */
package com.zallalio.apps.elearning.readdetails;

import static org.junit.Assert.assertEquals;

import com.zallalio.apps.elearning.backup.FileEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** insertImages: which file a lesson image names, and the path it is pointed at. */
@RunWith(RobolectricTestRunner.class)
public class ReadDetailsFragmentTest {

    /**
     * Builds a file entry from only the three fields insertImages reads: name, owning item id and
     * content hash.
     */
    private static FileEntry file(String name, String itemId, String hash) {
        FileEntry f = new FileEntry();
        f.setFileName(name);
        f.setItemId(itemId);
        f.setContentHash(hash);
        return f;
    }

    /**
     * Two files of one course that belong to different items, so a page id selects at most one of
     * them.
     */
    private static final ArrayList<FileEntry> FILES = new ArrayList<>(Arrays.asList(
            file("pie.png", "10122", "1ff8e56ec73731d359db225cc11548c0b81793a4"),
            file("Fraction Bar (1).png", "1101", "36a2017a1e42f68b9167e06364416f4bee5d26c1")));

    private static String insert(String pageId, String html) {
        // insertImages reads the page id from this static field rather than from an argument, so
        // the field must be set before each call.
        ReflectionHelpers.setStaticField(ReadDetailsFragment.class, "currentSection", pageId);
        // The activities folder is passed so the expected path can be traced: its parent course
        // folder gains files/, then the hash's first two characters as a folder, then the whole
        // hash.
        return ReadDetailsFragment.insertImages(html, FILES, "/data/.eLearning/101/activities");
    }

    @Test
    public void anImageOfThePageIsPointedAtItsBlobUnderFiles() {
        // The reference is percent-encoded and lower-cased, yet it still finds "Fraction Bar
        // (1).png". Name matching therefore decodes the reference and ignores case, and the src
        // becomes a file: URL while the alt text is kept.
        assertEquals("<p><img src=\"file:///data/.eLearning/101/files/36/36a2017a1e42f68b9167e06364416f4bee5d26c1\" alt=\"x\"></p>",
                insert("1101", "<p><img src=\"@@PLUGINFILE@@/fraction%20bar%20%281%29.png\" alt=\"x\"></p>"));
    }

    @Test
    public void aFileOfAnotherItemIsNotUsed() {
        // pie.png exists but is filed under item 10122, not page 1101, so the HTML must come back
        // unchanged.
        String html = "<img src=\"@@PLUGINFILE@@/pie.png\">";
        assertEquals(html, insert("1101", html));
    }
}
