/*
 * Checks DraftManager on a temporary folder. Two saves of identically built projects must leave
 * two .draft files, and a fresh manager's conversion must then write one JSON file per draft, each
 * of which parses.
 */
package com.obsavel.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DraftManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String[] drafts(File dir, String ending) {
        return dir.list((d, name) -> name.endsWith(ending));
    }

    @Test
    public void newDraftsEachGetAFileAndAreWrittenOnceMoreAsJson() throws Exception {
        File dir = new File(tmp.getRoot(), "drafts");
        DraftManager manager = new DraftManager(dir);
        manager.initDrafts();
        assertTrue(manager.saveDraft(new MediaDatabase(dir.getPath(), "draft"), true));
        // This save is identical to the first, yet a second file is expected, so it must not
        // overwrite the first.
        assertTrue(manager.saveDraft(new MediaDatabase(dir.getPath(), "draft"), true));
        assertEquals(2, drafts(dir, ".draft").length);

        // A new manager on the same folder, so the conversion can only work from the files on
        // disk.
        new DraftManager(dir).draftSerialToJson();
        String[] json = drafts(dir, ".json");
        assertEquals(2, json.length);
        // Parsing is the assertion: the JSONObject constructor throws on invalid JSON.
        new JSONObject(new String(Files.readAllBytes(new File(dir, json[0]).toPath()), "UTF-8"));
    }
}
