/*
 * Drives the real music screen under Robolectric. The editor is built on a project, and the intent
 * from its Music button is fed into a real ConfigMusicActivity. The tests then press buttons, drag
 * the timeline and advance the main looper's clock to let playback run. Media files are empty
 * files on shadow external storage, with their lengths and sizes registered with the media player
 * and metadata shadows, so nothing is decoded. Music playback is checked on AudioClipService's own
 * MediaPlayer, bound through the shadow application. The last two tests call MediaDatabase and
 * ClipManager directly, without a screen.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.tool.TimelineView;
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

import hl.productor.fxlib.FxNativeCleanup;
import hl.productor.fxlib.MediaType;
import hl.productor.player.EditorPlayer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The music screen as the editor's Music button opens it, on a project of two videos (2.5 s and
 * 3 s, so the second starts at 2.5 s) and music files made here; the timeline shows 60 px a
 * second and its cursor sits in its middle (x 160).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigMusicActivityTest {
    private EditorActivity editor;
    /**
     * The intent the Music button started, reused to hand the screen's result back to the editor
     * under the same request.
     */
    private Intent started;
    private ConfigMusicActivity screen;
    private TimelineView timeline;
    /**
     * Path of song.mp3, made afresh for each test in mount.
     */
    private String song;

    @Before
    public void mount() throws IOException {
        // Marks shadow external storage as mounted before any file is made there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        song = music("song.mp3");
    }

    private static File file(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        // Empty files are enough, because the shadows answer for duration and size, not the file
        // content.
        file.createNewFile();
        return file;
    }

    /** A 5 s music file that this host's media player reads. */
    private static String music(String name) throws IOException {
        String path = file(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name).getPath();
        // MediaInfo(5000, 0) means 5000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        return path;
    }

    private static String video(String name, int msec) throws IOException {
        String path = file(Environment.getExternalStorageDirectory(), name).getPath();
        // Registered under the path with the metadata shadow, which answers the app's queries for
        // width, height and duration.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        // The duration goes in as text in ms, the form the retriever reports it in.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + msec);
        return path;
    }

    /** The two videos, with the song on the timeline at each {start, end} (ms). */
    private MediaDatabase project(int[]... sounds) throws IOException {
        MediaDatabase project = new MediaDatabase("/work", "draft");
        // 0 is the result each of these clips must give when added.
        assertEquals(0, project.addClip(video("a.mp4", 2500)));
        assertEquals(0, project.addClip(video("b.mp4", 3000)));
        for (int[] sound : sounds) {
            // Each sound plays the whole 5 s file (0 to 5000 of 5000 ms), not looping, over the
            // given timeline stretch.
            project.addClipAudio("song", song, 0, 5000, 5000, false, sound[0], sound[1], false, false);
        }
        return project;
    }

    /** The system's part: binding AudioClipService gives the service itself. */
    private static AudioClipService bindableService() {
        // create() runs the service's real setup, and the shadow then hands its binder to every
        // bindService call for that component.
        AudioClipService service = Robolectric.buildService(AudioClipService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioClipService.class),
                service.onBind(null));
        return service;
    }

    /** The editor on the project, and the music screen its Music button opens. */
    private void open(MediaDatabase project) {
        // The first test expects this load_type to reach the music screen's intent unchanged.
        editor = Robolectric.buildActivity(EditorActivity.class, new Intent()
                .putExtra("serializableImgData", project).putExtra("load_type", "video")).setup().get();
        screen = openFromEditor();
    }

    private ConfigMusicActivity openFromEditor() {
        editor.findViewById(R.id.editor_music).performClick();
        // The editor starts the screen for a result. Only the intent is taken here, and the screen
        // itself is built by hand next.
        started = shadowOf(editor).getNextStartedActivityForResult().intent;
        ActivityController<ConfigMusicActivity> controller =
                Robolectric.buildActivity(ConfigMusicActivity.class, started).setup();
        // Window focus isn't sent by setup, so it is sent here as a real launch would.
        controller.windowFocusChanged(true);
        // Runs what setup and focus posted, so the timeline is in place when it is looked up.
        idle();
        timeline = (TimelineView) controller.get().findViewById(R.id.conf_timeline_view);
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void play(long msec) {
        // Advances the looper clock by msec, running everything that falls due in that time. This
        // is how playback time passes in these tests.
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

    private void touch(int action, float x) {
        // A single-pointer event at (x, 10) with time 0. The y value only has to fall inside the
        // timeline.
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
        idle();
    }

    /** Drags the timeline from its middle to x and lets go. */
    private void scrub(float x) {
        touch(MotionEvent.ACTION_DOWN, 160);
        touch(MotionEvent.ACTION_MOVE, x);
        touch(MotionEvent.ACTION_UP, x);
        // Gives whatever the release scheduled 200 ms of looper time before the test reads the
        // result.
        play(200);
    }

    private ArrayList<SoundEntity> sounds() {
        return timeline.getMediaDatabase().getSoundList();
    }

    private static MediaPlayer musicPlayer(AudioClipService service) {
        // Reads the service's mediaPlayer field by reflection.
        return ReflectionHelpers.getField(service, "mediaPlayer");
    }

    @Test
    public void opensWithThePreviewTheProjectsTimelineAndItsLength() throws IOException {
        open(project());

        ViewGroup gl = (ViewGroup) screen.findViewById(R.id.conf_rl_fx_openglview);
        // Exactly one preview view is placed in the container, 320 px wide.
        assertEquals(1, gl.getChildCount());
        assertEquals(320, gl.getChildAt(0).getLayoutParams().width);
        // 2500 + 3000: the two videos end to end.
        assertEquals(5500, timeline.getDurationMsec());
        // Times show whole seconds, truncated, so 5.5 s reads 00:05.
        assertEquals("00:05", text(R.id.conf_text_length));
        assertEquals("00:00", text(R.id.conf_text_seek));
        assertEquals(View.VISIBLE, visibility(R.id.conf_btn_preview));
        assertTrue(screen.findViewById(R.id.conf_add_music).isEnabled());
        assertEquals("video", started.getStringExtra("load_type"));
    }

    @Test
    public void playMovesTheTimeTheTimelineAndTheMusicUntilPauseAndTheEnd() throws IOException {
        // Made bindable before the screen opens, so the screen's bind gets this service.
        AudioClipService service = bindableService();
        open(project(new int[] {0, 3000}));

        click(R.id.conf_btn_preview);
        // 1.5 s of looper time plays 1.5 s of project. The seek text truncates this to 00:01.
        play(1500);
        assertEquals("00:01", text(R.id.conf_text_seek));
        assertEquals(1500, timeline.getMsecForTimeline(), 50);
        assertEquals(View.GONE, visibility(R.id.conf_btn_preview));
        MediaPlayer music = musicPlayer(service);
        assertTrue(music.isPlaying());
        // The music's own position follows project time to within 350 ms.
        assertEquals(1500, music.getCurrentPosition(), 350);

        // Tapping the preview pauses playback, and further looper time must not move the timeline.
        click(R.id.conf_preview_container);
        assertFalse(music.isPlaying());
        assertEquals(View.VISIBLE, visibility(R.id.conf_btn_preview));
        play(1000);
        assertEquals(1500, timeline.getMsecForTimeline(), 50);

        click(R.id.conf_btn_preview);
        // 1.5 + 1.7 = 3.2 s, past the music's 3 s end, so its player has stopped.
        play(1700);
        assertFalse("no music after 3 s", music.isPlaying());
        // Another 3 s passes the 5.5 s end. Playback then returns to 0 and shows the play button
        // again.
        play(3000);
        assertEquals("back at the start after the end", "00:00", text(R.id.conf_text_seek));
        assertEquals(0, timeline.getMsecForTimeline());
        assertEquals(View.VISIBLE, visibility(R.id.conf_btn_preview));
    }

    @Test
    public void scrubbingSeeksThePreviewIntoTheClipUnderTheCursor() throws IOException {
        open(project(new int[] {0, 1000}));

        // From x 160 to 70 is 90 px. At 60 px a second that moves the cursor 1.5 s later, into the
        // first video.
        scrub(70);
        assertEquals(1500, timeline.getMsecForTimeline());
        assertEquals("00:01", text(R.id.conf_text_seek));
        // Within the first video the player's time equals project time.
        assertEquals(1500, FxNativeCleanup.getCurPlayingTime());
        // At 1.5 s the music (0 to 1 s) lies behind the cursor, so adding is offered.
        assertEquals(View.VISIBLE, visibility(R.id.conf_add_music));

        // Another 90 px reaches project time 3 s, which is 0.5 s into the second video, since it
        // starts at 2.5 s.
        scrub(70);
        assertEquals("the second video, 0.5 s in", 500, FxNativeCleanup.getCurPlayingTime());
        // Dragging 150 px right goes back 2.5 s, to 0.5 s, inside the music, so delete replaces
        // add.
        scrub(310);
        assertEquals(500, timeline.getMsecForTimeline());
        assertEquals(View.VISIBLE, visibility(R.id.conf_del_music));
        assertEquals(View.GONE, visibility(R.id.conf_add_music));
    }

    @Test
    public void musicPickedFromThisHostGoesInAtTheCursorUntilTheTimelineIsFull() throws IOException {
        open(project());
        // 60 px left of the middle puts the cursor at 1 s.
        scrub(100);

        click(R.id.conf_add_music);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The cursor time reaches the picker in seconds: 1.0 for 1 s.
        assertEquals(1.0f, pick.getFloatExtra("editorRenderTime", 0), 0.01f);
        MusicActivityNew picker = Robolectric.buildActivity(MusicActivityNew.class, pick).setup().get();
        // The picker's list is the first child of its content view, and its items are file names.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int item = 0;
        // The song is found by its name, not by a fixed position.
        while (!"song.mp3".equals(list.getAdapter().getItem(item))) {
            item++;
        }
        shadowOf(list).performItemClick(item);
        assertTrue(picker.isFinishing());
        // The picker finishes with code 2, which is passed to the screen unchanged along with the
        // picker's result intent.
        assertEquals(2, shadowOf(picker).getResultCode());
        shadowOf(screen).receiveResult(pick, 2, shadowOf(picker).getResultIntent());
        // Runs what the screen posted on taking the result before it is checked.
        idle();

        assertEquals(1, sounds().size());
        SoundEntity added = sounds().get(0);
        assertEquals(song, added.path);
        assertEquals(1000, added.gVideoStartTime);
        // Starting at the 1 s cursor, the looping music runs on to the project's 5.5 s end,
        // although the file lasts only 5 s.
        assertEquals("a looping music fills the room", 5500, added.gVideoEndTime);
        assertEquals("00:01", text(R.id.conf_text_seek));
        assertEquals(View.VISIBLE, visibility(R.id.conf_del_music));
        // The picker's static selection must be empty again once the screen has used it.
        assertNull(MusicActivityNew.selectedSound);

        // The cursor is still at 1 s, now under a music that reaches the end. So no picker starts,
        // and a toast reports there is no room.
        click(R.id.conf_add_music);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(screen.getString(R.string.timeline_not_space), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedMusicIsDraggedSetInTheDialogAndDeleted() throws IOException {
        // One music from 3.5 to 5 s.
        open(project(new int[] {3500, 5000}));
        // From 160 to -80 is 240 px, 4 s later, which puts the cursor inside the music and selects
        // it.
        scrub(-80);
        SoundEntity sound = sounds().get(0);
        assertSame(sound, timeline.getCurSoundEntity());

        // The start handle (x 130) to 3 s: 0.5 s into the second video, which starts at 2.5 s.
        touch(MotionEvent.ACTION_DOWN, 130);
        // 30 px left is 0.5 s earlier: 3.5 − 0.5 = 3 s.
        touch(MotionEvent.ACTION_MOVE, 100);
        assertEquals(3000, sound.gVideoStartTime);
        touch(MotionEvent.ACTION_UP, 100);
        assertEquals("snapped to the decoder's frame", 3000, sound.gVideoStartTime);
        // Releasing a handle moves the cursor to that handle's time.
        assertEquals(3000, timeline.getMsecForTimeline());
        // The end handle (x 280) past the end stops at the end.
        touch(MotionEvent.ACTION_DOWN, 280);
        // With the cursor at 3 s, x 280 is 5 s. Moving to 340 adds 1 s, to 6 s, past the 5.5 s
        // project, so the end is held at 5.5 s.
        touch(MotionEvent.ACTION_MOVE, 340);
        touch(MotionEvent.ACTION_UP, 340);
        assertEquals(5500, sound.gVideoEndTime);
        // The cursor follows the end handle to 5.5 s, shown as 00:05.
        assertEquals("00:05", text(R.id.conf_text_seek));

        // Opens the dialog for the selected music's start and end, in ms.
        click(R.id.bt_duration_selection);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar start = (SeekBar) dialog.findViewById(R.id.sb_duration_start);
        // A start of 5.5 s would leave no music, so the bar is held 0.5 s before the end, at 5.0
        // s.
        start.setProgress(5500);
        assertEquals("a music keeps 0.5 s", 5000, start.getProgress());
        assertEquals(5500, ((SeekBar) dialog.findViewById(R.id.sb_duration_end)).getProgress());
        // The start goes back to 0 first, so the end's lower bound becomes 0 + 500.
        start.setProgress(0);
        ((SeekBar) dialog.findViewById(R.id.sb_duration_end)).setProgress(0);
        assertEquals("also after the start at its lower bound", 500,
                ((SeekBar) dialog.findViewById(R.id.sb_duration_end)).getProgress());
        start.setProgress(3200);
        ((SeekBar) dialog.findViewById(R.id.sb_duration_end)).setProgress(4800);
        // OK writes both values to the music and moves the cursor to the new start.
        dialog.findViewById(R.id.bt_dialog_ok).performClick();
        assertEquals(3200, sound.gVideoStartTime);
        assertEquals(4800, sound.gVideoEndTime);
        assertEquals(3200, timeline.getMsecForTimeline());

        // Deleting the selected music empties the list and brings back the add button.
        click(R.id.conf_del_music);
        assertTrue(sounds().isEmpty());
        assertEquals(View.VISIBLE, visibility(R.id.conf_add_music));
    }

    @Test
    public void volumeSliderSplitsVideoAndMusic() throws IOException {
        AudioClipService service = bindableService();
        // Two musics: 0–1 s and 2–3 s.
        open(project(new int[] {0, 1000}, new int[] {2000, 3000}));
        // Plays 0.5 s and pauses inside the first music before the volume is moved.
        click(R.id.conf_btn_preview);
        play(500);
        click(R.id.conf_preview_container);

        ((SeekBar) screen.findViewById(R.id.conf_volume_seek)).setProgress(30);
        // The bar sets the video's share: 30 leaves 70 for the music.
        idle();
        assertEquals("30%", text(R.id.conf_volume_video));
        assertEquals("70%", text(R.id.conf_volume_music));
        assertEquals(30, sounds().get(0).musicset_video);
        // The setting reaches every music, not only the one under the cursor.
        assertEquals(30, sounds().get(1).musicset_video);
        // The music player's volume is the music share as a fraction: 70 / 100 = 0.7.
        assertEquals(0.7f, shadowOf(musicPlayer(service)).getLeftVolume(), 0.001f);

        ((SeekBar) screen.findViewById(R.id.conf_volume_seek)).setProgress(0);
        // A video share of 0 mutes the video, and a toast reports it.
        idle();
        assertEquals(screen.getString(R.string.video_mute_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backRestoresTheMusicAndNextKeepsItBothBackToTheEditor() throws IOException {
        open(project(new int[] {0, 1000}));
        // 30 px left puts the cursor at 0.5 s, inside the music (0 to 1 s).
        scrub(130);
        ((SeekBar) screen.findViewById(R.id.conf_volume_seek)).setProgress(30);

        // Back is consumed and finishes with result 6, the same code as Next. The two differ in
        // the sounds they hand back.
        assertTrue(screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));
        assertEquals(6, shadowOf(screen).getResultCode());
        // Feeds the result to the editor under the original request, as the system would. The
        // screen is then reopened from the editor's current project.
        shadowOf(editor).receiveResult(started, 6, shadowOf(screen).getResultIntent());
        screen = openFromEditor();
        // The 30 set before Back is gone, and the music is back at 0.
        assertEquals(0, sounds().get(0).musicset_video);

        scrub(130);
        ((SeekBar) screen.findViewById(R.id.conf_volume_seek)).setProgress(30);
        click(R.id.rl_next);
        assertTrue(screen.isFinishing());
        assertEquals(6, shadowOf(screen).getResultCode());
        shadowOf(editor).receiveResult(started, 6, shadowOf(screen).getResultIntent());
        screen = openFromEditor();
        // After Next, the 30 survives the round trip through the editor.
        assertEquals(30, sounds().get(0).musicset_video);
    }

    @Test
    public void musicFitsWhereNoMusicIsAndHalfASecondIsFree() {
        MediaDatabase project = new MediaDatabase("/work", "draft");
        // Two musics, at 1–2 s and 2.4–3 s. The last argument of requestMusicSpace is the 5 s end
        // that the free stretch must fit before.
        project.addClipAudio("a", song, 0, 5000, 5000, false, 1000, 2000, false, false);
        project.addClipAudio("b", song, 0, 5000, 5000, false, 2400, 3000, false, false);

        // At 0, the next music starts 1 s away, more than the needed 0.5 s.
        assertTrue(project.requestMusicSpace(0, 5000));
        assertFalse("under a music", project.requestMusicSpace(1000, 5000));
        assertFalse("400 ms to the next", project.requestMusicSpace(2000, 5000));
        // At 3 s, exactly where the second music ends, the 2 s up to the end count as free.
        assertTrue(project.requestMusicSpace(3000, 5000));
        assertFalse("400 ms to the end", project.requestMusicSpace(4600, 5000));
        // At the end itself nothing is left.
        assertFalse(project.requestMusicSpace(5000, 5000));
    }

    @Test
    public void clipUnderATimeIsTheOneThatEndsAfterIt() throws IOException {
        EditorPlayer player = new EditorPlayer(RuntimeEnvironment.getApplication(),
                new Handler(Looper.getMainLooper()));
        // getClipIndex takes seconds as a float, not ms. Before a project is loaded it answers -1.
        ClipManager clips = new ClipManager(RuntimeEnvironment.getApplication(), player, null);
        assertEquals(-1, clips.getClipIndex(1));
        MediaDatabase project = project();
        // An image clip after the two videos.
        assertEquals(0, project.addClip(file(Environment.getExternalStorageDirectory(), "c.jpg").getPath()));
        clips.loadMediaDatabase(project);

        assertEquals(0, clips.getClipIndex(0));
        // 2.49 s still lies in the first video, which ends at 2.5 s. 2.5 s itself already belongs
        // to the second video.
        assertEquals(0, clips.getClipIndex(2.49f));
        assertEquals(1, clips.getClipIndex(2.5f));
        // 5.5 s, where the second video ends, is where the image starts.
        assertEquals(2, clips.getClipIndex(5.5f));
        assertEquals("the last from the end on", 2, clips.getClipIndex(20));
        // 2.5 + 3 leaves 4 s of the 9.5 s total for the image.
        assertEquals(9.5f, clips.getTimeline().getTotalDuration(), 0.001f);
        assertEquals(2.5f, clips.getClipStartTime(1), 0.001f);
        assertSame(MediaType.Video, clips.getClip(1).type);
        assertSame(MediaType.Image, clips.getClip(2).type);
        // Index 3 is past the three clips, so the result is null.
        assertNull(clips.getClip(3));
    }
}
