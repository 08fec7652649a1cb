/*
 * Polls a condition from the test thread while draining the Robolectric main looper. The app's
 * background work reports back by posting to that looper, and nothing posted there runs unless the
 * test idles it.
 */
package com.obsavel.videoeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Waits in tests for what the app does on its own threads. */
public class Await {
    /**
     * Runs what is due on the main looper until done holds, then once more for what the last
     * step posted; fails after 10 s.
     */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeps 5 ms between polls, giving background threads time to make progress.
            LockSupport.parkNanos(5000000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
