/*
 * Runs MainActivity under Robolectric, mostly through the real launch path: SplashActivity runs
 * its startup checks, and the intent it starts is replayed as the home screen. The tests then
 * check views, toasts, dialogs, started intents and shared preferences. Tests that need network
 * answers call serve before launch. serve starts an AppServer from a version file, a
 * shuffle-settings JSON and a library folder, and points ConfigServer.SERVER_URL at it. Background
 * work is awaited by polling preferences or singleton state with Await.until, and main-looper work
 * runs by idling the shadow looper. tearDown puts back every static value a test changes so
 * nothing carries into the next test.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.obsavel.billing.google.BillingManager;
import com.obsavel.logcat.CpuInfoHelper;
import com.obsavel.videoeditor.AdPrefs;
import com.obsavel.videoeditor.Await;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.notification.PathManager;
import com.obsavel.videoeditor.tool.SettingsUtil;
import com.obsavel.videoeditor.util.Md5Utils;
import com.video.music.show.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xvideo.videoeditor.database.ConfigServer;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipInputStream;

import appserver.AppServer;

import hostmedia.HostMediaProvider;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the instance is built, before any test body runs, so tearDown can restore the
     * URL that serve overwrites.
     */
    private final String serverUrl = ConfigServer.SERVER_URL;
    /**
     * Original ABI, saved because several tests rewrite Build.CPU_ABI by reflection to steer which
     * decoder the startup checks expect.
     */
    private final String abi = Build.CPU_ABI;
    /**
     * Version file with version_code 2. The settings test shows the startup check treats it as
     * newer than the installed build: the update dot appears, and opening settings stops reminders
     * for code 2.
     */
    private static final String NEWER_VERSION = "version_name=2.0\nversion_code=2\napp_down_url=http://localhost/a.apk";
    @Rule
    public final TemporaryFolder files = new TemporaryFolder();
    private AppServer server;
    /**
     * Folder where the server stores what is posted to it; it stays null until serve runs.
     */
    private File stored;
    /**
     * Folder the server serves libraries from. It defaults to the JVM library path, so a download
     * returns the real library files. The armV6 download test swaps in a temporary folder before
     * calling serve, so this field is not final.
     */
    private File libraries = new File(System.getProperty("java.library.path"));

    @Before
    public void mountStorage() {
        // Startup toasts error_sd and closes on unmounted storage, so every test needs the mounted
        // state. The unmounted test overrides this after it runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // Static fields outlive a test instance, so each one a test may change is reset here.
        ConfigServer.SERVER_URL = serverUrl;
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
        // The exit tests poll this singleton for a shuffle response; without clearing it, a
        // response from one test would satisfy the wait in the next.
        AdTrafficControl.getInstace().adClear();
        VideoEditorApplication.adRemoved = false;
        // server is null in tests that never call serve.
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the app as the launcher does and lets the startup checks run. */
    private MainActivity launch() {
        // setup drives create, start and resume. The splash must already be finishing, which shows
        // its checks ran synchronously during setup.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        // Robolectric records started intents but does not launch them, so the splash's next
        // intent is built into a real MainActivity here.
        return open(shadowOf(splash).getNextStartedActivity());
    }

    private static MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Advances two seconds of simulated time so work that startup posts with a delay runs
        // before the assertions. Anything posted further out stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return main;
    }

    private Intent withRequestCode(int code) {
        // Intent that opens the home screen directly, skipping the splash. The REQUEST_CODE extra
        // picks the start mode: 1 opens the featured tab, and 2 is the unlock-pro case.
        return new Intent(app, MainActivity.class).putExtra("REQUEST_CODE", code);
    }

    private static Intent next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.actionbar_title)).getText().toString();
    }

    private static String tabTitle(MainActivity main, int tab) {
        // Titles come from the same array the activity uses: index 0 is the home tab and 1 the
        // featured tab.
        return main.getResources().getStringArray(R.array.home_tab_title_new)[tab];
    }

    private static int navMargin(MainActivity main) {
        return main.getResources().getDimensionPixelSize(R.dimen.nav_ndicator_margin);
    }

    /** Where the indicator's slide ends. */
    private static float indicatorX(MainActivity main) {
        // Reads where the indicator's slide animation stops. It runs the current animation at
        // 10000 ms after a start time of 0, well past its end, and takes the X translation from
        // the resulting matrix.
        Animation slide = main.findViewById(R.id.main_nav_indicator).getAnimation();
        Transformation end = new Transformation();
        slide.initialize(0, 0, 0, 0);
        slide.setStartTime(0);
        slide.getTransformation(10000, end);
        float[] values = new float[9];
        end.getMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    private static void pressBack(MainActivity main) {
        // Only ACTION_DOWN is sent; the idle afterwards runs anything the key handling posts.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses Back and expects the app to end its process, which a security manager stops here. */
    private static void assertBackExits(MainActivity main) {
        // The replacement manager allows every permission so the framework keeps working. It only
        // turns System.exit into a SecurityException carrying the status. The exit must happen
        // during pressBack, with status 0, and the previous manager is restored in finally
        // whatever the outcome.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            pressBack(main);
            fail("Back did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    private static void assertToastAndClosed(MainActivity main, int message) {
        // Checks the latest toast's text, then that the activity is finishing. Startup failures
        // end this way instead of showing the home screen.
        assertEquals(main.getString(message), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    /**
     * Every chooser launch carries type "input". The other three extras tell what the chooser
     * loads, whether its bottom bar shows, and which editor follows.
     */
    private static void assertChooser(Intent intent, String loadType, String bottomShow, String editorType) {
        assertEquals(EditorChooseActivityNew.class.getName(), intent.getComponent().getClassName());
        assertEquals("input", intent.getStringExtra("type"));
        assertEquals(loadType, intent.getStringExtra("load_type"));
        assertEquals(bottomShow, intent.getStringExtra("bottom_show"));
        assertEquals(editorType, intent.getStringExtra("editortype"));
    }

    /**
     * The app's server stand-in on a free port: version is its version file, shuffle its shuffle
     * settings; it serves the native stand-ins and stores what is posted in stored.
     */
    private void serve(String version, String shuffle) throws IOException {
        File versionFile = files.newFile();
        write(versionFile, version);
        File shuffleFile = files.newFile();
        write(shuffleFile, shuffle);
        stored = files.newFolder();
        server = new AppServer(versionFile, shuffleFile, libraries, stored);
        // Port 0 lets the server pick a free port. The URL it returns becomes
        // ConfigServer.SERVER_URL until tearDown puts the original back.
        ConfigServer.SERVER_URL = server.listen("http://localhost:0");
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void write(File file, String text) throws IOException {
        // Parent folders are created first because targets under external storage or the app's
        // data folder may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /** A decoder of the type downloaded earlier that is no library, with the checks it needs passed. */
    private void brokenDownloadedDecoder(int type) throws IOException {
        // The file at the downloaded-decoder path for this type holds plain text, so loading it
        // fails.
        write(new File(PathManager.getSoPath(type)), "not a library");
        File bundled = new File(app.getApplicationInfo().dataDir, "lib/libffmpeg.so");
        write(bundled, "bundled decoder");
        // The recorded checksum is the MD5 of a text file at the bundled library path, not of the
        // downloaded file.
        AdPrefs.setSoMd5(app, Md5Utils.getFileMd5(bundled.getPath()));
        // commit, not apply, so the flag is on disk before launch reads it.
        app.getSharedPreferences("so_info", Context.MODE_PRIVATE).edit().putBoolean("is_download", true).commit();
    }

    @Test
    public void launcherOpensTheHomeScreenOnceTheChecksPass() throws IOException {
        MainActivity main = launch();

        assertFalse(main.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        // Startup copies the raw test_audio resource to the test-audio path; the copy must match
        // it byte for byte.
        try (FileInputStream copied = new FileInputStream(PathManager.getTestAudioPath())) {
            assertArrayEquals(main.getResources().openRawResource(R.raw.test_audio).readAllBytes(),
                    copied.readAllBytes());
        }
        assertEquals(tabTitle(main, 0), title(main));
        assertTrue(main.findViewById(R.id.main_nav_home).isSelected());
        assertFalse(main.findViewById(R.id.main_nav_featured).isSelected());
        int margin = navMargin(main);
        // The indicator spans half the screen minus a margin on each side. For example, a 480 px
        // wide screen with a 12 px margin gives 240 - 24 = 216 px.
        assertEquals(main.getResources().getDisplayMetrics().widthPixels / 2 - 2 * margin,
                main.findViewById(R.id.main_nav_indicator).getWidth());
        // On the home tab the slide ends one margin from the left edge.
        assertEquals(margin, indicatorX(main), 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_make_video).getVisibility());
    }

    @Test
    public void homePageOpensTheChooserAndTheToolbox() {
        // Registers a media provider under the "media" authority so the chooser started below can
        // set up without finishing at once.
        Robolectric.setupContentProvider(HostMediaProvider.class, "media");
        MainActivity main = launch();
        // Drops intents queued during startup, such as the first-run guide, so next() returns only
        // what the clicks start.
        shadowOf(main).clearNextStartedActivities();

        main.findViewById(R.id.home_make_video).performClick();
        Intent makeVideo = next(main);
        assertChooser(makeVideo, "image/video", "true", "editor_video");
        assertFalse(Robolectric.buildActivity(EditorChooseActivityNew.class, makeVideo).setup().get().isFinishing());
        main.findViewById(R.id.home_photo_movie).performClick();
        assertChooser(next(main), "image", "true", "editor_photo");

        int[] items = { R.id.home_fast_trim, R.id.home_video_to_mp3, R.id.home_compress_video };
        String[] editorTypes = { "trim", "mp3", "compress" };
        for (int i = 0; i < items.length; i++) {
            // Each item click closes the popup, so the toolbox is reopened on every pass and its
            // latest popup fetched again.
            main.findViewById(R.id.home_toolbox).performClick();
            PopupWindow toolbox = shadowOf((Application) app).getLatestPopupWindow();
            assertTrue(toolbox.isShowing());
            toolbox.getContentView().findViewById(items[i]).performClick();
            assertChooser(next(main), "video", "false", editorTypes[i]);
            assertFalse(toolbox.isShowing());
        }
        // The dismiss button must close the popup without starting anything.
        main.findViewById(R.id.home_toolbox).performClick();
        PopupWindow toolbox = shadowOf((Application) app).getLatestPopupWindow();
        toolbox.getContentView().findViewById(R.id.bt_home_dismiss).performClick();
        assertFalse(toolbox.isShowing());
        assertNull(next(main));
    }

    @Test
    public void tabButtonsMoveTheSelectionTheIndicatorAndTheTitle() {
        MainActivity main = launch();
        View home = main.findViewById(R.id.main_nav_home);
        View featured = main.findViewById(R.id.main_nav_featured);
        // A positive left edge on the featured button's parent shows layout has run; the
        // indicator's target is measured from it.
        int featuredLeft = ((View) featured.getParent()).getLeft();
        assertTrue(featuredLeft > 0);

        featured.performClick();
        assertTrue(featured.isSelected());
        assertFalse(home.isSelected());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        // The slide for tab 1 ends one margin past the featured button's parent left edge.
        assertEquals(featuredLeft + navMargin(main), indicatorX(main), 0);
        assertEquals(tabTitle(main, 1), title(main));

        home.performClick();
        assertTrue(home.isSelected());
        assertFalse(featured.isSelected());
        assertEquals(navMargin(main), indicatorX(main), 0);
        assertEquals(tabTitle(main, 0), title(main));
    }

    @Test
    public void openedOnTheFeaturedTabShowsItsTitle() {
        // Opens the home screen directly with REQUEST_CODE 1, without the splash, and expects the
        // featured tab to be selected from the start.
        MainActivity main = open(withRequestCode(1));
        assertTrue(main.findViewById(R.id.main_nav_featured).isSelected());
        assertEquals(tabTitle(main, 1), title(main));
    }

    @Test
    public void settingsButtonOpensSettingsAndHidesTheUpdateDot() throws Exception {
        serve(NEWER_VERSION, "{}");
        MainActivity main = launch();
        // The update check runs off the main thread; it is done once update_info holds
        // need_update.
        Await.until(() -> main.getSharedPreferences("update_info", Context.MODE_PRIVATE).contains("need_update"));
        View dot = main.findViewById(R.id.iv_setting_read);
        assertEquals(View.VISIBLE, dot.getVisibility());
        shadowOf(main).clearNextStartedActivities();

        main.findViewById(R.id.action_item_setting).performClick();
        assertEquals(SettingActivity.class.getName(), next(main).getComponent().getClassName());
        // Opening settings hides the dot and stops the reminder for version code 2, so it does not
        // show again for that version.
        assertEquals(View.GONE, dot.getVisibility());
        assertFalse(SettingsUtil.shouldRemindUpdate(main, 2));
    }

    @Test
    public void noDotWhenTheVersionIsNotNewerOrNoServerAnswers() throws Exception {
        // Version code 1 is not newer, so the check stores need_update false and the server's
        // version_name, and the dot stays hidden.
        serve("version_name=1.0\nversion_code=1\napp_down_url=http://localhost/a.apk", "{}");
        MainActivity current = launch();
        Await.until(() -> prefs("update_info").contains("need_update"));
        assertFalse(prefs("update_info").getBoolean("need_update", true));
        assertEquals("1.0", prefs("update_info").getString("version_name", null));
        assertEquals(View.GONE, current.findViewById(R.id.iv_setting_read).getVisibility());

        // Second phase: with the server stopped and the stored answer cleared, the failed check
        // must still write need_update false. That is what ends the wait, and the app must stay
        // open.
        server.stop();
        prefs("update_info").edit().clear().commit();
        MainActivity offline = launch();
        Await.until(() -> prefs("update_info").contains("need_update"));
        assertFalse(prefs("update_info").getBoolean("need_update", true));
        assertEquals(View.GONE, offline.findViewById(R.id.iv_setting_read).getVisibility());
        assertFalse(offline.isFinishing());
    }

    @Test
    public void proButtonOffersThePurchaseOnItsStorePage() {
        MainActivity main = launch();
        View pro = main.findViewById(R.id.action_item_help);
        assertEquals(View.VISIBLE, pro.getVisibility());
        shadowOf(main).clearNextStartedActivities();

        pro.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.app_pro_version),
                ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        // The dialog message is three strings joined with nothing between them.
        assertEquals(main.getString(R.string.buy_pro_tip_content_new) + main.getString(R.string.buy_pro_tip_content_new_2)
                        + main.getString(R.string.buy_pro_tip_content_new_water),
                ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        Button ok = dialog.findViewById(R.id.bt_dialog_ok);
        assertEquals(main.getString(R.string.setting_purchase), ok.getText().toString());
        assertEquals(main.getResources().getColor(R.color.bt_dialog_cancel_color),
                ((Button) dialog.findViewById(R.id.bt_dialog_cancel)).getCurrentTextColor());

        ok.performClick();
        Intent store = next(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Purchase opens the pro store link with a utm referrer appended. Nothing in the billing
        // state changes, so the app stays non-pro and ads are not removed.
        assertTrue(store.getDataString().startsWith(VideoEditorApplication.proVersionUrl + "&referrer=utm_source"));
        assertFalse(dialog.isShowing());
        assertFalse(VideoEditorApplication.adRemoved);
        assertFalse(VideoEditorApplication.isProVersion());
    }

    @Test
    public void ownedAdRemovalHidesTheShuffleIcon() {
        // Records the ad-removal purchase before launch, so startup reads it, sets adRemoved and
        // hides the shuffle icon.
        BillingManager.recordPurchase(app, "android.xvideostdio.billing.wipeoffad");
        MainActivity main = launch();
        assertTrue(VideoEditorApplication.adRemoved);
        assertEquals(View.GONE, main.findViewById(R.id.fr_app_ad_main).getVisibility());
    }

    @Test
    public void backExitsAtOnceWhenTheServerOffersNoExitChoice() throws Exception {
        // exitapp_choose_status 0 makes a single Back exit the process.
        serve(NEWER_VERSION, "{\"exitapp_choose_status\":0}");
        MainActivity main = launch();
        // Back is pressed only after the shuffle response has arrived, so the exit follows the
        // server's setting.
        Await.until(() -> AdTrafficControl.getInstace().getmShuffleAdResponse() != null);
        assertBackExits(main);
        // Leaving this way also stores draft_upload as the string "false" in the default
        // preferences.
        assertEquals("false", PreferenceManager.getDefaultSharedPreferences(app).getString("draft_upload", null));
    }

    @Test
    public void backWithTheExitChoiceAsksForASecondPress() throws Exception {
        // exitapp_choose_status 1 means the first Back only shows the exit tip toast, and the
        // second Back exits.
        serve(NEWER_VERSION, "{\"exitapp_choose_status\":1}");
        MainActivity main = launch();
        Await.until(() -> AdTrafficControl.getInstace().getmShuffleAdResponse() != null);

        pressBack(main);
        assertEquals(main.getString(R.string.app_exit_toast_tips), ShadowToast.getTextOfLatestToast());
        assertBackExits(main);
    }

    @Test
    public void firstRunOpensTheGuideAndMakesTheShortcutOnce() {
        MainActivity first = launch();
        // The first launch opens the guide flagged as first use.
        Intent guide = next(first);
        assertEquals(FuncGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getBooleanExtra("isFirst", false));
        List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        // The shortcut is removed and then installed, in that order, and points at the splash as a
        // launcher entry.
        assertEquals(2, sent.size());
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(0).getAction());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(1).getAction());
        assertEquals(app.getString(R.string.app_name), sent.get(1).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = sent.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity.class.getName(), shortcut.getComponent().getClassName());
        assertTrue(shortcut.hasCategory(Intent.CATEGORY_LAUNCHER));

        // The broadcast list keeps growing across launches in one test. A second launch that
        // starts no guide and leaves the count at 2 shows both steps ran only once.
        MainActivity second = launch();
        assertNull(next(second));
        assertEquals(2, shadowOf((Application) app).getBroadcastIntents().size());
    }

    @Test
    public void theNormalBuildShowsNoUnlockProDialog() {
        // The normal build is a precondition: only it is expected to skip the unlock-pro dialog.
        assertTrue(VideoEditorApplication.isNormalVersion());
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, withRequestCode(2)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // REQUEST_CODE 2 arrives both at creation and again through onNewIntent, and neither path
        // may show a dialog.
        controller.newIntent(withRequestCode(2));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongUmengChannelIsToldButTheStartupGoesOn() {
        // Rewrites the channel entry in the app's metadata before launch; startup reads it and
        // reports the mismatch.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "VIDEOSHOWLITE");
        MainActivity main = launch();
        // The toast text is a literal in the app, not a resource, so it is compared as a string.
        // Startup still finishes and copies the test audio.
        assertEquals("Umeng_channel is wrong,please check it!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertTrue(new File(PathManager.getTestAudioPath()).exists());
    }

    @Test
    public void unmountedStorageToastsAndCloses() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertToastAndClosed(launch(), R.string.error_sd);
    }

    @Test
    public void unsupportedProcessorToastsAndCloses() {
        // "mips" is an ABI the checks reject outright.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "mips");
        assertToastAndClosed(launch(), R.string.cpunotcompatible);
    }

    @Test
    public void missingDecoderAsksForItsDownloadAndCancelCloses() {
        // On x86 with no downloaded decoder, startup asks before downloading one, and Cancel
        // closes the app.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        MainActivity main = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.download_so_tips),
                ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        dialog.findViewById(R.id.bt_dialog_cancel).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void acceptedDecoderDownloadShowsItsProgressThenIsSavedLoadedAndKept() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        serve(NEWER_VERSION, "{}");
        MainActivity main = launch();
        // Accepting the download dialog replaces it with a progress dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // is_download in so_info turns true only once the file is saved, so waiting on it waits
        // for the whole download.
        Await.until(() -> prefs("so_info").getBoolean("is_download", false));
        assertEquals(100, ((NumberProgressBar) progress.findViewById(R.id.npb_download_so)).getProgress());
        assertFalse(progress.isShowing());
        assertEquals(main.getString(R.string.download_so_success), ShadowToast.getTextOfLatestToast());
        // The saved decoder must equal the x86 library the server sent from the JVM library path.
        assertArrayEquals(Files.readAllBytes(new File(System.getProperty("java.library.path"), "libffmpegx86.so").toPath()),
                Files.readAllBytes(new File(PathManager.getSoPath(2)).toPath()));

        MainActivity second = launch();
        // The latest dialog is still the old progress dialog, so the second launch opened no new
        // download prompt.
        assertSame("the next start asks no more", progress, ShadowDialog.getLatestDialog());
        assertFalse(second.isFinishing());
    }

    @Test
    public void armV6DownloadThatWillNotLoadFallsBackToTheBundledDecoder() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi");
        // The server's library folder holds only a text file under the ARMv6 decoder's name, so
        // the download succeeds but the file cannot load.
        libraries = files.newFolder();
        write(new File(libraries, "libffmpegv6.so"), "not a library");
        serve(NEWER_VERSION, "{}");
        MainActivity main = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        Await.until(() -> prefs("so_info").getBoolean("is_download", false));
        assertEquals(main.getString(R.string.download_so_success), ShadowToast.getTextOfLatestToast());
        // The success toast shows and the app stays open, which shows it fell back to the bundled
        // decoder after the load failed.
        assertFalse(main.isFinishing());
    }

    @Test
    public void failedDecoderDownloadToastsAndOffersItAgain() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        serve(NEWER_VERSION, "{}");
        // The server is stopped before launch, so accepting the download fails.
        server.stop();
        MainActivity main = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();

        // A new dialog replacing the progress dialog marks the end of the failed attempt: the
        // progress closes, a toast asks to retry, and the download prompt returns.
        Await.until(() -> ShadowDialog.getLatestDialog() != progress);
        assertFalse(progress.isShowing());
        assertEquals(main.getString(R.string.download_fail_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.download_so_tips),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message)).getText().toString());
        // The flag stays false, so the next start asks again.
        assertFalse(prefs("so_info").getBoolean("is_download", false));
    }

    @Test
    public void anExportThatEndsOrIsStoppedLeavesNoLogToUploadAndTheLogOfOneThatFailsIsZippedUploadedAndTheZipDeletedAtTheNextStart() throws Exception {
        serve(NEWER_VERSION, "{}");
        // This log file is what a failed export leaves to upload.
        File logcat = new File(app.getExternalFilesDir("log"), "logcat.txt");
        write(logcat, "export failed");
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        write(clip, "video");
        // A clip with a reported duration of 5000 ms, added to a fresh project as clip index 0.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        MediaDatabase project = new MediaDatabase(app.getFilesDir().getPath(), "p");
        assertEquals(0, project.addClip(clip.getPath()));
        Intent export = new Intent(app, FullScreenExportActivity.class).putExtra("serializableImgData", project);
        FullScreenExportActivity ended = Robolectric.buildActivity(FullScreenExportActivity.class, export).setup().get();
        Await.until(ended::isFinishing);
        // An export that runs to its end leaves export_flag at idle.
        assertEquals("idle", prefs("export").getString("export_flag", null));

        // While the test holds the main queue, the renderer stand-in's copy waits at its first progress post.
        synchronized (Looper.getMainLooper().getQueue()) {
            // Back and then OK in the confirm dialog stop the export while it is held. The
            // activity is torn down inside the block, before the copy can post progress.
            ActivityController<FullScreenExportActivity> stopped =
                    Robolectric.buildActivity(FullScreenExportActivity.class, export).setup();
            stopped.get().onBackPressed();
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
            assertTrue(stopped.get().isFinishing());
            stopped.pause().stop().destroy();
        }
        assertEquals("idle", prefs("export").getString("export_flag", null));
        // This launch sees export_flag idle and must upload nothing; the later wait expects
        // exactly one stored file.
        launch();

        // The studio's folder is a file, so the renderer cannot write the output.
        File work = new File(PathManager.getWorkDir(3));
        assertTrue(work.renameTo(new File(work.getPath() + ".old")) && work.createNewFile());
        ActivityController<FullScreenExportActivity> failed =
                Robolectric.buildActivity(FullScreenExportActivity.class, export).setup();
        Await.until(failed.get()::isFinishing);
        failed.pause().stop().destroy();
        // A failed export leaves export_flag at exporting, which the next launch takes as the
        // signal to upload the log.
        assertEquals("exporting", prefs("export").getString("export_flag", null));
        launch();
        File zip = new File(CpuInfoHelper.getZipLogPath(app));
        // The upload is done when the server has stored one file and the local zip has been
        // deleted.
        Await.until(() -> stored.list().length == 1 && !zip.exists());
        try (ZipInputStream upload = new ZipInputStream(new FileInputStream(stored.listFiles()[0]))) {
            // The stored upload is a zip whose first entry is the log file.
            assertEquals("logcat.txt", upload.getNextEntry().getName());
        }
        // The flag is reset after the upload, so a later start does not upload again.
        assertEquals("idle", prefs("export").getString("export_flag", null));
    }

    @Test
    public void downloadedDecoderThatWillNotLoadToastsAndCloses() throws IOException {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        brokenDownloadedDecoder(2);
        // x86 with a downloaded decoder that will not load ends with the second incompatibility
        // toast and the app closing.
        assertToastAndClosed(launch(), R.string.cpunotcompatible2);
    }

    @Test
    public void armV6FallsBackToTheBundledDecoderWhenItsDownloadWillNotLoad() throws IOException {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi");
        brokenDownloadedDecoder(1);
        // On armeabi the same unloadable download falls back to the bundled decoder silently: the
        // app stays open and no toast shows.
        MainActivity main = launch();
        assertFalse(main.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }
}
