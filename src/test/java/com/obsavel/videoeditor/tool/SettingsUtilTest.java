package com.obsavel.videoeditor.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void remindersAndChangelogAreKeptPerVersion() {
        assertTrue(SettingsUtil.shouldRemindUpdate(context, 5));
        SettingsUtil.setUpdateRemind(context, 5, false);
        assertFalse(SettingsUtil.shouldRemindUpdate(context, 5));
        assertTrue(SettingsUtil.shouldRemindUpdate(context, 6));

        SettingsUtil.setShowChangelog(context, 1, false);
        assertFalse(SettingsUtil.shouldShowChangelog(context, 1));
        assertTrue(SettingsUtil.shouldShowChangelog(context, 2));
    }

    @Test
    public void unlockProFlagReturnsWhatWasPendingBefore() {
        assertFalse(SettingsUtil.updateUnlockProFlag(context, false));
        SettingsUtil.updateUnlockProFlag(context, true);
        assertTrue(SettingsUtil.updateUnlockProFlag(context, false));
        assertFalse(SettingsUtil.updateUnlockProFlag(context, false));
    }

    @Test
    public void soLibraryIsReadyOnceMainActivityMarksItDownloaded() {
        assertFalse(SettingsUtil.isSoLibraryReady(context));
        context.getSharedPreferences("so_info", Context.MODE_PRIVATE).edit()
                .putBoolean("is_download", true).commit();
        assertTrue(SettingsUtil.isSoLibraryReady(context));
    }

    @Test
    public void sortModeStartsByClipCountAndKeepsTheChoice() {
        assertEquals(0, SettingsUtil.getSortMode(context));
        SettingsUtil.setSortMode(context, 1);
        assertEquals(1, SettingsUtil.getSortMode(context));
    }
}
