/*
 * Relies on Robolectric starting the application before the test runs. By then the bundled track
 * must already be copied into the music folder, and the work folder must exist, without any call
 * from the test.
 */
package com.obsavel.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obsavel.videoeditor.notification.PathManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorApplicationTest {
    @Test
    public void startCopiesTheBundledMusicThatImageProjectsUse() {
        Map<String, String> track = VideoEditorApplication.getMusicMap().get("music_new_york_love.aac");
        File music = new File(PathManager.getMusicDir() + track.get("fileName"));
        assertTrue(music.length() > 0);
        assertTrue(new File(PathManager.getWorkDir(3)).isDirectory());
        // The map stores the duration as a string, hence the parse.
        assertEquals(5000, Integer.parseInt(track.get("duration")));
    }
}
