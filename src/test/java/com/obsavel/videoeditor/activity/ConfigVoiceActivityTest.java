/*
 * Drives the voice-over screen under Robolectric, opening it the way the editor does. Each test
 * builds a project of two 3000 ms videos plus any SoundEntity voices, opens EditorActivity with
 * it, clicks the Voice-over button and builds ConfigVoiceActivity from the intent that click
 * started. The fields editor, started, screen and timeline are filled by open and openFromEditor,
 * so every other helper needs one of those to have run first. Time only moves when a helper idles
 * or advances the paused main looper, which is how playback, touches and dialogs take effect.
 * Voices are read back from the screen's own project, and results are handed to the editor so the
 * screen can be reopened.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavel.videoeditor.Await;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.VoiceTimelineView;
import com.video.music.show.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The voice-over screen as the editor's Voice-over button opens it, on a project of two 3 s
 * videos and audio files made here; the timeline shows 40 px a second and its playhead sits in
 * its middle (x 160).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigVoiceActivityTest {
    private EditorActivity editor;
    /**
     * The intent the editor's button started for a result; later results are delivered to the
     * editor against this same intent before reopening.
     */
    private Intent started;
    private ConfigVoiceActivity screen;
    /**
     * Looked up again on every reopen, so it always belongs to the current screen rather than a
     * finished one.
     */
    private VoiceTimelineView timeline;

    @Before
    public void mount() {
        // Runs before each test so that file creation, audio registration and recording see
        // mounted storage; the test that unmounts it mounts it again itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Creates an empty file, making its directories first, and returns the path; the shadow media
     * classes answer duration and size queries by path, so the file's contents are never read for
     * metadata.
     */
    private static String file(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        return file.getPath();
    }

    /** An audio file msec long that this host's media player reads. */
    private static String audio(String name, int msec) throws IOException {
        String path = file(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name);
        // Registers the length under this path's data source, so a MediaPlayer set to this path
        // reports msec as its duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(msec, 0));
        return path;
    }

    private static String video(String name) throws IOException {
        String path = file(Environment.getExternalStorageDirectory(), name);
        // Width, height and a 3000 ms duration keyed by path; two such clips make the 6000 ms
        // timeline that every test here measures against.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        return path;
    }

    /**
     * Places a voice from start to end ms on the project's timeline, with duration ms of its own
     * audio used from 0 to the full length; the volume split starts at 50, which the volume tests
     * then move to 30.
     */
    private static SoundEntity voice(String path, int start, int end, int duration) {
        SoundEntity voice = new SoundEntity();
        voice.path = path;
        voice.gVideoStartTime = start;
        voice.gVideoEndTime = end;
        voice.duration = duration;
        voice.end = duration;
        voice.musicset_video = 50;
        return voice;
    }

    /** The two videos with the voices. */
    private static MediaDatabase project(SoundEntity... voices) throws IOException {
        MediaDatabase project = new MediaDatabase("/work", "draft");
        // Both calls must return 0, so a video the project rejects stops the test here rather than
        // as a confusing failure later.
        assertEquals(0, project.addClip(video("a.mp4")));
        assertEquals(0, project.addClip(video("b.mp4")));
        for (SoundEntity voice : voices) {
            // Voices are added straight to the list without requestAudioSpace, so tests can set up
            // zero-length or mismatched voices that the screen must deal with on open.
            project.getVoiceList().add(voice);
        }
        return project;
    }

    /** The system's part: binding VoiceClipService gives the service itself. */
    private static VoiceClipService bindableService() {
        // Registers this instance's binder for the service's component name, so when the screen
        // binds VoiceClipService it gets this very object and the test can read its private
        // player; it must be called before open.
        VoiceClipService service = Robolectric.buildService(VoiceClipService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), VoiceClipService.class),
                service.onBind(null));
        return service;
    }

    private void open(MediaDatabase project) {
        // The project travels as the serializableImgData extra; setup takes the editor through
        // create, start and resume before the button is clicked.
        editor = Robolectric.buildActivity(EditorActivity.class, new Intent()
                .putExtra("serializableImgData", project)).setup().get();
        screen = openFromEditor();
    }

    private ConfigVoiceActivity openFromEditor() {
        editor.findViewById(R.id.editor_voice).performClick();
        // Using the intent the editor actually started means ConfigVoiceActivity receives exactly
        // the extras the editor sends, not ones the test assembled.
        started = shadowOf(editor).getNextStartedActivityForResult().intent;
        ActivityController<ConfigVoiceActivity> controller =
                Robolectric.buildActivity(ConfigVoiceActivity.class, started).setup();
        // The focus change and the idle let any work the screen does on focus or posts to the
        // looper finish before the timeline is looked up and measured.
        controller.windowFocusChanged(true);
        idle();
        timeline = (VoiceTimelineView) controller.get().findViewById(R.id.conf_timeline_view);
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void play(long msec) {
        // Advances the paused main looper's clock by msec and runs everything due in that span;
        // playback progress in these tests comes only from this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(msec));
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    private static void touch(View view, int action, float x) {
        // One event at x and a fixed y of 10, followed by an idle so the handler and anything it
        // posts have run before the next event is sent.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
        idle();
    }

    /** Drags the timeline from its middle to x and lets go. */
    private void scrub(float x) {
        // At 40 px a second, a drag from 160 to x moves the playhead by (160 - x) / 40 s: from 0,
        // x 80 lands at 2000 ms and x 120 at 1000 ms; the 300 ms afterwards lets any motion after
        // release settle.
        touch(timeline, MotionEvent.ACTION_DOWN, 160);
        touch(timeline, MotionEvent.ACTION_MOVE, x);
        touch(timeline, MotionEvent.ACTION_UP, x);
        play(300);
    }

    private ArrayList<SoundEntity> voices() {
        // Reads the screen's private working project, so assertions see edits before any result is
        // returned to the editor.
        return ReflectionHelpers.<MediaDatabase>getField(screen, "mediaDatabase").getVoiceList();
    }

    private static void grantMicrophone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void opensWithThePreviewTheProjectsTimelineAndItsLength() throws IOException {
        open(project());

        ViewGroup gl = (ViewGroup) screen.findViewById(R.id.conf_rl_fx_openglview);
        assertEquals(1, gl.getChildCount());
        // The screen is expected to add exactly one preview view to its container, laid out 320 px
        // wide for this 640x360 project.
        assertEquals(320, gl.getChildAt(0).getLayoutParams().width);
        // Two 3000 ms clips sum to 6000 ms, shown as 00:06, while the playhead starts at 00:00.
        assertEquals(6000, timeline.getDurationMsec());
        assertEquals("00:06", text(R.id.conf_text_length));
        assertEquals("00:00", text(R.id.conf_text_seek));
        assertEquals(screen.getString(R.string.toolbox_sound), text(R.id.tv_title));
        assertEquals(View.VISIBLE, visibility(R.id.conf_btn_preview));
        assertTrue(screen.findViewById(R.id.conf_add_music).isEnabled());
    }

    @Test
    public void playMovesTheTimeAndPlaysTheVoiceUntilPause() throws IOException {
        // Bound before opening so the screen's bind request reaches this instance.
        VoiceClipService service = bindableService();
        open(project(voice(audio("v.wav", 3000), 1000, 4000, 3000)));

        click(R.id.conf_btn_preview);
        // After 2500 ms of looper time the seek text shows 00:02, whole seconds only, and the
        // preview button is hidden while playing.
        play(2500);
        assertEquals("00:02", text(R.id.conf_text_seek));
        assertEquals(2500, timeline.getMsecForTimeline(), 50);
        assertEquals(View.GONE, visibility(R.id.conf_btn_preview));
        MediaPlayer player = ReflectionHelpers.getField(service, "player");
        assertTrue(player.isPlaying());
        // The voice starts at 1000 ms on the timeline, so 2500 ms of playback is 1500 ms into its
        // audio, allowed 350 ms either way.
        assertEquals("1.5 s into the voice", 1500, player.getCurrentPosition(), 350);

        // Tapping the preview area pauses both player and timeline; the playhead still sits inside
        // the voice, so it stays the current entity, and a further second of looper time does not
        // move it from 2500.
        click(R.id.conf_preview_container);
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.conf_btn_preview));
        assertSame(voices().get(0), timeline.getCurSoundEntity());
        play(1000);
        assertEquals(2500, timeline.getMsecForTimeline(), 50);
    }

    @Test
    public void holdingRecordGrowsAVoiceFromTheMicrophoneUntilRelease() throws IOException {
        // Without this grant the screen refuses to record, as the next test shows.
        grantMicrophone();
        open(project());
        View record = screen.findViewById(R.id.conf_add_music);

        // Recording lasts while the finger is down; Await.until polls until the growing voice
        // reaches 1300 ms on the timeline, and release then stops it, so the end is checked with
        // 200 ms of slack for the time between poll and release.
        touch(record, MotionEvent.ACTION_DOWN, 10);
        Await.until(() -> voices().get(0).gVideoEndTime >= 1300);
        touch(record, MotionEvent.ACTION_UP, 10);

        assertEquals(1, voices().size());
        SoundEntity voice = voices().get(0);
        assertEquals(0, voice.gVideoStartTime);
        assertEquals(1300, voice.gVideoEndTime, 200);
        assertTrue(voice.duration >= 1300);
        // After recording the playhead is left at the new voice's end.
        assertEquals(voice.gVideoEndTime, timeline.getMsecForTimeline());
        byte[] head = new byte[4];
        try (RandomAccessFile wav = new RandomAccessFile(voice.path, "r")) {
            wav.readFully(head);
            // 16-bit mono at 16 kHz is 2 bytes x 16000 per second, 32 bytes per ms, so a 1300 ms
            // take is about 41600 bytes; the 8000-byte allowance covers the header and timing.
            assertEquals("16-bit mono at 16 kHz for as long as held", voice.duration * 32, wav.length(), 8000);
        }
        assertEquals("RIFF", new String(head, "US-ASCII"));
        assertEquals(screen.getString(R.string.record_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingRefusedOrTooShortLeavesNoVoice() throws IOException {
        open(project());
        View record = screen.findViewById(R.id.conf_add_music);

        // No RECORD_AUDIO grant yet, so pressing shows the refusal toast and adds nothing.
        touch(record, MotionEvent.ACTION_DOWN, 10);
        assertEquals(screen.getString(R.string.disallow_record_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(voices().isEmpty());

        grantMicrophone();
        // With the grant but storage removed, the press shows the storage toast instead and still
        // adds nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        touch(record, MotionEvent.ACTION_DOWN, 10);
        assertEquals(screen.getString(R.string.unvailable_sd), ShadowToast.getTextOfLatestToast());
        assertTrue(voices().isEmpty());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Press and immediate release make a take far under 1 s, which is discarded, leaving no
        // voice and the playhead at 0.
        touch(record, MotionEvent.ACTION_DOWN, 10);
        touch(record, MotionEvent.ACTION_UP, 10);
        assertTrue("a take under 1 s goes", voices().isEmpty());
        assertEquals(0, timeline.getMsecForTimeline());
    }

    @Test
    public void selectedVoiceTakesVolumeARangeAndIsDeleted() throws IOException {
        open(project(voice(audio("v.wav", 2000), 1000, 3000, 2000)));
        SoundEntity voice = voices().get(0);
        // From 0 the drag lands at 2000 ms, inside the voice at 1000 to 3000, which selects it and
        // shows its delete button and volume controls.
        scrub(80);
        assertEquals(2000, timeline.getMsecForTimeline());
        assertSame(voice, timeline.getCurSoundEntity());
        assertEquals(View.VISIBLE, visibility(R.id.conf_del_music));
        assertEquals(View.VISIBLE, visibility(R.id.conf_ln_seek_volume));

        ((SeekBar) screen.findViewById(R.id.conf_volume_seek)).setProgress(30);
        idle();
        // Progress 30 gives the video 30% and the voice 70%, and the voice's musicset_video takes
        // 30.
        assertEquals("30%", text(R.id.conf_volume_video));
        assertEquals("70%", text(R.id.conf_volume_music));
        assertEquals(30, voice.musicset_video);

        click(R.id.bt_duration_selection);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar start = (SeekBar) dialog.findViewById(R.id.sb_duration_start);
        // The start can go up to the 6000 ms timeline less the voice's 2000 ms of audio, so the
        // whole voice still fits.
        assertEquals("the start up to 6 s less the voice's 2 s", 4000, start.getMax());
        SeekBar end = (SeekBar) dialog.findViewById(R.id.sb_duration_end);
        // An end dragged to 0 is clamped to 1000 so the voice keeps at least 1 s, and the start
        // stays at 0.
        end.setProgress(0);
        assertEquals("a voice keeps 1 s", 1000, end.getProgress());
        assertEquals(0, start.getProgress());
        end.setProgress(0);
        assertEquals("also after the start at its lower bound", 1000, end.getProgress());
        assertEquals("00:01", ((TextView) dialog.findViewById(R.id.tv_duration_end)).getText().toString());
        // With the end at 3000, moving the start to 1500 leaves the end alone, since 1500 ms apart
        // is within the voice's 2000 ms.
        end.setProgress(3000);
        start.setProgress(1500);
        assertEquals(3000, end.getProgress());
        // Pushing the end to 4000 pulls the start up to 2000, because the range may not exceed the
        // voice's 2000 ms of audio.
        end.setProgress(4000);
        assertEquals("the end 2 s at most after the start", 2000, start.getProgress());
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        idle();
        // OK applies the dialog's 2000 to 4000 range to the voice, and the playhead is expected at
        // 2100 ms afterwards.
        assertEquals(2000, voice.gVideoStartTime);
        assertEquals(4000, voice.gVideoEndTime);
        assertEquals(2100, timeline.getMsecForTimeline());

        // Delete opens a confirmation dialog; only its OK removes the voice, after which the
        // record button is shown.
        click(R.id.conf_del_music);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        idle();
        assertTrue(voices().isEmpty());
        assertEquals(View.VISIBLE, visibility(R.id.conf_add_music));
    }

    @Test
    public void audioFilePickedFromThisHostBecomesAVoiceAtThePlayhead() throws IOException {
        String speech = audio("speech.mp3", 5000);
        open(project());
        // From 0 the drag puts the playhead at 1000 ms, where the new voice should start.
        scrub(120);

        click(R.id.conf_add_audio);
        // The pick intent opens MusicActivityNew, whose content root is a list; the loop walks its
        // adapter to the speech.mp3 row and clicks it, which sets result code 1.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        MusicActivityNew picker = Robolectric.buildActivity(MusicActivityNew.class, pick).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int item = 0;
        while (!"speech.mp3".equals(list.getAdapter().getItem(item))) {
            item++;
        }
        shadowOf(list).performItemClick(item);
        assertEquals(1, shadowOf(picker).getResultCode());
        // The picker's result and data are handed back to the screen against the same pick intent,
        // as the system would deliver them.
        shadowOf(screen).receiveResult(pick, 1, shadowOf(picker).getResultIntent());
        idle();

        assertEquals(1, voices().size());
        SoundEntity voice = voices().get(0);
        assertEquals(speech, voice.path);
        // The voice starts at the 1000 ms playhead and, with 5000 ms of audio, runs to 6000, the
        // timeline's end.
        assertEquals(1000, voice.gVideoStartTime);
        assertEquals("as far as the end", 6000, voice.gVideoEndTime);
        assertEquals(5000, voice.duration);

        // The playhead is now inside the new voice, so adding again is refused with a toast and no
        // picker starts.
        click(R.id.conf_add_audio);
        assertEquals(screen.getString(R.string.timeline_not_space), ShadowToast.getTextOfLatestToast());
        // From 1000 ms, a drag to x 200 moves back 1000 ms to 0, ahead of the voice, where adding
        // starts the picker.
        scrub(200);
        click(R.id.conf_add_audio);
        // Result code 0 with no data is treated as a cancelled pick.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 0, null);
        idle();
        assertEquals("a cancelled pick leaves nothing", 1, voices().size());
    }

    @Test
    public void backRestoresTheVoicesAndNextKeepsThemBothBackToTheEditor() throws IOException {
        open(project(voice(audio("v.wav", 2000), 0, 2000, 2000)));
        // From 0, x 130 moves 750 ms, inside the voice at 0 to 2000, which selects it so the
        // volume bar acts on it.
        scrub(130);
        ((SeekBar) screen.findViewById(R.id.conf_volume_seek)).setProgress(30);

        // Back is consumed, returns result code 6 and discards the change to 30, so the reopened
        // screen shows the original 50.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals(6, shadowOf(screen).getResultCode());
        shadowOf(editor).receiveResult(started, 6, shadowOf(screen).getResultIntent());
        screen = openFromEditor();
        assertEquals(50, voices().get(0).musicset_video);

        scrub(130);
        ((SeekBar) screen.findViewById(R.id.conf_volume_seek)).setProgress(30);
        // Next also finishes with result code 6 but keeps the change, so after the editor takes
        // the result the reopened screen shows 30.
        click(R.id.rl_next);
        assertTrue(screen.isFinishing());
        assertEquals(6, shadowOf(screen).getResultCode());
        shadowOf(editor).receiveResult(started, 6, shadowOf(screen).getResultIntent());
        screen = openFromEditor();
        assertEquals(30, voices().get(0).musicset_video);
    }

    @Test
    public void voicesWithoutLengthAreDroppedOnOpen() throws IOException {
        String path = audio("v.wav", 2000);
        // The first voice's start equals its end; the second spans 1000 ms on the timeline with
        // only 900 ms of audio; only the third, 2000 ms over 2000 ms of audio, is kept on open.
        open(project(voice(path, 1000, 1000, 2000), voice(path, 1500, 2500, 900), voice(path, 3000, 5000, 2000)));

        assertEquals(1, voices().size());
        assertEquals(3000, voices().get(0).gVideoStartTime);
    }

    @Test
    public void aVoiceFitsWhereNoVoiceIsAndASecondIsFree() {
        MediaDatabase project = new MediaDatabase("/work", "draft");
        project.getVoiceList().add(voice("a", 1000, 2000, 1000));
        project.getVoiceList().add(voice("b", 2900, 4000, 1100));

        // Voices sit at 1000 to 2000 and 2900 to 4000 within 5000 ms: 0 is free; 1500 is under the
        // first voice; from 2000 only 900 ms remain before the second and from 4100 only 900 ms
        // before the end, both under the 1 s a voice needs; 4000 leaves exactly 1000 ms.
        assertTrue(project.requestAudioSpace(0, 5000));
        assertFalse("under a voice", project.requestAudioSpace(1500, 5000));
        assertFalse("900 ms to the next", project.requestAudioSpace(2000, 5000));
        assertTrue(project.requestAudioSpace(4000, 5000));
        assertFalse("900 ms to the end", project.requestAudioSpace(4100, 5000));
    }
}
