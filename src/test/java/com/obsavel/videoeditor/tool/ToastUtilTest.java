package com.obsavel.videoeditor.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {
    @Test
    public void durationIsShortLongOrKeptUpForTheGivenMs() {
        ToastUtil.show("short");
        ToastUtil.show("long", Gravity.TOP, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());

        ToastUtil.show("ten seconds", -1, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals("ten seconds", ShadowToast.getTextOfLatestToast());
    }
}
