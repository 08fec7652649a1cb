/*
 * Drives the share screen end to end under Robolectric, opening it the way the editor, trim tool
 * and studio do and checking the intents, dialogs, notifications and files that result. Each test
 * builds real activities from the intent the previous screen started, so every test depends on
 * reading started intents in the order they were fired. setUp mounts external storage, registers
 * the media provider and writes two small clips whose duration and size the metadata shadow
 * reports. Static state that the app keeps between screens is reset in tearDown so one test's
 * export or share state does not leak into the next.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavel.videoeditor.Await;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.event.EventCenter;
import com.obsavel.videoeditor.event.OnMessageListener;
import com.obsavel.videoeditor.notification.PathManager;
import com.obsavel.videoeditor.service.FxBgExportService;
import com.obsavel.videoeditor.tool.SettingsUtil;
import com.video.music.show.R;

import hostmedia.HostMediaProvider;

import org.junit.After;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Shared by all helpers for package manager, notification and started-activity shadows, so
     * everything a test installs or starts is seen through this one application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private String clip;
    private String hdClip;

    @Before
    public void setUp() throws IOException {
        // Mounted storage is needed before video() writes under the external storage directory and
        // before the app resolves its export paths.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered so that a content Uri the share buttons hand out can be queried back for its
        // _data column.
        Robolectric.setupContentProvider(HostMediaProvider.class, "media");
        // Both clips report 65000 ms, which the share screen shows as 01:05.
        clip = video("Movies/clip.mp4", 65000);
        hdClip = video("Movies/hd.mp4", 65000);
        // Set after video() so these values replace the 640x480 it recorded for the same path,
        // making this clip the 1080p one.
        ShadowMediaMetadataRetriever.addMetadata(hdClip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(hdClip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        // A JVM-wide system property, so tearDown clears it to keep it from reaching later tests
        // in the same JVM.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
        // A static that tests assert stays 0, so it is reset here rather than carried into the
        // next test.
        VideoEditorApplication.shareActivityState = 0;
    }

    /** A small file standing for a video, with the length the prober reads. */
    private static String video(String name, int ms) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // 3000 bytes is what the share screen reports as 2.93KB (3000 / 1024 = 2.9297, rounded to
        // two places).
        out.write(new byte[3000]);
        out.close();
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        return file.getPath();
    }

    /** Installs an app that takes ACTION_SEND of a video. */
    private void install(String pkg, String activity, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = activity;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("video/*"), info);
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        // Also registered as an installed package, so checks on whether the app is installed
        // succeed and no store dialog appears.
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /**
     * Each call removes one started intent from the shadow's queue, so calls must follow the order
     * the activities were started; it returns null when none is left.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume so its views exist and its
        // click handlers run.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The share screen as the editor's Export button opens it, on a project of the clip (or the 1080p clip). */
    private ShareActivity openFromEditor(boolean clip1080p) {
        MediaDatabase project = new MediaDatabase(app.getFilesDir().getPath(), "p");
        // addClip is expected to return 0 for a readable clip; any other value stops the test here
        // instead of at the share screen.
        assertEquals(0, project.addClip(clip1080p ? hdClip : clip));
        Intent intent = new Intent(app, EditorActivity.class).putExtra("serializableImgData", project);
        open(EditorActivity.class, intent).findViewById(R.id.bt_editor_export).performClick();
        Intent share = next();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The -1 default makes a missing extra fail rather than pass.
        assertEquals(0, share.getIntExtra("tag", -1));
        // The default is the opposite of the expected value, so the check fails when the extra is
        // absent.
        assertEquals(clip1080p, share.getBooleanExtra("isClip1080p", !clip1080p));
        return open(ShareActivity.class, share);
    }

    /** The share screen as the trim tool's export opens it. */
    private ActivityController<ShareActivity> openFromTrim(String editorType, String path) {
        Intent intent = new Intent(app, TrimActivity.class).putExtra("editor_type", editorType).putExtra("path", path);
        open(TrimActivity.class, intent).findViewById(R.id.bt_trim_export).performClick();
        // The controller is returned rather than the activity so a test can drive later lifecycle
        // steps such as destroy.
        return Robolectric.buildActivity(ShareActivity.class, next()).setup();
    }

    /** The share screen on an exported file, as the studio opens it. */
    private ShareActivity openFromStudio(String path) {
        open(MyStudioActivity.class, new Intent(app, MyStudioActivity.class).putExtra("path", path))
                .findViewById(R.id.bt_studio_share).performClick();
        Intent share = next();
        // The studio's share button is expected to pass tag 1, against tag 0 from the editor.
        assertEquals(1, share.getIntExtra("tag", -1));
        return open(ShareActivity.class, share);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void anExportedFileShowsItsPathTimeAndSize() {
        ShareActivity share = openFromStudio(clip);
        assertEquals("Path: " + clip, text(share, R.id.tv_video_path));
        // 65000 ms gives 01:05 and the 3000-byte file gives 2.93KB, in the format
        // minutes:seconds(size ).
        assertEquals("01:05(2.93KB )", text(share, R.id.tv_video_time_size));
        assertEquals(View.VISIBLE, share.findViewById(R.id.ln_share_ex).getVisibility());
        // The save-to-studio button is hidden when the screen opens on a file that is already
        // exported.
        assertEquals(View.GONE, share.findViewById(R.id.btn_save_to_my_studio).getVisibility());
        assertNotNull(((android.widget.ImageView) share.findViewById(R.id.share_video_frame)).getDrawable());
    }

    @Test
    public void shareButtonsHandTheFileToInstalledAppsOrOfferTheStore() {
        install("com.whatsapp", "com.whatsapp.ContactPicker", "WhatsApp");
        install("org.example.player", "org.example.player.Send", "Player");
        install("com.google.android.youtube", "com.google.android.youtube.Upload", "YouTube");
        ShareActivity share = openFromStudio(clip);
        Uri file = Uri.fromFile(new File(clip));

        // With the target app installed, its button sends a file Uri of the clip straight to the
        // registered activity.
        share.findViewById(R.id.to_whatApp).performClick();
        Intent sent = next();
        assertEquals("com.whatsapp.ContactPicker", sent.getComponent().getClassName());
        assertEquals(file, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.to_youtube).performClick();
        sent = next();
        assertEquals("com.google.android.youtube.Upload", sent.getComponent().getClassName());
        // This button hands out a content Uri instead of a file Uri; querying _data through the
        // provider registered in setUp must give back the clip's path.
        Cursor media = app.getContentResolver().query((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM),
                new String[] { "_data" }, null, null, null);
        assertTrue(media.moveToFirst());
        assertEquals(clip, media.getString(0));

        // No package is installed for this button yet, so a dialog offers the store; OK starts a
        // view intent on the store page for that package.
        share.findViewById(R.id.to_line).performClick();
        Dialog store = ShadowDialog.getLatestDialog();
        assertEquals("The app is not installed. Download it?", ((TextView) store.findViewById(R.id.tv_dialog_message)).getText());
        click(store, R.id.bt_dialog_ok);
        assertEquals("https://play.google.com/store/apps/details?id=jp.naver.line.android", next().getDataString());

        share.findViewById(R.id.bt_share_pre).performClick();
        Intent play = next();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());

        share.findViewById(R.id.to_SMS).performClick();
        assertEquals("A video I made for you", next().getStringExtra("sms_body"));

        // This button's app is not installed either, but it goes straight to a market link without
        // a dialog.
        share.findViewById(R.id.to_facebook_messenger).performClick();
        assertEquals("market://details?id=com.facebook.orca", next().getDataString());

        share.findViewById(R.id.to_more).performClick();
        // The chooser's list lives somewhere in the dialog's view tree, so findList walks the
        // decor view for it.
        ListView apps = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Three apps are installed but the list is expected to hold two of them.
        assertEquals(2, apps.getAdapter().getCount());
        // The adapter's order is not fixed by the test, so the row labelled Player is located
        // before clicking it.
        int player = ((TextView) apps.getAdapter().getView(0, null, apps)).getText().toString().equals("Player") ? 0 : 1;
        shadowOf(apps).performItemClick(player);
        sent = next();
        assertEquals("org.example.player.Send", sent.getComponent().getClassName());
        assertEquals(file, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // Installing the apps afterwards shows the same buttons switch from the store path to
        // sending the file.
        install("com.instagram.android", "com.instagram.android.Share", "Instagram");
        share.findViewById(R.id.to_instagram).performClick();
        assertEquals(file, next().getParcelableExtra(Intent.EXTRA_STREAM));
        install("jp.naver.line.android", "jp.naver.line.android.Send", "LINE");
        share.findViewById(R.id.to_line).performClick();
        assertEquals(file, next().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Depth-first search of a view tree, returning the first ListView found or null when the tree
     * has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void editorExportAsksTheQualityExportsInTheBackgroundWithANotificationThenShares() throws IOException {
        install("com.whatsapp", "com.whatsapp.ContactPicker", "WhatsApp");
        // Marks the app as exempt from battery optimizations before the background export starts.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean[] notified = new boolean[1];
        // Runs on each progress event and records whether any notification was showing then; the
        // |= keeps the flag true once set.
        OnMessageListener progress = event -> notified[0] |= shadowOf(nm).size() > 0;
        EventCenter.getInstance().register(Tools.EXPORT_PROGRESS_EVENT, progress);
        File drafts = new File(VideoEditorApplication.getRootPath(), "drafts");
        // A draft saved before the editor opens, so the listing taken next is the baseline the
        // export must restore.
        VideoEditorApplication.getInstance().getDraftManager().saveDraft(new MediaDatabase(drafts.getPath(), "kept"), true);
        String[] kept = drafts.list();
        ShareActivity share = openFromEditor(false);
        // Opening the editor adds one entry to the drafts folder next to the kept one.
        assertEquals(2, drafts.list().length);

        share.findViewById(R.id.to_whatApp).performClick();
        // Choosing HD in the quality dialog starts the background export.
        click(ShadowDialog.getLatestDialog(), R.id.bt_dialog_mode_hd);
        Await.until(share::isFinishing);
        EventCenter.getInstance().unregister(Tools.EXPORT_PROGRESS_EVENT, progress);

        assertTrue(notified[0]);
        // The progress notification has to be gone once the export is over, although notified
        // shows one existed during it.
        assertEquals(0, shadowOf(nm).size());
        assertFalse(FxBgExportService.isExporting);
        // The share intent is started before the follow-up share screen, so the two next() calls
        // must be in this order.
        Intent sent = next();
        Intent done = next();
        assertEquals(ShareActivity.class.getName(), done.getComponent().getClassName());
        String output = done.getStringExtra("path");
        // The exported file is expected to match the source clip byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(clip).toPath()), Files.readAllBytes(new File(output).toPath()));
        assertEquals("com.whatsapp.ContactPicker", sent.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(output)), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        ShareActivity exported = open(ShareActivity.class, done);
        // After the export the editor's draft entry is gone and the folder matches the listing
        // taken before the editor opened.
        assertArrayEquals(kept, drafts.list());
        assertEquals("Path: " + output, text(exported, R.id.tv_video_path));
        // Opening the exported file's screen after an export shows the rate dialog, whose OK
        // button leads to feedback.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals("Rate us", ((TextView) rate.findViewById(R.id.tv_dialog_title)).getText());
        assertEquals("Feedback", ((TextView) rate.findViewById(R.id.bt_dialog_ok)).getText());
        click(rate, R.id.bt_dialog_ok);
        Intent chooser = next();
        assertEquals("Send feedback", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the mail intent, which carries the subject and a body that includes
        // the Android version line.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Video editor feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android: "));
    }

    /** Starts a background export by the SMS button and presses back while it runs: the stop question. */
    private Dialog backWhileExporting(ShareActivity share, File work) {
        share.findViewById(R.id.to_SMS).performClick();
        // The export's work folder holding exactly one entry is the sign that it has started
        // writing.
        Await.until(() -> work.list() != null && work.list().length == 1);
        assertTrue(FxBgExportService.isExporting);
        share.onBackPressed();
        // Runs the back press's posted work so the stop question is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("Stop the export?", ((TextView) question.findViewById(R.id.tv_dialog_message)).getText());
        return question;
    }

    @Test
    public void backDuringABackgroundExportStopsItAndDropsItsFileOrLetsItGoOn() {
        // A nonzero quality setting skips the quality dialog; setting 0 brings it up, as the last
        // quality test shows.
        SettingsUtil.setExportQuality(app, 1);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ShareActivity share = openFromEditor(false);
        File work = new File(PathManager.getWorkDir(3));
        // While the test holds the main queue, the renderer stand-in's copy waits at its first progress post.
        Object queue = Looper.getMainLooper().getQueue();
        // Java monitors are reentrant, so the test's own thread can still post and idle the main
        // looper inside the block while the export thread waits.
        synchronized (queue) {
            click(backWhileExporting(share, work), R.id.bt_dialog_ok);
        }
        // Confirming the stop removes the partly written file from the work folder.
        Await.until(() -> work.list().length == 0);
        assertFalse(FxBgExportService.isExporting);
        // A stopped export starts no share or follow-up screen.
        assertNull(next());

        synchronized (queue) {
            // Cancelling the question leaves the export running, which is checked before the lock
            // is released and the export can proceed.
            click(backWhileExporting(share, work), R.id.bt_dialog_cancel);
            assertTrue(FxBgExportService.isExporting);
        }
        Await.until(share::isFinishing);
        Uri shared = next().getParcelableExtra(Intent.EXTRA_STREAM);
        // The export that was allowed to go on produces a file of the clip's length and shares it.
        assertEquals(new File(clip).length(), new File(shared.getPath()).length());
    }

    @Test
    public void saveToStudioExportsFullScreenAndOpensTheStudio() {
        SettingsUtil.setExportQuality(app, 2);
        // With export mode 1 the save button starts the full-screen export screen instead of a
        // background export, and the share screen finishes.
        SettingsUtil.setExportMode(app, 1);
        ShareActivity share = openFromEditor(false);
        share.findViewById(R.id.btn_save_to_my_studio).performClick();
        Intent export = next();
        assertEquals(FullScreenExportActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(1, export.getIntExtra("shareChannel", 0));
        assertTrue(share.isFinishing());

        FullScreenExportActivity screen = open(FullScreenExportActivity.class, export);
        // The full-screen export finishes itself when done and then opens the studio on the new
        // file.
        Await.until(screen::isFinishing);
        Intent studio = next();
        assertEquals(MyStudioActivity.class.getName(), studio.getComponent().getClassName());
        assertTrue(new File(studio.getStringExtra("path")).isFile());
    }

    @Test
    public void trimExportRunsInTheScreenThenAskToRateAndALaterShareScreenOpens() {
        ShareActivity share = openFromTrim("trim", clip).get();
        // A trim export runs inside the share screen; the time and size text becomes visible only
        // once the output exists.
        Await.until(() -> share.findViewById(R.id.tv_video_time_size).getVisibility() == View.VISIBLE);
        String output = text(share, R.id.tv_video_path).substring("Path: ".length());
        assertTrue(output.endsWith(".mp4") && new File(output).isFile());
        assertEquals(0, VideoEditorApplication.shareActivityState);

        Dialog rate = ShadowDialog.getLatestDialog();
        // In this dialog the cancel button carries the Rate label and opens the store page for
        // this app's package.
        assertEquals("Rate", ((TextView) rate.findViewById(R.id.bt_dialog_cancel)).getText());
        click(rate, R.id.bt_dialog_cancel);
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), next().getDataString());
        // After the dialog has been answered it is not to be shown again.
        assertFalse(SettingsUtil.shouldShowRateDialog(app));

        // A later share screen on the trimmed output stays open, so the trim's export does not
        // repeat there.
        assertFalse(openFromStudio(output).isFinishing());
    }

    @Test
    public void aCompressionExportsWhenATargetIsPickedSharesThenReturnsToTheStudio() {
        ShareActivity share = openFromTrim("compress", clip).get();
        // Unlike the studio path, a compression keeps the save-to-studio button visible.
        assertEquals(View.VISIBLE, share.findViewById(R.id.btn_save_to_my_studio).getVisibility());
        // Picking a target starts the export; the share intent appears only once it is done, so
        // the test waits for a started activity.
        share.findViewById(R.id.to_email).performClick();
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent sent = next();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
        // Calling onResume by hand stands for coming back from the mail app, which sends the
        // screen on to the studio with trimOrCompress set.
        share.onResume();
        Intent studio = next();
        assertEquals(MyStudioActivity.class.getName(), studio.getComponent().getClassName());
        assertTrue(studio.getBooleanExtra("trimOrCompress", false));
    }

    @Test
    public void aTrimExportThatCannotRunSaysSoAndCloses() {
        // An mp3 trim of a path that does not exist cannot run, so the screen toasts and finishes
        // itself.
        ActivityController<ShareActivity> share = openFromTrim("mp3", clip + ".missing");
        Await.until(share.get()::isFinishing);
        assertEquals("The export could not be made.", ShadowToast.getTextOfLatestToast());
        share.destroy();
        // The state is read after destroy, which the controller returned by openFromTrim makes
        // possible.
        assertEquals(0, VideoEditorApplication.shareActivityState);
    }

    @Test
    public void backAsksBeforeStoppingAnExportAndAfterOneGoesToTheStudio() {
        SettingsUtil.setExportQuality(app, 1);
        SettingsUtil.setExportMode(app, 1);
        openFromEditor(false).findViewById(R.id.to_SMS).performClick();
        ActivityController<FullScreenExportActivity> export =
                Robolectric.buildActivity(FullScreenExportActivity.class, next()).create();
        export.get().onBackPressed();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("Stop the export?", ((TextView) question.findViewById(R.id.tv_dialog_message)).getText());
        click(question, R.id.bt_dialog_ok);
        // Confirming the stop finishes the export screen; after it is destroyed no studio or share
        // screen is started.
        assertTrue(export.get().isFinishing());
        export.destroy();
        Await.until(() -> true);
        assertNull(next());

        ShareActivity share = openFromEditor(false);
        // Back with no export running saves a draft, tells the user so and opens the studio with
        // REQUEST_CODE 1.
        share.onBackPressed();
        Await.until(() -> true);
        assertEquals("Saved to drafts", ShadowToast.getTextOfLatestToast());
        Intent studio = next();
        assertEquals(MyStudioActivity.class.getName(), studio.getComponent().getClassName());
        assertEquals(1, studio.getIntExtra("REQUEST_CODE", 0));
        assertTrue(share.isFinishing());
    }

    @Test
    public void proOnly1080pShowsThePurchaseDialogAndExportsNothing() {
        // The 1080p clip together with these screen sizes is what the test relies on for the
        // quality dialog to offer the 1080p-pro choice.
        VideoEditorApplication.screenWidth = 1080;
        VideoEditorApplication.screenHeight = 1920;
        ShareActivity share = openFromEditor(true);
        share.findViewById(R.id.to_SMS).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.bt_dialog_mode_1080p_pro);
        Dialog pro = ShadowDialog.getLatestDialog();
        assertEquals("Pro version", ((TextView) pro.findViewById(R.id.tv_dialog_title)).getText());
        click(pro, R.id.bt_dialog_ok);
        Intent store = next();
        // The store link carries a referrer suffix that marks where the purchase was offered from.
        assertTrue(store.getDataString().endsWith("&referrer=utm_source%3Deditorexport1080p%26utm_medium%3Dbanner"));
        // Declining to buy starts nothing after the store, so no export runs.
        assertNull(next());
        assertFalse(VideoEditorApplication.isProVersion());
    }

    @Test
    public void qqZoneGuideShowsItsPagesAndDotsAndCloses() {
        ShareActivity share = openFromStudio(clip);
        share.findViewById(R.id.to_qqzone).performClick();
        WindowManager wm = (WindowManager) share.getSystemService(Context.WINDOW_SERVICE);
        View guide = null;
        // The guide is added through the window manager rather than as a dialog, so it is found
        // among the window's views by its close control.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(R.id.CloseTutorial) != null) {
                guide = view;
            }
        }
        assertNotNull(guide);
        assertEquals(5, ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The pager's five pages and the indicator's five dots must agree.
        assertEquals(5, ((LinearLayout) guide.findViewById(R.id.IndicatorView)).getChildCount());
        guide.findViewById(R.id.OpenClient).performClick();
        assertEquals("com.qzone", next().getComponent().getPackageName());
        // Opening the client removes the guide's view from the window manager.
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(guide));
    }

    @Test
    public void exportQualityFollowsTheSettingAndDropsA1080pThatIsNotPro() {
        // Each pair is a quality setting and the exportvideoquality the export intent must carry
        // for the 1080p clip; setting 3 is expected to come out as 2.
        int[][] cases = { { 1, 1 }, { 2, 2 }, { 3, 2 } };
        SettingsUtil.setExportMode(app, 1);
        for (int[] c : cases) {
            SettingsUtil.setExportQuality(app, c[0]);
            openFromEditor(true).findViewById(R.id.btn_save_to_my_studio).performClick();
            assertEquals(c[1], next().getIntExtra("exportvideoquality", 0));
        }
        SettingsUtil.setExportQuality(app, 0);
        openFromEditor(false).findViewById(R.id.btn_save_to_my_studio).performClick();
        // Quality 0 asks in a dialog, and the fast choice yields exportvideoquality 1.
        click(ShadowDialog.getLatestDialog(), R.id.bt_dialog_mode_fast);
        assertEquals(1, next().getIntExtra("exportvideoquality", 0));
    }

    @Test
    public void anExportSharesByItsChannel() {
        // One request intent is reused; each pass overwrites its shareChannel extra.
        Intent request = new Intent().putExtra("tag", 3);
        Activity activity = open(MyStudioActivity.class, new Intent(app, MyStudioActivity.class));
        String[][] cases = { { "2", "com.tencent.mm.ui.tools.ShareImgUI" }, { "8", "jp.naver.line.android.activity.selectchat.SelectChatActivity" },
                { "9", "com.whatsapp.ContactPicker" }, { "13", null } };
        for (String[] c : cases) {
            FullScreenExportActivity.shareExported(activity, clip, request.putExtra("shareChannel", Integer.parseInt(c[0])), null);
            Intent sent = next();
            // Every channel starts its send intent first and then a second activity with tag 4.
            assertEquals(4, next().getIntExtra("tag", 0));
            // Channel 13 is expected to send an intent with no component, so the class name
            // compared is null.
            assertEquals(c[1], sent.getComponent() == null ? null : sent.getComponent().getClassName());
        }
        FullScreenExportActivity.shareExported(activity, clip, request.putExtra("shareChannel", 12), null);
        // Channel 12 shares nothing and opens the studio.
        assertEquals(MyStudioActivity.class.getName(), next().getComponent().getClassName());
    }
}
