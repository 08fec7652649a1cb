/*
 * Drives the editor's Effect button through Robolectric and checks the effect screen it opens:
 * playback of the project's first video clip with its time labels and seek bar, pause and resume,
 * a missing file, the effect strip, and the OK and back results. setUp writes a small video file,
 * registers it with the shadow media player as 3000 ms long, and opens an EditorActivity whose
 * project lists a photo before that video. Each test gets the started intent from tapEffect and
 * starts FxActivity from it with open. Playback needs the surface, so calls run in the order
 * tapEffect, open, showSurface, then play to move the clock.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavel.videoeditor.notification.EffectNameUtil;
import com.obsavel.videoeditor.tool.SlidingLayout;
import com.video.music.show.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FxActivityTest {
    /**
     * Path of the video clip; tests compare it with the intent's "path" extra, and one test
     * deletes the file behind it.
     */
    private String video;
    /**
     * Rebuilt for every test; it starts the effect screen and later takes its result back.
     */
    private EditorActivity editor;

    /** A 3 s video file on this host, and an editor whose project holds a photo, then it. */
    @Before
    public void setUp() throws IOException {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        video = new File(dir, "clip.mp4").getPath();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The file must really exist, because the missing-file test expects delete to return
            // true; the shadow player takes the length from addMediaInfo, not from these bytes.
            out.write(new byte[] {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
        }
        // The host's part: Robolectric's player plays a file once it is told the file's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaDatabase project = new MediaDatabase(dir.getPath(), "draft");
        // The photo's file is never written and it comes first, so the tests check that the editor
        // hands over the first video clip rather than the first clip.
        project.getClipArray().add(clip(new File(dir, "photo.jpg").getPath()));
        project.getClipArray().add(clip(video));
        // The project goes to the editor as a Serializable extra under this key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra("serializableImgData", project);
        // setup() takes the activity through create, start and resume, so its layout and listeners
        // exist before any tap.
        editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    }

    /**
     * Only the path is set; every other clip field keeps its default.
     */
    private static MediaClip clip(String path) {
        MediaClip clip = new MediaClip();
        clip.path = path;
        return clip;
    }

    /** Taps the editor's Effect button and opens the screen it starts. */
    private Intent tapEffect() {
        // The activity's own layout is the first child of android.R.id.content, and the Effect
        // button is taken as its last child, so reordering that layout breaks every test here.
        ViewGroup content = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        content.getChildAt(content.getChildCount() - 1).performClick();
        // Reading the started intent also removes it from the shadow's queue, so each call sees a
        // new start; the editor used startActivityForResult, which lets the last test hand a
        // result back.
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    private static FxActivity open(Intent intent) {
        return Robolectric.buildActivity(FxActivity.class, intent).setup().get();
    }

    /** The window gives the visible surface its surface, as the system does once it is shown. */
    private static void showSurface(FxActivity fx) {
        SurfaceView view = (SurfaceView) fx.findViewById(R.id.player_surface_vlc);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        // Every registered callback is told the surface exists, then its size is reported as 320
        // by 240, and the looper runs whatever the activity posted in reply.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 240);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void play(long ms) {
        // Moves the paused main looper's clock forward by ms and runs every task that falls due,
        // which is how the shadow player and the screen's updates advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheFirstVideoClipWithTimeAndBarAndLoopsNearTheEnd() {
        Intent intent = tapEffect();
        assertEquals(video, intent.getStringExtra("path"));
        // A new project has no effect yet, so the editor sends mode "0" as a string.
        assertEquals("0", intent.getStringExtra("fxmode"));
        FxActivity fx = open(intent);
        showSurface(fx);
        // The extra 100 ms leaves room for the update that reports the position at 1000 ms.
        play(1100);
        SeekBar bar = (SeekBar) fx.findViewById(R.id.SeekBar01);
        assertEquals("00:01", text(fx, R.id.tx_bar_1));
        assertEquals("00:03", text(fx, R.id.tx_bar_2));
        // The bar's maximum is the 3000 ms duration given to the shadow player, and the total
        // label rounds that to "00:03".
        assertEquals(3000, bar.getMax());
        assertEquals(1000, bar.getProgress());
        // Less than 500 ms before the end it goes back to the start and plays on.
        play(2800);
        // 3900 ms have passed in all: playback reaches the 500 ms zone near the end, restarts at 0
        // and plays on, so the position is past zero and well short of 2000 rather than stuck at
        // 3000.
        assertTrue("progress " + bar.getProgress(), bar.getProgress() > 0 && bar.getProgress() < 2000);
        assertEquals("00:01", text(fx, R.id.tx_bar_1));
    }

    @Test
    public void playButtonPausesAndResumesAndTheBarSeeks() {
        FxActivity fx = open(tapEffect());
        View button = fx.findViewById(R.id.img_video);
        // Before the surface exists there is no player: a tap must not crash.
        button.performClick();
        showSurface(fx);
        play(500);
        // Pausing swaps the button's background to the play image.
        button.performClick();
        assertEquals(R.drawable.btn_preview_play_select, shadowOf(button.getBackground()).getCreatedFromResId());
        SeekBar bar = (SeekBar) fx.findViewById(R.id.SeekBar01);
        int paused = bar.getProgress();
        play(1000);
        // The position stays put through 1000 ms of clock, which proves the player is paused.
        assertEquals(paused, bar.getProgress());
        // The listener is called directly with fromUser true, just as a drag on the bar would call
        // it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
        play(300);
        // 1500 ms is shown in whole seconds, so the label reads "00:01".
        assertEquals("a seek while paused shows its time", "00:01", text(fx, R.id.tx_bar_1));
        button.performClick();
        assertEquals(R.drawable.btn_preview_pause_select, shadowOf(button.getBackground()).getCreatedFromResId());
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2000, true);
        play(300);
        assertEquals("00:02", text(fx, R.id.tx_bar_1));
        // Playback resumed from the 2000 ms seek, so the bar can only have moved forward from
        // there.
        assertTrue(bar.getProgress() >= 2000);
    }

    @Test
    public void aDeletedVideoHidesThePlayerAndTakesTapsAndSeeks() {
        Intent intent = tapEffect();
        // The file is deleted after the editor sent its path but before the effect screen opens.
        assertTrue(new File(video).delete());
        // The system's part: the platform player can't open a file that is gone.
        ShadowMediaPlayer.addException(DataSource.toDataSource(video), new FileNotFoundException(video));
        FxActivity fx = open(intent);
        showSurface(fx);
        SurfaceView view = (SurfaceView) fx.findViewById(R.id.player_surface_vlc);
        // A failed open hides the surface.
        assertEquals(View.GONE, view.getVisibility());
        // The system's part: a hidden surface is destroyed, and the player with it.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        // The tap and the seek below come after the player is gone and must not throw.
        fx.findViewById(R.id.img_video).performClick();
        SeekBar bar = (SeekBar) fx.findViewById(R.id.SeekBar01);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
        play(300);
        // The label stays at zero because no player took the 50 ms seek.
        assertEquals("00:00", text(fx, R.id.tx_bar_1));
    }

    @Test
    public void effectStripShowsAndHidesAndMarksThePickedEffect() {
        FxActivity fx = open(tapEffect());
        View panel = fx.findViewById(R.id.ln_editor_bottom);
        View magic = fx.findViewById(R.id.img_magic);
        // The magic button toggles the bottom panel: the first tap hides it and the second shows
        // it again.
        magic.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        magic.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        SlidingLayout strip = (SlidingLayout) fx.findViewById(R.id.ln_editor_sliding);
        // The strip holds 32 effect items, and item 0 starts selected because the editor sent mode
        // "0".
        assertEquals(32, strip.getChildCount());
        assertTrue(strip.getChildAt(0).isSelected());
        View cool = strip.getChildAt(5);
        assertEquals(fx.getString(R.string.fx_cool), ((TextView) cool.findViewById(R.id.itemText)).getText().toString());
        cool.performClick();
        assertTrue(cool.isSelected());
        assertFalse(strip.getChildAt(0).isSelected());
        // Picking an item stores the mode for its index in the static Tools.fxMode, and that mode
        // is what the OK button later returns.
        assertEquals(EffectNameUtil.getEffectMode(5), Tools.fxMode);
    }

    @Test
    public void okReturnsTheEffectThatTheEditorSendsNextTimeAndBackCancels() {
        Intent first = tapEffect();
        FxActivity fx = open(first);
        ((SlidingLayout) fx.findViewById(R.id.ln_editor_sliding)).getChildAt(7).performClick();
        // OK finishes the screen with result code 3 and puts the picked mode in the "filtermode"
        // int extra.
        fx.findViewById(R.id.btn_fx_ok).performClick();
        assertTrue(fx.isFinishing());
        assertEquals(3, shadowOf(fx).getResultCode());
        Intent result = shadowOf(fx).getResultIntent();
        assertEquals(EffectNameUtil.getEffectMode(7), result.getIntExtra("filtermode", -1));
        // The result goes back to the editor against the request it answers, so the editor's next
        // start of the screen carries the new mode.
        shadowOf(editor).receiveResult(first, 3, result);

        Intent second = tapEffect();
        // The editor sends the mode as a string: the int returned for index 7, passed through
        // String.valueOf.
        assertEquals(String.valueOf(EffectNameUtil.getEffectMode(7)), second.getStringExtra("fxmode"));
        fx = open(second);
        assertTrue(((SlidingLayout) fx.findViewById(R.id.ln_editor_sliding)).getChildAt(7).isSelected());
        // Back finishes with RESULT_CANCELED and no effect.
        fx.findViewById(R.id.bt_back).performClick();
        assertTrue(fx.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fx).getResultCode());
    }
}
