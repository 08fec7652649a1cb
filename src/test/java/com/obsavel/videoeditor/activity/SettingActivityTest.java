/*
 * Robolectric tests that reach the settings screen the way a user does and check what each of its
 * rows does. open() builds the home activity, clicks its settings button, and takes the intent it
 * recorded. It then builds SettingActivity from that intent. Each test taps rows or dialog buttons
 * and checks stored preferences, row text, view visibility, and the intents the shadow application
 * recorded in launch order. Before each test, external storage is marked mounted. After each test,
 * the static FxConfig and ConfigServer flags that some tests change are put back.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.ChangelogDialog;
import com.obsavel.videoeditor.tool.LanguageHelper;
import com.obsavel.videoeditor.tool.SettingsUtil;
import com.video.music.show.R;

import hl.productor.fxlib.FxConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xvideo.videoeditor.database.ConfigServer;

import java.io.File;
import java.io.FileWriter;
import java.util.Properties;
import java.util.function.ToIntFunction;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The Robolectric application context, which every activity built here shares, so
     * shadowOf(app) records the activity starts made by both the home screen and the settings
     * screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept by open() so tests can check that the home screen finishes or can cycle its lifecycle;
     * each call to open() replaces both fields.
     */
    private MainActivity main;
    private ActivityController<MainActivity> mainController;

    @Before
    public void mount() {
        // Primary storage is reported mounted in every test;
        // exportPathOffersTheSdCardOnlyWhenOneIsMounted mounts a second volume on top of this.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void restoreRenderer() {
        // These statics outlive a single test. The option-dialog test leaves videoBackgroundType
        // at a code from 1 to 3 and isGaussBackground false, and the debug toggle flips
        // isConnRelUrl, so all three are reset to 3, true and true after every test.
        FxConfig.videoBackgroundType = 3;
        FxConfig.isGaussBackground = true;
        ConfigServer.isConnRelUrl = true;
    }

    /** Opens Settings the way the app does: the settings button on the home screen. */
    private SettingActivity open() {
        // setup() runs create, start and resume, so the home screen's views exist before the
        // click.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        main.findViewById(R.id.action_item_setting).performClick();
        // The click only records the intent in the shadow application, and nothing is launched.
        // The test therefore builds SettingActivity itself from that recorded intent, which keeps
        // any extras the home screen added.
        Intent intent = started();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // Clearing the queue leaves only intents fired from the settings screen for later
        // started() calls, so a leftover from the home screen can't be mistaken for one of them.
        shadowOf(app).clearNextStartedActivities();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private Intent started() {
        // Pops the oldest recorded start and returns null once none remain. Each call consumes one
        // intent, so assertNull(started()) proves no further launch happened.
        return shadowOf(app).getNextStartedActivity();
    }

    private static Dialog tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getLatestDialog returns the most recently created dialog in the test. If the click opens
        // none, the caller gets an earlier dialog or null rather than an error.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Share and feedback actions wrap their real intent in a chooser, so this checks the outer
     * action and returns the wrapped EXTRA_INTENT.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void opensFromTheHomeScreenWithEachRowShowingItsChoice() {
        // Seeds the stored values before the screen exists: quality code 2 is expected to read
        // "HD", push off to show an unchecked switch, and need_update true to show the update
        // badge.
        SettingsUtil.setExportQuality(app, 2);
        SettingsUtil.setPushOpen(app, false);
        app.getSharedPreferences("update_info", Context.MODE_PRIVATE).edit().putBoolean("need_update", true).commit();
        SettingActivity settings = open();

        assertEquals("Settings", text(settings, R.id.tv_title));
        assertEquals("HD", text(settings, R.id.tv_setting_quality_subtitle));
        assertEquals("Device storage", text(settings, R.id.tv_setting_export_subtitle));
        assertFalse(((CompoundButton) settings.findViewById(R.id.bt_setting_push_switch)).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_need_update_setting).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ln_setting_buyprobeta).getVisibility());
        assertEquals("Buy the pro version", text(settings, R.id.tex_setting_probeta));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_follow_facebook).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_follow_qq).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ln_setting_shuffle).getVisibility());
    }

    @Test
    public void qualityDialogStoresTheChoiceAndTheRowShowsIt() {
        SettingActivity settings = open();
        // Nothing is stored here, so quality reads as code 0 and the dialog must open with rb_0
        // checked. Picking rb_1 is expected to store 1, close the dialog and relabel the row
        // "Fast".
        Dialog dialog = tap(settings, R.id.ln_setting_editor);
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_0)).isChecked());
        dialog.findViewById(R.id.rb_1).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(1, SettingsUtil.getExportQuality(app, 0));
        assertEquals("Fast", text(settings, R.id.tv_setting_quality_subtitle));
    }

    @Test
    public void languageChoiceClosesSettingsAndReopensTheHomeScreen() {
        SettingActivity settings = open();
        // The home activity goes through pause and resume before the language change, and it is
        // then expected to finish along with settings.
        mainController.pause().resume();
        tap(settings, R.id.ln_setting_language).findViewById(R.id.rb_1).performClick();
        // Runs work posted to the main looper, so the finishing and the relaunch happen before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, LanguageHelper.getLanguageMode(app));
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        Intent home = started();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Masks the flags because other flags may also be set; only FLAG_ACTIVITY_CLEAR_TOP must
        // be present. The replay-guides test compares flags exactly.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Exactly one intent is allowed, so a second home launch would fail here.
        assertNull(started());
    }

    @Test
    public void pushSwitchStoresItsState() {
        CompoundButton push = (CompoundButton) open().findViewById(R.id.bt_setting_push_switch);
        // Push defaults to on when nothing is stored.
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(SettingsUtil.isPushOpen(app));

        // A freshly built screen must read the stored state back at creation, which proves the
        // click was persisted and not just held by the widget.
        push = (CompoundButton) open().findViewById(R.id.bt_setting_push_switch);
        assertFalse(push.isChecked());
    }

    @Test
    public void buyProOpensTheStorePageAndUnlocksNothing() {
        SettingActivity settings = open();
        Dialog dialog = tap(settings, R.id.ln_setting_buyprobeta);
        assertEquals("Buy", text(dialog, R.id.bt_dialog_ok));
        assertTrue(text(dialog, R.id.tv_dialog_message).contains("1080p"));
        dialog.findViewById(R.id.bt_dialog_ok).performClick();

        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(VideoEditorApplication.proVersionUrl, store.getDataString());
        // Buy only opens proVersionUrl with ACTION_VIEW. Both pro flags stay false and the row
        // stays visible.
        assertFalse(VideoEditorApplication.isProVersion());
        assertFalse(VideoEditorApplication.isPurchased);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ln_setting_buyprobeta).getVisibility());
    }

    /**
     * Overload for dialogs, because Activity and Dialog declare findViewById separately.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void shareFollowUpdateAndEvaluateHandTheSystemTheirIntents() {
        SettingActivity settings = open();
        settings.findViewById(R.id.ln_setting_sendapp).performClick();
        // Rows are tapped one at a time and each started() consumes one intent, so every intent is
        // paired with the tap just before it.
        Intent send = chosen(started());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Try this video editor: http://download.example/get", send.getStringExtra(Intent.EXTRA_TEXT));

        settings.findViewById(R.id.ln_setting_rate).performClick();
        Intent tell = chosen(started());
        assertEquals("text/*", tell.getType());
        assertEquals("A video editor", tell.getStringExtra(Intent.EXTRA_SUBJECT));

        settings.findViewById(R.id.setting_follow_facebook).performClick();
        assertEquals("fb://page/100000000000001", started().getDataString());
        settings.findViewById(R.id.setting_follow_twitter).performClick();
        assertEquals("https://twitter.com/exampleapp", started().getDataString());
        settings.findViewById(R.id.setting_follow_instagram).performClick();
        assertEquals("https://www.instagram.com/exampleapp", started().getDataString());

        settings.findViewById(R.id.ln_setting_update).performClick();
        assertEquals("market://search?q=pname:com.video.music.show", started().getDataString());

        // In the evaluation dialog, the OK button is expected to send a chooser-wrapped
        // ACTION_SENDTO mailto intent whose body includes an "Android: " line. The cancel button
        // opens appMarketUrl.
        Dialog rate = tap(settings, R.id.ln_setting_evaluate);
        assertEquals("Feedback", text(rate, R.id.bt_dialog_ok));
        rate.findViewById(R.id.bt_dialog_ok).performClick();
        Intent mail = chosen(started());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android: "));

        tap(settings, R.id.ln_setting_evaluate).findViewById(R.id.bt_dialog_cancel).performClick();
        // With no Play package installed and no resolve info added, cancel falls through to
        // appMarketUrl itself.
        assertEquals(VideoEditorApplication.appMarketUrl, started().getDataString());
    }

    @Test
    public void aboutChangelogHelpTermsAndGuideOpen() {
        SettingActivity settings = open();
        Dialog about = tap(settings, R.id.ln_setting_about);
        assertTrue(about instanceof AboutDialog && about.isShowing());
        assertEquals("Version 1.0", text(about, R.id.tv_about_version));

        Dialog changelog = tap(settings, R.id.ln_setting_changelog);
        assertTrue(changelog instanceof ChangelogDialog && changelog.isShowing());
        // The changelog dialog must not close on a touch outside it.
        assertFalse(shadowOf(changelog).isCancelableOnTouchOutside());
        // With no changelog file written, the bundled changelog yields seven rows.
        assertEquals(7, ((ListView) changelog.findViewById(R.id.lv_dialog_list)).getAdapter().getCount());

        int[] rows = { R.id.ln_setting_help, R.id.ln_setting_terms_privacy, R.id.ln_setting_edit_guide };
        Class<?>[] screens = { SettingHelpActivity.class, SettingTermsPrivacyActivity.class, EditGuideActivity.class };
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent intent = started();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Building each target from its recorded intent checks that these screens start
            // without throwing.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup();
        }
    }

    @Test
    public void replayGuidesResetsTheFlagsAndReturnsHome() {
        // The guide flags are all set to false first, so the test proves the replay row turns
        // every one of them back to true.
        String[] keys = { "main_menu", "choose_menu", "choose_menu_new", "choose_menu_new_one", "editop_menu",
                "editop_trim", "editop_text", "editor_voice", "editor_voice_set", "editop_music", "editop_fx",
                "editor_text" };
        for (String key : keys) {
            VideoEditorApplication.getSharedPrefs().edit().putBoolean(key, false).commit();
        }
        open().findViewById(R.id.ln_setting_guide).performClick();

        for (String key : keys) {
            assertTrue(key, VideoEditorApplication.getSharedPrefs().getBoolean(key, false));
        }
        Intent home = started();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Compared exactly: the home intent carries FLAG_ACTIVITY_CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    @Test
    public void backReopensTheHomeScreenOnlyWhenNotFromOutside() {
        // With no from_outside value stored, back only finishes the screen and starts nothing.
        SettingActivity settings = open();
        settings.findViewById(R.id.rl_back).performClick();
        assertTrue(settings.isFinishing());
        assertNull(started());

        // Once from_outside is stored as the string "false", both the back row and the hardware
        // back key must finish the screen and start MainActivity.
        VideoEditorApplication.getSharedPrefs().edit().putString("from_outside", "false").commit();
        settings = open();
        settings.findViewById(R.id.rl_back).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

        settings = open();
        // Both the down and up events are sent, so a full key press reaches the activity whichever
        // event it acts on.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    /**
     * Taps each option of a row's dialog (all but the first, then the first, so each is a
     * change); the dialog opens on the stored choice and stores option i as i + offset.
     */
    private void assertCodes(SettingActivity settings, int row, int options, int offset, ToIntFunction<Context> stored) {
        // Converts the stored code into a radio-button index; for video background, code 3 with
        // offset 1 gives rb_2.
        int checked = stored.applyAsInt(app) - offset;
        for (int n = 1; n <= options; n++) {
            // n % options visits the options in the order 1, 2, …, 0. For 3 options that is 1, 2,
            // 0, and for 2 options it is 1, 0, so the loop ends back on the first option.
            int i = n % options;
            Dialog dialog = tap(settings, row);
            int[] ids = { R.id.rb_0, R.id.rb_1, R.id.rb_2, R.id.rb_3 };
            assertTrue(((RadioButton) dialog.findViewById(ids[checked])).isChecked());
            // rb_3 is expected visible only in a four-option dialog; every call here passes 2 or
            // 3, so it must be GONE each time.
            assertEquals(options == 4 ? View.VISIBLE : View.GONE, dialog.findViewById(R.id.rb_3).getVisibility());
            dialog.findViewById(ids[i]).performClick();
            assertEquals(i + offset, stored.applyAsInt(app));
            // The next opening of the dialog must show the option just picked.
            checked = i;
        }
    }

    @Test
    public void eachOptionDialogStoresItsCodes() {
        SettingActivity settings = open();
        assertCodes(settings, R.id.ln_setting_editor, 3, 0, c -> SettingsUtil.getExportQuality(c, 0));
        assertCodes(settings, R.id.ln_square_mode, 3, 0, c -> SettingsUtil.getSquareMode(c));
        assertCodes(settings, R.id.ln_setting_watermark, 2, 0, c -> SettingsUtil.getWatermarkMode(c));
        assertCodes(settings, R.id.ln_setting_export_mode, 2, 0, c -> SettingsUtil.getExportMode(c, 0));
        // Video background stores option i as code i + 1. The loop ends on option 0, so the code
        // is 1, and the test also expects that code saved through SettingsUtil and the Gauss flag
        // turned off.
        assertCodes(settings, R.id.ln_setting_video_background, 3, 1, c -> FxConfig.videoBackgroundType);
        assertEquals(1, SettingsUtil.getVideoBackground(app, -1));
        assertFalse(FxConfig.isGaussBackground);
        // Language is cycled last because a language pick is expected to finish the settings
        // screen. The stored mode is still read back after each pick.
        assertCodes(settings, R.id.ln_setting_language, 2, 0, c -> LanguageHelper.getLanguageMode(c));
    }

    /** Robolectric gives an app one external files dir; this adds a second storage's. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ShadowTwoStorages extends ShadowContextImpl {
        /**
         * A directory named sdcard1 beside the primary external storage directory stands for the
         * second volume.
         */
        static File card() {
            return new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard1");
        }

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // Keeps Robolectric's single external files dir as entry 0 and adds an app files dir
            // under the card as entry 1. Code that lists getExternalFilesDirs therefore sees two
            // volumes.
            return new File[] { super.getExternalFilesDirs(type)[0], new File(card(), "Android/data/com.video.music.show/files") };
        }
    }

    @Test
    @Config(shadows = ShadowTwoStorages.class)
    public void exportPathOffersTheSdCardOnlyWhenOneIsMounted() {
        SettingActivity settings = open();
        // Before the card is marked mounted, the SD card option rb_1 must be hidden.
        assertEquals(View.GONE, tap(settings, R.id.ln_setting_path).findViewById(R.id.rb_1).getVisibility());

        File card = ShadowTwoStorages.card();
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        // The card is marked mounted and initStorage is run again so the application rescans
        // storage. A new settings screen is then opened so it reads the result.
        VideoEditorApplication.getInstance().initStorage();
        settings = open();
        tap(settings, R.id.ln_setting_path).findViewById(R.id.rb_1).performClick();

        assertEquals(1, SettingsUtil.getExportPathIndex(app, 0));
        assertEquals("SD card", text(settings, R.id.tv_setting_export_subtitle));
        assertTrue(VideoEditorApplication.isUdiskStorage());
        // Choosing the card must move the application's root path under the card directory.
        assertTrue(VideoEditorApplication.getRootPath().startsWith(card.getPath()));
    }

    @Test
    public void changelogOnFileIsShownBeforeTheBundledOne() throws Exception {
        // Writes a changelog at the path Tools returns for this context. The dialog must show it
        // instead of the bundled one: one section line and one dash entry give two rows.
        FileWriter writer = new FileWriter(Tools.getChangelogPath(app, false));
        writer.write("Version 2.0\n- Faster export\n");
        writer.close();
        Dialog changelog = tap(open(), R.id.ln_setting_changelog);
        ListView list = (ListView) changelog.findViewById(R.id.lv_dialog_list);
        assertEquals(2, list.getAdapter().getCount());
        // A line that starts with "-" is an entry; the line above it is its section's title.
        View section = list.getAdapter().getView(0, null, list);
        View entry = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, section.findViewById(R.id.tv_changelog_header).getVisibility());
        assertEquals("Version 2.0", ((TextView) section.findViewById(R.id.tv_changelog_header)).getText().toString());
        assertEquals(View.GONE, entry.findViewById(R.id.tv_changelog_header).getVisibility());
        assertEquals("Faster export", ((TextView) entry.findViewById(R.id.tv_changelog_info)).getText().toString());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChineseNoPurchaseRowsAndDomesticLinks() {
        SettingActivity settings = open();
        assertEquals(View.GONE, settings.findViewById(R.id.ln_setting_group_buy).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_follow_facebook).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_follow_wechat).getVisibility());

        settings.findViewById(R.id.ln_setting_sendapp).performClick();
        assertTrue(chosen(started()).getStringExtra(Intent.EXTRA_TEXT).endsWith("pkgname=com.obsavel.videoeditor"));
        // The QQ row opens a dialog, so the latest dialog is read again for its message.
        tap(settings, R.id.setting_follow_qq);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.tv_dialog_message).contains("100000000"));
        tap(settings, R.id.ln_setting_evaluate).findViewById(R.id.bt_dialog_cancel).performClick();
        assertEquals(VideoEditorApplication.appMarketUrl, started().getDataString());
    }

    @Test
    public void facebookFallsBackToTheWebAndRatingPrefersAMarketApp() {
        SettingActivity settings = open();
        // With activity checking on, a start that no registered resolve info matches fails. The
        // Facebook row must then fall back to the web page, and rating must prefer the resolvable
        // market details intent over appMarketUrl.
        shadowOf(app).checkActivities(true);
        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/exampleapp")));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.video.music.show"));
        resolvable(market);

        settings.findViewById(R.id.setting_follow_facebook).performClick();
        assertEquals("https://m.facebook.com/exampleapp", started().getDataString());
        tap(settings, R.id.ln_setting_evaluate).findViewById(R.id.bt_dialog_cancel).performClick();
        assertEquals(market.getDataString(), started().getDataString());
    }

    @Test
    public void withPlayInstalledStorePagesOpenInPlay() {
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        // Installing a package named com.android.vending makes both store actions address that
        // package by component.
        shadowOf(app.getPackageManager()).installPackage(play);
        SettingActivity settings = open();

        tap(settings, R.id.ln_setting_buyprobeta).findViewById(R.id.bt_dialog_ok).performClick();
        assertEquals("com.android.vending", started().getComponent().getPackageName());
        tap(settings, R.id.ln_setting_evaluate).findViewById(R.id.bt_dialog_cancel).performClick();
        Intent rate = started();
        assertEquals("com.android.vending", rate.getComponent().getPackageName());
        // The rating intent keeps appMarketUrl as its data even when it is sent to that package.
        assertEquals(VideoEditorApplication.appMarketUrl, rate.getDataString());
    }

    @Test
    public void debugLongPressSwitchesBetweenTheTwoServerAddresses() throws Exception {
        // Marks the application debuggable, which is the case in which the long press on this row
        // is expected to act.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Properties addresses = new Properties();
        // Loads the two expected server addresses from server.properties next to ConfigServer, so
        // the asserts compare against the same values the code reads.
        addresses.load(ConfigServer.class.getResourceAsStream("server.properties"));
        View toggle = open().findViewById(R.id.setting_open_conn_rel_url);

        // The first long press must switch to test_url: library downloads for index 2 are then
        // built from it, and a toast reports the release URL closed. The second press must switch
        // back to release_url.
        toggle.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(addresses.getProperty("test_url") + "/so/libffmpegx86.so", ConfigServer.getSoDownloadUrl(2));
        assertEquals("Release URL Close!", ShadowToast.getTextOfLatestToast());
        toggle.performLongClick();
        assertEquals(addresses.getProperty("release_url"), ConfigServer.getServerUrl());
    }

    /**
     * Registers a fake handler activity for exactly this intent, so it resolves while activity
     * checking is on.
     */
    private void resolvable(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "handler";
        info.activityInfo.name = "handler.Viewer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
