package com.obsavel.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obsavel.videoeditor.notification.PathManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertEquals(5000, Integer.parseInt(track.get("duration")));
    }

    @Test
    public void openPurchaseHandsTheProPageWithItsReferrerToTheSystem() {
        VideoEditorApplication.openPurchase(RuntimeEnvironment.getApplication(), "utm_source%3D4kbanner");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(VideoEditorApplication.proVersionUrl + "&referrer=utm_source%3D4kbanner",
                intent.getDataString());
        assertFalse(VideoEditorApplication.isPurchased);
    }
}
