/*
 * Tests the zip extractor against archives built on the fly, where each file entry holds its own
 * name as UTF-8 text, so reading an extracted file back shows whether it landed at the path the
 * entry named. Three cases are covered: a full archive with directory entries and the reported
 * root, files whose folders have no entry of their own, and an entry whose ".." parts lead outside
 * the target, which must be refused without writing anything there.
 */
package com.zallalio.apps.elearning.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipExtractorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void extractsEveryEntryAndTheRootIsTheFirstDirectoryEntry() throws Exception {
        // Entry order matters: "files/" is the first name ending in "/", so it is the root
        // expected below, even though "notes.txt" comes before it.
        File zip = zip("notes.txt", "files/", "files/a.bin", "activities/", "activities/lesson.xml");
        File target = tmp.newFolder("course");
        ZipExtractor extractor = new ZipExtractor(zip.getPath(), target.getPath() + File.separator);
        extractor.extract();
        assertEquals("files/", extractor.getRootDir());
        assertEquals("activities/lesson.xml", read(new File(target, "activities/lesson.xml")));
        assertEquals("files/a.bin", read(new File(target, "files/a.bin")));
        assertEquals("notes.txt", read(new File(target, "notes.txt")));
        // Three top-level items are expected here: notes.txt and the files and activities folders.
        assertEquals(3, target.list().length); // no temporary files left behind
    }

    @Test
    public void extractsFilesWhoseFoldersHaveNoEntryOfTheirOwn() throws Exception {
        // There are no directory entries at all, so the extractor must create activities/lesson_1
        // and files itself.
        File zip = zip("activities/lesson_1/lesson.xml", "files/a.bin");
        File target = tmp.newFolder("course");
        new ZipExtractor(zip.getPath(), target.getPath() + File.separator).extract();
        assertEquals("activities/lesson_1/lesson.xml", read(new File(target, "activities/lesson_1/lesson.xml")));
        assertEquals("files/a.bin", read(new File(target, "files/a.bin")));
        assertEquals(2, target.list().length); // no temporary files left behind
    }

    @Test
    public void refusesAnEntryThatClimbsOutOfTheTarget() throws Exception {
        File zip = zip("activities/", "activities/../../evil.txt");
        // The target is tmp/sub/course, so the entry resolves to course/activities, then goes up
        // twice to tmp/sub/evil.txt, one level outside the target.
        File target = tmp.newFolder("sub", "course");
        // fail() throws an AssertionError, not a RuntimeException, so the catch below does not
        // swallow it.
        try {
            new ZipExtractor(zip.getPath(), target.getPath() + File.separator).extract();
            fail("a \"..\" entry was extracted");
        } catch (RuntimeException expected) {
        }
        // Both the resolved spot and the temporary root are checked, so nothing was written
        // outside the target even though extraction failed.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        assertFalse(new File(tmp.getRoot(), "sub/evil.txt").exists());
    }

    /**
     * Entries are written in argument order, and names ending in "/" get no data because they are
     * directory entries.
     */
    private File zip(String... names) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
