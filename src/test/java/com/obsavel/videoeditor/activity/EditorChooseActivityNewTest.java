/*
 * Exercises the clip chooser screen under Robolectric against files created on external storage,
 * which HostMediaProvider lists and ShadowMediaMetadataRetriever describes by path with size,
 * length and whether a video has sound. Each test opens the screen with load type, bottom bar flag
 * and editor type extras, waits until the folder list has filled, then opens folders, taps grid
 * items or delivers activity results. Assertions read the screen's private project, the intents it
 * starts, its toasts and dialogs. Static state in MainActivity, the application and ad control is
 * reset before and after every test because the screen reads and writes it across instances.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsavel.billing.google.BillingManager;
import com.obsavel.videoeditor.Await;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.entity.FxFilterEffect;
import com.obsavel.videoeditor.notification.PathManager;
import com.obsavel.videoeditor.tool.ClipFolder;
import com.obsavel.videoeditor.tool.ClipItem;
import com.obsavel.videoeditor.tool.SettingsUtil;
import com.obsavel.videoeditor.util.ChannelHelper;
import com.obsavel.videoeditor.view.StoryBoardView;
import com.video.music.show.R;

import hostmedia.HostMediaProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorChooseActivityNewTest {
    /**
     * Storage root under which setUp builds Camera with a photo and a video, Movies with two
     * videos, and Pictures with one image.
     */
    private File root;

    /** The screen keeps its folder cache, capture file and ad and purchase state in statics. */
    @Before
    @After
    public void resetStatics() {
        // A new list object each time, since one test checks that the screen keeps reusing the
        // very instance it cached.
        MainActivity.clipFolders = new ArrayList<ClipFolder>();
        // The empty type is also what the screen leaves after a camera take, the state in which
        // the next open scans again.
        MainActivity.clipFoldersType = "";
        MainActivity.captureUri = null;
        VideoEditorApplication.isPurchased = false;
        AdTrafficControl.ad_show_time = 0;
    }

    @Before
    public void setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers HostMediaProvider under the media authority so the screen's folder and clip
        // queries reach it.
        Robolectric.setupContentProvider(HostMediaProvider.class, "media");
        root = Environment.getExternalStorageDirectory();
        file("DCIM/Camera/b.jpg");
        video("DCIM/Camera/a.mp4", 1280, 720, true);
        // Of the three videos only m1.mp4 has no sound, which the mp3 tests depend on.
        video("Movies/m1.mp4", 1280, 720, false);
        video("Movies/m2.mp4", 1280, 720, true);
        file("Pictures/p.png");
    }

    private String file(String name) throws IOException {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file.getPath();
    }

    private String video(String name, int width, int height, boolean sound) throws IOException {
        String path = file(name);
        // Metadata is keyed by path; has-audio is the string yes or no.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, sound ? "yes" : "no");
        return path;
    }

    private static Intent intent(String loadType, String bottomShow, String editorType) {
        // The type extra is input unless a test puts add over it; the other three extras go in as
        // the test names them.
        return new Intent(RuntimeEnvironment.getApplication(), EditorChooseActivityNew.class)
                .putExtra("type", "input").putExtra("load_type", loadType)
                .putExtra("bottom_show", bottomShow).putExtra("editortype", editorType);
    }

    private static EditorChooseActivityNew open(Intent intent) throws Exception {
        EditorChooseActivityNew activity = Robolectric.buildActivity(EditorChooseActivityNew.class, intent)
                .setup().get();
        ListView list = (ListView) activity.findViewById(R.id.editor_list);
        // Await.until polls while the list fills; folders() leaves the last row out, so a count
        // over 1 means at least one folder has arrived.
        Await.until(() -> list.getAdapter().getCount() > 1);
        return activity;
    }

    private static String folders(EditorChooseActivityNew activity) {
        ListView list = (ListView) activity.findViewById(R.id.editor_list);
        List<String> names = new ArrayList<String>();
        // Stops one row short because the last row is not a ClipFolder; each folder is written as
        // name:count, giving e.g. [Movies:2, Camera:1] so contents and sort order are checked in
        // one string.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            ClipFolder folder = (ClipFolder) list.getAdapter().getItem(i);
            names.add(folder.name + ":" + folder.clips.size());
        }
        return names.toString();
    }

    private static String text(EditorChooseActivityNew activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString();
    }

    private static void openFolder(EditorChooseActivityNew activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.editor_list);
        // Position 0 is the first folder in the current sort order, which differs between load
        // types and sort modes.
        list.performItemClick(null, position, position);
    }

    private static GridView grid(EditorChooseActivityNew activity) {
        return (GridView) activity.findViewById(R.id.gridView2);
    }

    private static void tap(EditorChooseActivityNew activity, String name) {
        GridView grid = grid(activity);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Matches the first grid item with this name, clicks it and idles so the click's
            // posted work is done before the test looks; an absent name fails at once.
            if (((ClipItem) grid.getAdapter().getItem(i)).name.equals(name)) {
                grid.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(name + " not in the grid");
    }

    private static MediaDatabase project(EditorChooseActivityNew activity) {
        // Reads the screen's private working project through reflection.
        return ReflectionHelpers.getField(activity, "project");
    }

    private static String clips(MediaDatabase project) {
        StringBuilder s = new StringBuilder();
        for (MediaClip clip : project.getClipArray()) {
            // Clip file names in project order, space-separated, e.g. a.mp4 b.jpg, so order
            // changes are visible.
            s.append(new File(clip.path).getName()).append(' ');
        }
        return s.toString().trim();
    }

    private static void click(EditorChooseActivityNew activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pick(EditorChooseActivityNew activity, String path) {
        // Clearing toasts first lets a null return mean the pick showed no toast; the file URI is
        // delivered as a result for request 1001.
        ShadowToast.reset();
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(path))));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void toolboxAndHomeExtrasListTheHostsFoldersInTheSavedSortOrder() throws Exception {
        // With default sorting and load type video, Movies comes before Camera and neither the
        // Camera photo nor Pictures is listed.
        assertEquals("[Movies:2, Camera:1]", folders(open(intent("video", "false", "trim"))));
        SettingsUtil.setSortMode(RuntimeEnvironment.getApplication(), 1);
        // Sort mode 1 and load type image/video: a different type is scanned again rather than
        // taken from the cache, and lists Camera with both files first.
        assertEquals("[Camera:2, Movies:2, Pictures:1]", folders(open(intent("image/video", "true", "editor_video"))));
    }

    @Test
    public void filterPopupRequeriesAndRelabelsAndTheMenuKeyResorts() throws Exception {
        EditorChooseActivityNew activity = open(intent("image/video", "true", "editor_video"));
        assertEquals("All", text(activity, R.id.editor_file_filter_label));
        // Opening the filter popup marks the arrow selected; choosing video requeries the folders,
        // relabels the filter and unselects the arrow.
        activity.findViewById(R.id.editor_file_filter_lay).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(activity.findViewById(R.id.editor_file_filter_arrow).isSelected());
        popup.getContentView().findViewById(R.id.popup_clips_video).performClick();
        Await.until(() -> folders(activity).equals("[Movies:2, Camera:1]"));
        assertEquals("Video", text(activity, R.id.editor_file_filter_label));
        assertFalse(activity.findViewById(R.id.editor_file_filter_arrow).isSelected());

        // The menu key opens a sort dialog; rb_1 resorts the video-only list to Camera first and
        // saves sort mode 1 in settings.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_1).performClick();
        assertEquals("[Camera:1, Movies:2]", folders(activity));
        assertEquals(1, SettingsUtil.getSortMode(activity));
    }

    @Test
    public void aFolderShowsItsClipsRefreshRequeriesItAndBackReturnsToTheList() throws Exception {
        EditorChooseActivityNew activity = open(intent("video", "false", "trim"));
        // Movies is the first folder here; opening it hides the folder list and shows its two
        // videos.
        openFolder(activity, 0);
        assertEquals("Movies", text(activity, R.id.tv_title));
        assertEquals(View.GONE, activity.findViewById(R.id.editor_list).getVisibility());
        assertEquals(2, grid(activity).getAdapter().getCount());
        // The new file only appears after the refresh button requeries the folder, growing the
        // grid to three.
        video("Movies/m3.mp4", 640, 480, true);
        activity.findViewById(R.id.rl_take_a_refresh_editro_choose).performClick();
        Await.until(() -> grid(activity).getAdapter().getCount() == 3);
        // Back from a folder's grid returns to the folder list instead of finishing the screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editor_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.folder_detail).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void multiClipTapsAddAndRemoveAndTheStoryboardDeletesAndMoves() throws Exception {
        EditorChooseActivityNew activity = open(intent("image/video", "true", "editor_video"));
        // With image/video and default sorting the first folder holds a.mp4 and b.jpg.
        openFolder(activity, 0);
        tap(activity, "a.mp4");
        tap(activity, "b.jpg");
        MediaDatabase project = project(activity);
        assertEquals("a.mp4 b.jpg", clips(project));
        // Tapping a chosen clip again removes it; a further tap appends it after b.jpg, giving
        // b.jpg a.mp4.
        tap(activity, "a.mp4");
        assertEquals("b.jpg", clips(project));
        tap(activity, "a.mp4");
        GridView board = ((StoryBoardView) activity.findViewById(R.id.choose_storyboard_view)).getSortClipGridView();
        shadowOf(Looper.getMainLooper()).idle();
        View first = board.getChildAt(0);
        View second = board.getChildAt(1);
        // Long-pressing the first storyboard cell and lifting over the centre of the second swaps
        // them back to a.mp4 b.jpg, and the clip now second gets index 1.
        first.performLongClick();
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                second.getLeft() + second.getWidth() / 2f, second.getTop() + second.getHeight() / 2f, 0));
        assertEquals("a.mp4 b.jpg", clips(project));
        assertEquals(1, project.getClipArray().get(1).index);
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting the second storyboard clip, b.jpg, removes it from the project and drops its
        // grid selection count to 0, while a.mp4 keeps 1.
        board.getChildAt(1).findViewById(R.id.storyboard_clip_delete).performClick();
        assertEquals("a.mp4", clips(project));
        assertEquals(0, ((ClipItem) grid(activity).getAdapter().getItem(1)).selectCount);
        assertEquals(1, ((ClipItem) grid(activity).getAdapter().getItem(0)).selectCount);
    }

    @Test
    public void singleClipVideosOpenTheTrimToolWithTheirExtras() throws Exception {
        // In trim mode one tap opens TrimActivity at once, passing the clip's name and path and a
        // one-item playlist at position 0, and finishes the chooser.
        EditorChooseActivityNew trim = open(intent("video", "false", "trim"));
        openFolder(trim, 0);
        tap(trim, "m1.mp4");
        Intent started = shadowOf(trim).getNextStartedActivity();
        assertEquals(TrimActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("trim", started.getStringExtra("editor_type"));
        assertEquals("m1.mp4", started.getStringExtra("name"));
        assertEquals(new File(root, "Movies/m1.mp4").getPath(), started.getStringExtra("path"));
        assertEquals("[" + started.getStringExtra("path") + "]", started.getStringArrayListExtra("playlist").toString());
        assertEquals(0, started.getIntExtra("selected", -1));
        assertTrue(trim.isFinishing());

        // mp3 mode refuses m1.mp4, which has no sound, with a toast and starts nothing; m2.mp4
        // opens the tool with trimaudio 1.
        EditorChooseActivityNew mp3 = open(intent("video", "false", "mp3"));
        openFolder(mp3, 0);
        tap(mp3, "m1.mp4");
        assertEquals("This video has no sound to convert.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mp3).getNextStartedActivity());
        tap(mp3, "m2.mp4");
        assertEquals(1, shadowOf(mp3).getNextStartedActivity().getIntExtra("trimaudio", 0));
    }

    @Test
    public void nextWithoutClipsToastsElseOpensTheEditorWithTheProject() throws Exception {
        EditorChooseActivityNew activity = open(intent("image/video", "true", "editor_video"));
        // With no clips, Next only toasts and starts nothing.
        click(activity, R.id.btn_next_editor_choose);
        assertEquals("Add at least one clip first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        openFolder(activity, 0);
        tap(activity, "b.jpg");
        tap(activity, "a.mp4");
        // Next starts EditorActivity with the clips in tapping order, b.jpg then a.mp4, the
        // playlist holding only b.jpg, the origin flag set, and finishes the chooser.
        click(activity, R.id.btn_next_editor_choose);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("image/video", started.getStringExtra("load_type"));
        assertEquals("editor_video", started.getStringExtra("editor_type"));
        assertEquals("b.jpg a.mp4", clips((MediaDatabase) started.getSerializableExtra("serializableImgData")));
        assertEquals("[" + new File(root, "DCIM/Camera/b.jpg") + "]", started.getStringArrayListExtra("playlist").toString());
        assertTrue(started.getBooleanExtra("is_from_editor_choose", false));
        assertTrue(activity.isFinishing());

        Intent noLoadType = intent("image/video", "true", "editor_video");
        // Without a load_type extra, Next still reaches EditorActivity.
        noLoadType.removeExtra("load_type");
        EditorChooseActivityNew untyped = open(noLoadType);
        openFolder(untyped, 0);
        tap(untyped, "b.jpg");
        click(untyped, R.id.btn_next_editor_choose);
        assertEquals(EditorActivity.class.getName(), shadowOf(untyped).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void capturesAndPicksFromOtherAppsAddTheReturnedFiles() throws Exception {
        EditorChooseActivityNew activity = open(intent("image/video", "true", "editor_video"));
        // No camera feature is declared yet, so the video button only toasts.
        click(activity, R.id.rl_get_video_editor_choose);
        assertEquals("This device has no camera.", ShadowToast.getTextOfLatestToast());
        // With storage unmounted the photo button cannot create its output file, toasts and starts
        // nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(activity, R.id.rl_take_a_picture_editro_choose);
        assertEquals("The file for the capture could not be made.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Once a camera is declared the photo button starts ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT
        // inside the Camera folder under PathManager's root.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        click(activity, R.id.rl_take_a_picture_editro_choose);
        ShadowActivity.IntentForResult photo = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        File shot = new File(ChannelHelper.getPath(activity, (Uri) photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        assertEquals(new File(PathManager.getRootDir(), "Camera"), shot.getParentFile());
        // The test creates the output file itself and returns RESULT_OK with no data, so the
        // screen must take the photo from the output URI it chose.
        shot.createNewFile();
        shadowOf(activity).receiveResult(photo.intent, Activity.RESULT_OK, null);

        click(activity, R.id.rl_get_video_editor_choose);
        // With a camera the video button starts CameraActivity for request 2001; recording there
        // returns a result that, per the final check, adds a.mp4.
        ShadowActivity.IntentForResult record = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2001, record.requestCode);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, record.intent).setup().get();
        camera.findViewById(R.id.camera_record).performClick();
        shadowOf(activity).receiveResult(record.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        // Manual search starts ACTION_GET_CONTENT; the file URI handed back adds p.png after the
        // earlier two.
        click(activity, R.id.ln_choose_manual_search);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(root, "Pictures/p.png"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shot.getName() + " a.mp4 p.png", clips(project(activity)));
    }

    @Test
    public void backLeavesTheGridThenOkOnTheDraftQuestionSavesTheDraft() throws Exception {
        EditorChooseActivityNew activity = open(intent("image/video", "true", "editor_video"));
        openFolder(activity, 0);
        tap(activity, "b.jpg");
        // The first back leaves the grid; the second, with a clip chosen, asks whether to save a
        // draft.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editor_list).getVisibility());
        activity.onBackPressed();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("Save the clips as a draft?", ((TextView) question.findViewById(R.id.tv_dialog_message)).getText().toString());
        // OK writes the project into the drafts folder and starts MyStudioActivity with
        // REQUEST_CODE 1; Await.until waits until the screen finishes.
        question.findViewById(R.id.bt_dialog_ok).performClick();
        Await.until(activity::isFinishing);
        Intent studio = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyStudioActivity.class.getName(), studio.getComponent().getClassName());
        assertEquals(1, studio.getIntExtra("REQUEST_CODE", 0));
        File[] drafts = new File(VideoEditorApplication.getRootPath(), "drafts").listFiles();
        assertEquals(1, drafts.length);
        // The draft is read back with Java serialization to confirm it holds b.jpg.
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(drafts[0]));
        assertEquals("b.jpg", clips((MediaDatabase) in.readObject()));
        in.close();

        EditorChooseActivityNew other = open(intent("image/video", "true", "editor_video"));
        openFolder(other, 0);
        tap(other, "b.jpg");
        other.onBackPressed();
        other.onBackPressed();
        // Cancel on the same question finishes the screen without starting anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_cancel).performClick();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void theFreeBannerOffersProAndAPurchaseHidesIt() throws Exception {
        EditorChooseActivityNew activity = open(intent("image/video", "true", "editor_video"));
        ViewGroup banner = (ViewGroup) activity.findViewById(R.id.ly_banner);
        // Unpurchased with the ad time reset, the banner shows an Ad entry.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        // Tapping it offers the pro version; OK starts a store intent whose data ends with a
        // referrer naming selectbanner, and purchase state stays unchanged.
        banner.getChildAt(0).performClick();
        Dialog pro = ShadowDialog.getLatestDialog();
        assertEquals("Pro version", title(pro));
        pro.findViewById(R.id.bt_dialog_ok).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .endsWith("&referrer=utm_source%3Dselectbanner%26utm_medium%3Dbanner"));
        assertFalse(VideoEditorApplication.isPurchased || VideoEditorApplication.isProVersion());

        // After the purchase is recorded and the ad time cleared, a newly opened screen hides the
        // banner.
        BillingManager.recordPurchase(activity, "android.xvideostdio.billing.wipeoffad");
        AdTrafficControl.ad_show_time = 0;
        activity = open(intent("image/video", "true", "editor_video"));
        assertEquals(View.GONE, activity.findViewById(R.id.ly_banner).getVisibility());
    }

    @Test
    public void a4kVideoAsksForProAndTheDialogOnlyOpensTheStore() throws Exception {
        video("Movies/uhd.mp4", 3840, 2160, true);
        EditorChooseActivityNew activity = open(intent("image/video", "true", "editor_video"));
        openFolder(activity, 0);
        // A 3840x2160 clip is not added but opens the 4K dialog; OK only starts the store with a
        // 4kbanner referrer, and a second tap still adds nothing.
        tap(activity, "uhd.mp4");
        assertEquals(0, project(activity).getClipArray().size());
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals("4K video", title(upgrade));
        upgrade.findViewById(R.id.bt_dialog_ok).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .endsWith("&referrer=utm_source%3D4kbanner%26utm_medium%3Dbanner"));
        tap(activity, "uhd.mp4");
        assertEquals(0, project(activity).getClipArray().size());
        assertFalse(VideoEditorApplication.isPurchased || VideoEditorApplication.isProVersion());
    }

    @Test
    public void eachAddRefusalShowsItsToast() throws Exception {
        String broken = file("Movies/broken.mp4");
        // The retriever throws for broken.mp4, so it is refused as unsupported just like the text
        // file.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new IllegalArgumentException());
        EditorChooseActivityNew activity = open(intent("image/video", "true", "editor_video"));
        // A 7680x4320 video is refused as too large.
        assertEquals("This video is too large to edit.", pick(activity, video("Movies/8k.mp4", 7680, 4320, true)));
        assertEquals("This file's format is not supported.", pick(activity, file("Documents/notes.txt")));
        assertEquals("This file's format is not supported.", pick(activity, broken));
        List<MediaClip> clips = project(activity).getClipArray();
        // Padding the project to 100 clips reaches the limit, so even a valid picture is refused
        // and the count stays 100.
        while (clips.size() < 100) {
            clips.add(new MediaClip());
        }
        assertEquals("No more clips can be added.", pick(activity, new File(root, "Pictures/p.png").getPath()));
        assertEquals(100, clips.size());

        EditorChooseActivityNew photos = open(intent("image", "true", "editor_photo"));
        // In photo mode a video pick is refused as mixing types and the project stays empty.
        assertEquals("Photos and videos cannot be mixed here.", pick(photos, new File(root, "Movies/m1.mp4").getPath()));
        assertEquals(0, project(photos).getClipArray().size());
    }

    @Test
    public void singleClipPicksAndRecordingsAreCheckedBeforeTheToolOpens() throws Exception {
        EditorChooseActivityNew activity = open(intent("video", "false", "trim"));
        // Single-clip mode checks picks before opening the tool: an image is unsupported, 8K is
        // too large, and a portrait 2160x3840 still counts as 4K and opens the dialog without
        // starting anything.
        assertEquals("This file's format is not supported.", pick(activity, new File(root, "Pictures/p.png").getPath()));
        assertEquals("This video is too large to edit.", pick(activity, video("Movies/8k.mp4", 7680, 4320, true)));
        pick(activity, video("Movies/uhd.mp4", 2160, 3840, true));
        assertEquals("4K video", title(ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(activity, R.id.rl_get_video_editor_choose);
        ShadowActivity.IntentForResult record = shadowOf(activity).getNextStartedActivityForResult();
        // Here the video button starts the system ACTION_VIDEO_CAPTURE; a returned m2.mp4 passes
        // the checks and opens the tool with its name.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
        shadowOf(activity).receiveResult(record.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(root, "Movies/m2.mp4"))));
        assertEquals("m2.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("name"));
    }

    @Test
    public void theFolderListIsReusedForTheSameTypeUntilACameraTakeInvalidatesIt() throws Exception {
        open(intent("video", "false", "trim"));
        List<ClipFolder> cached = MainActivity.clipFolders;
        // Opening with load type video fills the static cache; the selection count is set on it to
        // see whether the next open clears it.
        cached.get(0).clips.get(0).selectCount = 1;
        String take = video("Clips/take.mp4", 640, 480, true);
        // A second video-type open reuses the same list object, so take.mp4, created in between,
        // is not listed, and the stale selection count is cleared.
        EditorChooseActivityNew again = open(intent("video", "false", "mp3"));
        assertSame(cached, MainActivity.clipFolders);
        assertEquals("[Movies:2, Camera:1]", folders(again));
        assertEquals(0, cached.get(0).clips.get(0).selectCount);

        EditorChooseActivityNew all = open(intent("image/video", "true", "editor_video"));
        // image/video is a different type, so a fresh scan lists Clips holding take.mp4.
        assertEquals("[Camera:2, Movies:2, Pictures:1, Clips:1]", folders(all));
        SoundEntity sound = new SoundEntity();
        Intent data = new Intent().putStringArrayListExtra("capture_data_path", new ArrayList<String>(Arrays.asList(take)))
                .putIntegerArrayListExtra("capture_data_filter", new ArrayList<Integer>(Arrays.asList(3)))
                .putExtra("capture_data_sound", new ArrayList<SoundEntity>(Arrays.asList(sound)));
        // A 2001 result with capture paths, filter ids and sounds adds take.mp4 with that sound
        // and filter 3, marks the project's camera audio, and empties clipFoldersType so the next
        // open builds a new list.
        shadowOf(all).callOnActivityResult(2001, Activity.RESULT_OK, data);
        MediaClip clip = project(all).getClipArray().get(0);
        assertSame(sound, clip.videoSound);
        assertTrue(project(all).isCameraAudio);
        assertEquals(3, ((FxFilterEffect) ReflectionHelpers.getField(clip, "fxFilterEntity")).filterId);
        assertEquals("", MainActivity.clipFoldersType);
        List<ClipFolder> before = MainActivity.clipFolders;
        open(intent("image/video", "true", "editor_video"));
        assertNotSame(before, MainActivity.clipFolders);
    }

    @Test
    public void addModeDetachesHeadAndTailClipsAndPutsThemBackOnNext() throws Exception {
        MediaDatabase project = new MediaDatabase(PathManager.getWorkDir(3), "draft");
        // Head and tail clips are flagged isAppendClip; in add mode the screen shows only the
        // middle clip, then puts head and tail back around the new pick on Next and returns result
        // code 4.
        project.addClipEntity(file("head.jpg")).isAppendClip = true;
        project.addClip(new File(root, "Pictures/p.png").getPath());
        project.addClipEntity(file("tail.jpg")).isAppendClip = true;
        Intent intent = intent("image/video", "true", "editor_video").putExtra("type", "add")
                .putExtra("serializableImgData", project);
        EditorChooseActivityNew activity = open(intent);
        assertEquals("p.png", clips(project(activity)));
        openFolder(activity, 0);
        tap(activity, "b.jpg");
        click(activity, R.id.btn_next_editor_choose);
        assertEquals(4, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("head.jpg p.png b.jpg tail.jpg", clips((MediaDatabase) result.getSerializableExtra("serializableImgData")));
        assertTrue(activity.isFinishing());

        // Add mode without a project extra starts with no clips.
        assertEquals(0, project(open(intent("image/video", "true", "editor_video").putExtra("type", "add")))
                .getClipArray().size());

        EditorChooseActivityNew back = open(intent);
        // Back in add mode saves straight to drafts with a toast and opens MyStudioActivity, with
        // no question asked.
        back.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved to drafts", ShadowToast.getTextOfLatestToast());
        assertEquals(MyStudioActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        assertTrue(back.isFinishing());
    }
}
