/*
 * Checks that when storage reports too little free space, the main screen reached from the splash
 * toasts the shortage and finishes. The shadow replaces the free-space lookup for every storage
 * type.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.video.music.show.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The startup's free-space check. Its shadow of Tools gives it a sandbox of its own, and the
 * native stand-ins load in one class loader per JVM, so pom.xml runs it in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartupSpaceCheckTest.NearlyFullStorage.class,
        instrumentedPackages = "com.obsavel.videoeditor.activity.Tools")
public class StartupSpaceCheckTest {
    /** A storage with 1 MB free. */
    @Implements(Tools.class)
    public static class NearlyFullStorage {
        @Implementation
        protected static long getFreeSpaceKb(int type) {
            // 1024 KB for any type, well below the 20 MB the check requires.
            return 1024;
        }
    }

    @Test
    public void lessThan20MbFreeToastsAndCloses() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main screen is built from the intent the splash started, as the app reaches it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // Advances the main looper two seconds so the delayed free-space check has run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(main.getString(R.string.noenough_space_20m), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }
}
