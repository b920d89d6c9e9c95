/*
 * Lists one folder of a JSR-75 file system through FileBrowser and checks which entries it keeps.
 * The test builds a folder on disk with a picture, a text file and a subfolder, registers the
 * temporary directory as MicroEmulator's file-system root, and then reads every entry back from
 * the browser.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.cldc.file.FileSystem;

public class FileBrowserTest {

    @Rule
    public TemporaryFolder disk = new TemporaryFolder();

    @Test
    public void listsAFolderKeepingFoldersAndPictures() throws Exception {
        File photos = disk.newFolder("root1", "photos");
        new File(photos, "beach.JPG").createNewFile();
        new File(photos, "notes.txt").createNewFile();
        new File(photos, "2009").mkdir();
        // MicroEmulator's JSR-75: each folder under fsRoot is a root, file:///root1/ here.
        Map settings = new HashMap();
        settings.put("fsRoot", disk.getRoot().getPath());
        new FileSystem().registerImplementation(settings);

        FileBrowser browser = new FileBrowser(102, true);
        browser.list("file:///root1/photos/");

        // A TreeSet sorts the entries, so the check does not depend on the listing order. ".."
        // sorts before "2009/" because '.' comes before '2', and notes.txt must be missing from
        // the result.
        TreeSet listed = new TreeSet();
        for (int i = 0; i < browser.getCount(); i++) {
            listed.add(browser.getEntry(i));
        }
        assertEquals("[.., 2009/, beach.JPG]", listed.toString());
        // Whatever the sorting, ".." must be the browser's own first entry.
        assertEquals("..", browser.getEntry(0));
    }
}
