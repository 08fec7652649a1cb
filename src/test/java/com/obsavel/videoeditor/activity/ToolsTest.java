package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.obsavel.videoeditor.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.xvideo.videoeditor.database.AppInfo;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void changelogFallsBackToTheBundledOneAndParsesIntoSections() {
        assertEquals("", Tools.readFile(context, Tools.getChangelogPath(context, false)));
        String text = Tools.readFile(context, Tools.getChangelogPath(context, true));
        assertEquals(text, Tools.readFile(context, Tools.getChangelogPath(context, false)));

        ArrayList<AppInfo> list = Tools.parseChangelog(text);
        assertEquals(-1, list.get(0).appID);
        assertEquals("Version 1.0", list.get(0).ImageUrl);
        assertEquals(0, list.get(1).appID);
        assertTrue(list.get(1).info.startsWith("Home screen"));
        assertNull(list.get(1).ImageUrl);
        assertEquals(0, Tools.parseChangelog("").size());
    }

    private static void video(String path, int w, int h, int rotation, boolean sound) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + w);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + h);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4200");
        if (sound) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
    }

    @Test
    public void videoSizeIsTurnedByRotationAndTellsDurationAndSound() {
        video("/clips/portrait.mp4", 1920, 1080, 90, true);
        video("/clips/mute.mp4", 640, 480, 0, false);
        assertArrayEquals(new int[] { 1080, 1920, 90, 4200, 1 }, Tools.getVideoRealWidthHeight("/clips/portrait.mp4"));
        assertArrayEquals(new int[] { 640, 480, 0, 4200, 0 }, Tools.getVideoRealWidthHeight("/clips/mute.mp4"));
    }

    @Test
    public void videoLargerThan4kIsNotSupported() throws Exception {
        File uhd = File.createTempFile("uhd", ".mp4");
        File big = File.createTempFile("big8k", ".mp4");
        video(uhd.getPath(), 3840, 2160, 0, true);
        video(big.getPath(), 7680, 4320, 0, true);
        assertTrue(AppUtils.isVideoSizeSupported(uhd.getPath()));
        assertEquals(false, AppUtils.isVideoSizeSupported(big.getPath()));
        assertEquals(false, AppUtils.isVideoSizeSupported("/clips/missing.mp4"));
    }

    @Test
    public void freeSpaceOfAMissingSecondStorageIsNone() {
        assertEquals(0, Tools.getFreeSpaceKb(2));
        assertTrue(Tools.getFreeSpaceKb(1) > 0);
    }
}
