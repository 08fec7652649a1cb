/*
 * Runs the editor's home screen: a pager of one or two tab fragments with a sliding nav indicator,
 * a toolbox popup, ad and billing state, and exit handling. onCreate builds the views
 * synchronously, then posts a delayed message to startupHandler. Its handleMessage runs the
 * ordered startup chain: storage checks, native library loading or download, paths, shortcut, log
 * upload, update check and push. That chain creates the static uiHandler, which background threads
 * and callbacks later post to, so it must run before any download or update result arrives. Back
 * presses end the process with System.exit, after a two-press window.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.video.music.show.R;
import com.videostest.slideshow.TestDevices;
import com.obsavel.VsCommunity.Api.VsCommunityKeySharedPreferences;
import com.obsavel.billing.google.BillingManager;
import com.obsavel.logcat.CpuInfoHelper;
import com.obsavel.videoeditor.AdPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.ChangelogAdapter;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.BannerDoubleClickAd;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForMaterialList;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForMyDraftList;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForMyVideoList;
import com.obsavel.videoeditor.ads.FacebookAdDoubleClickAd;
import com.obsavel.videoeditor.ads.InterstitialAdUtil;
import com.obsavel.videoeditor.api.ClipApi;
import com.obsavel.videoeditor.api.DeviceApi;
import com.obsavel.videoeditor.bean.ShuffleAdResponse;
import com.obsavel.videoeditor.event.EventCenter;
import com.obsavel.videoeditor.event.MessageEvent;
import com.obsavel.videoeditor.event.OnMessageListener;
import com.obsavel.videoeditor.fragment.AppStoreFragment;
import com.obsavel.videoeditor.fragment.FeaturedFragment;
import com.obsavel.videoeditor.fragment.HomeFragment;
import com.obsavel.videoeditor.imageloader.ThumbnailLoader;
import com.obsavel.videoeditor.session.AppSession;
import com.obsavel.videoeditor.notification.PathManager;
import com.obsavel.videoeditor.tool.ChangelogDialog;
import com.obsavel.videoeditor.tool.ClipFolder;
import com.obsavel.videoeditor.tool.LanguageHelper;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.MyViewPager;
import com.obsavel.videoeditor.tool.NumberProgressBar;
import com.obsavel.videoeditor.tool.SettingsUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.umengpush.MyPushIntentService;
import com.obsavel.videoeditor.util.AppUtils;
import com.obsavel.videoeditor.util.ChannelHelper;
import com.obsavel.videoeditor.util.DialogFactory;
import com.obsavel.videoeditor.util.Md5Utils;
import com.obsavel.videoeditor.util.NetworkUtils;
import com.obsavel.videoeditor.util.PerfLog;
import com.obsavel.videoeditor.util.StorageUtils;
import com.obsavel.videoeditor.util.UuidHelper;
import com.obsavel.videoeditor.util.ZipHelper;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.EditorPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.AppInfo;
import org.xvideo.videoeditor.database.ConfigServer;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * The annotation silences the lint warning for the anonymous Handler subclasses declared inside
 * this activity (startupHandler, uiHandler, exportHandler and the billing handler), each of which
 * holds an implicit reference to the activity.
 */
@SuppressLint("HandlerLeak")
public class MainActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener {

    /**
     * Used as the tag only in onResume's log call; the other log calls pass the literal
     * "MainActivity".
     */
    private final String logTag = "MainActivity";

    private ThumbnailLoader glHelper;
    private MediaScannerConnection mediaScanner = null;
    private Handler exportHandler = null;
    private boolean needSoDownload = false;
    /**
     * Launch mode read from the REQUEST_CODE extra. 0 opens the home tab. 1 opens the featured tab
     * when the language is not zh-CN. 2 shows the unlock-pro dialog on lite and beta editions.
     * onNewIntent overwrites it, and an intent without the extra keeps the old value.
     */
    private int requestCode = 0;
    public static List<ClipFolder> clipFolders = new ArrayList<ClipFolder>();
    public static String clipFoldersType = "";
    /**
     * Set to this activity in onCreate; downloadSo checks that it is not finishing before
     * dismissing its progress dialog from a posted Runnable.
     */
    private static Activity currentActivity = null;
    public static boolean firstRun = true;
    private PushAgent pushAgent;
    public Context context;
    /**
     * False until the first onResume; it gates the one-time receiver registration and makes the
     * INTO_MAINPAGE analytics event fire only on later resumes.
     */
    private boolean resumedOnce = false;
    /**
     * Time in milliseconds of the last back press that only showed the exit hint; 0 means there
     * has been none yet, and a second press within 2000 ms of it ends the process.
     */
    long lastBackPressTime = 0L;

    /**
     * Static handle to the most recently created MainActivity, assigned in onCreate and not
     * cleared anywhere in this class.
     */
    public static MainActivity instance;

    /**
     * Written to the saved state bundle under admobFlag and read back in onCreate when the
     * activity is recreated; being static, it also keeps its value across in-process recreation
     * without the bundle.
     */
    private static boolean admobShown;
    public static String adChannel = "ADMOB";
    /**
     * Chooses which exit ad handleBackPress tries: ADMOB uses BannerDoubleClickAd and FACEBOOK
     * uses FacebookAdDoubleClickAd. Any other value, or an ad that has not finished loading, falls
     * through to confirmExit.
     */
    public static String exitAdPlatform = "ADMOB";
    public static Uri captureUri = null;
    private String countryLang;

    /**
     * Created lazily, and only in the testinDebug path of onCreate; it collects the test clips
     * that are then serialized into the EditorActivity intent.
     */
    private MediaDatabase mediaDatabase = null;

    MediaScannerConnection.MediaScannerConnectionClient scannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            mediaScanner.disconnect();
            LogUtil.v("tag", "onScanCompleted");
        }

        @Override
        public void onMediaScannerConnected() {
            LogUtil.v("tag", "onMediaScannerConnected");
        }
    };

    /**
     * Collects OS version, model, app version, device identifiers, language and a client timestamp
     * into one JSON object and returns its string form. Any exception while gathering or putting a
     * value is printed and the method returns null, so callers such as reportDevice must accept a
     * null payload. osType is always 1. clientTime always has 17 digits, with no separators: year
     * (4), month, day, hour, minute and second (2 each), and milliseconds (3).
     */
    @SuppressLint("SimpleDateFormat")
    public static String buildDeviceInfoJson(Context context) {
        String deviceInfos = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("osVersion", AppUtils.getOsVersion());
            jsonObject.put("phoneModel", AppUtils.getModel());
            jsonObject.put("appVersion", AppUtils.getVersionName(context));
            jsonObject.put("appVerCode", AppUtils.getVersionCode(context));
            jsonObject.put("osId", AppUtils.getAndroidId(context));
            jsonObject.put("imei", AppUtils.getImei(context));
            jsonObject.put("uuId", UuidHelper.getUuid(context));
            jsonObject.put("osLang", AppUtils.getLangCountry(context));
            jsonObject.put("osType", 1);
            // A new formatter is built on every call because SimpleDateFormat instances must not
            // be shared between threads, and reportDevice calls this method from a worker thread.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
            jsonObject.put("clientTime", df.format(new Date()));
            deviceInfos = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceInfos;
    }

    /**
     * 初始化广告加载模式
     */
    public static void initAdMode(Context context, int type) {
        // Loads interstitial ads of the given type only when a context is passed, ads have not
        // been removed by purchase, and ads are enabled. A pending skip flag from LanguageHelper
        // is consumed instead of loading: the first call after it is set clears it and loads
        // nothing, and the next call loads. Devices whose system language is zh-CN never load
        // here. Exceptions are logged and swallowed, so the calls from onCreate and onResume
        // always continue.
        if (context != null && !VideoEditorApplication.adRemoved
                && VideoEditorApplication.isAdEnabled()) {
            try {
                if (LanguageHelper.shouldSkipAd(context)) {
                    LanguageHelper.setSkipAd(context, false);
                } else {
                    if (!AppUtils.getSystemLanguage().equals("zh-CN")) {
                        InterstitialAdUtil.getInstance(context).loadAds(type);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("MainActivity", "MainActivity.initAdMode init failed~");
            }
        }
    }

    /**
     * Runs when an existing instance receives a new intent instead of being recreated. The
     * REQUEST_CODE extra replaces requestCode, defaulting to its current value. Value 2 on lite or
     * beta shows the unlock-pro dialog immediately and records updateUnlockProFlag(context, true),
     * matching what the startup chain does for a first launch with code 2.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d("MainActivity", "mkp onNewIntent()");
        if (intent != null) {
            requestCode = intent.getIntExtra("REQUEST_CODE", requestCode);

            LogUtil.d("MainActivity", "mkp mRequestCode:" + requestCode);
            if (requestCode == 2) {
                if (VideoEditorApplication.isLiteVersion()
                        || VideoEditorApplication.isBetaVersion()) {
                    showUnlockProDialog();
                    SettingsUtil.updateUnlockProFlag(context, true);
                }

            }

        }
    }

    /**
     * Builds the screen synchronously and leaves the heavy startup work to startupHandler. Order
     * matters here. The layout must be set before initViews looks up views. navMargin and
     * requestCode must be read before initViews sizes the indicator and picks the starting tab.
     * context must be assigned before initViews calls AppUtils.getLangCountry(context).
     * initToolboxPopup runs last, so showToolbox works only after onCreate returns.
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Check_CN();
        Load_FB_ads();
        glHelper = new ThumbnailLoader(this);
        Log.i("HLRenderThread", "Load OpenGLES2 lib");
        // Loads the MobileFXV2 native library; if it cannot be found, System.loadLibrary throws
        // UnsatisfiedLinkError and onCreate stops at this line.
        System.loadLibrary("MobileFXV2");

        initAdMode(this, 0);
        PerfLog.log("MainActivity onCreate before:");

        // Restores admobShown only when the activity is being recreated; on a fresh start the
        // bundle is null and the static value is kept.
        if (savedInstanceState != null) {
            admobShown = savedInstanceState.getBoolean("admobFlag");
            LogUtil.d("MainActivity", "admobFlag=====>" + admobShown);
        }
        // The display metrics are only logged for diagnostics; nothing after the log call reads
        // dm.
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        LogUtil.d("MainActivity",
                "density:" + dm.density
                        + " swidth:" + dm.widthPixels
                        + " sheight:" + dm.heightPixels
                        + " densityDpi:" + dm.densityDpi
                        + " scaledDensity:" + dm.scaledDensity);

        if (VideoEditorApplication.isSlidingMenuEnabled()) {
        }
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_main,
                null);
        setContentView(rootView);

        final Resources res = this.getResources();
        // Horizontal inset in pixels on each side of the nav indicator: initViews subtracts twice
        // this value from the per-tab width, and scrollToTab adds it to each tab's left edge.
        navMargin = res
                .getDimensionPixelSize(R.dimen.nav_ndicator_margin);

        // Read before initViews, which uses requestCode to choose the initial page, button and
        // title.
        requestCode = this.getIntent().getIntExtra("REQUEST_CODE",
                requestCode);

        // Lets the first scrollToTab call reset the indicator's left margin when starting on tab
        // 1; scrollToTab clears the flag after its first run.
        firstLoad = true;

        LogUtil.i("onCreate BeginTime",
                System.currentTimeMillis() + "");

        // context and instance are assigned before initViews, whose click listeners and language
        // lookup use context.
        context = MainActivity.this;

        instance = this;
        currentActivity = (Activity) context;

        initViews();
        // Subscribes eventListener to EventCenter ids 11 and 12; onDestroy removes the same
        // subscriptions.
        registerAdListeners();

        // 非中文显示
        if (!(VideoEditorApplication.isProVersion())
                && !VideoEditorApplication.languageCode
                .equals("zh-CN")) {

            // 获取广告场景
            if (VideoEditorApplication.isNormalVersion()) {
                // adSceneType selects the ad scene passed to the native ad singletons: 1 for
                // normal, 2 for beta and 3 for lite. Pro builds skip this whole block, and any
                // other edition keeps the field's default of 1.
                adSceneType = 1;
            } else if (VideoEditorApplication.isBetaVersion()) {
                adSceneType = 2;
            } else if (VideoEditorApplication.isLiteVersion()) {
                adSceneType = 3;
            }

            FaceBookNativeAdForMaterialList.getInstace().initNativeAd(
                    this, adSceneType);
            FaceBookNativeAdForMyVideoList.getInstace().initNativeAd(
                    this, adSceneType);

            // The draft-list native ad is set up 5000 ms after the other two. Posting a Runnable
            // does not reach startupHandler.handleMessage, because a Message that carries a
            // callback runs only that callback.
            startupHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FaceBookNativeAdForMyDraftList.getInstace().initNativeAd(
                            MainActivity.this, adSceneType);
                }
            }, 5000);
        }

        final Intent intent = getIntent();
        // A launch whose action is not MAIN and whose intent flags are nonzero opens the system
        // video camera with request code 2. onActivityResult only delegates to the superclass, so
        // this activity does not process the capture result.
        if (intent.getAction() != null
                && !intent.getAction().equalsIgnoreCase(
                "android.intent.action.MAIN")
                && intent.getFlags() != 0) {
            startActivityForResult(new Intent(
                    MediaStore.ACTION_VIDEO_CAPTURE), 2);
        }
        if (intent != null) {
            LogUtil.d("tql", intent.toString());
        }

        // 界面动态加载初始图片
        startupHandler.sendEmptyMessageDelayed(0, 500);

        // Debug-only path, taken when VideoEditorApplication.testinDebug is set. It prepares a
        // MediaDatabase in the working directory, copies the listed raw test clips to external
        // storage and opens EditorActivity with them.
        if (VideoEditorApplication.testinDebug) {
            final String resDefaultOutName = PathManager.getWorkDir(3);

            String resDefaultOutDataBase = VideoEditorApplication.getRootPath();

            File outputDir = new File(resDefaultOutName);
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
            if (mediaDatabase == null) {
                mediaDatabase = new MediaDatabase(resDefaultOutName, resDefaultOutDataBase);
            }

            ArrayList<String> dataList = new ArrayList<String>();

            final int[][] clips = new int[][]{
            };
            // Each row of clips is {raw resource id, kind}. Kind 1 is saved as test_clipN.mp4 and
            // any other kind as test_clipN.jpg, where N is the row index.
            for (int i = 0; i < clips.length; i++) {
                String clipPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/test_clip" + i;
                LogUtil.d("mkp", "TestinDebug File: " + clipPath);
                if (clips[i][1] == 1) {
                    clipPath = clipPath + ".mp4";
                } else {
                    clipPath = clipPath + ".jpg";
                }

                try {
                    ChannelHelper.copyRawResource(context, clipPath, clips[i][0]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaDatabase.addClip(clipPath);
                dataList.add(clipPath);
            }
            // The whole MediaDatabase goes into the intent as a Serializable extra, together with
            // the path list and selected index 0.
            Intent mintent = new Intent(context, EditorActivity.class);
            Bundle mbundle = new Bundle();
            mbundle.putSerializable("serializableImgData", mediaDatabase);
            mintent.putExtras(mbundle);

            dataList.add(mediaDatabase.getClipArray().get(0).path);
            mintent.putExtra("selected", 0);

            mintent.putExtra("playlist", dataList);
            startActivity(mintent);
        }

        // The feature guide opens once: the flag is cleared before the guide is launched, so later
        // launches skip it unless the flag is set again.
        if (AdPrefs.isFirstGuide(this)) {
            AdPrefs.setFirstGuide(this, false);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFirst", true);
            ActivityLauncher.launch(this, FuncGuideActivity.class, bundle);
            overridePendingTransition(R.anim.anim_alpha_in_guide, R.anim.anim_alpha_out);
        }

        PerfLog.log("MainActivity onCreate after:");
        // When the so library is not marked ready, this recomputes needSoDownload from the CPU
        // ABI. ARM never needs a download here. x86 needs one unless an earlier download exists
        // and the stored MD5 equals the MD5 of the packaged libffmpeg.so.
        if (!SettingsUtil.isSoLibraryReady(getApplicationContext())) {
            String cpuName = AppUtils.getCpuAbi();

            if (cpuName != null
                    && (cpuName.toUpperCase().contains("ARM") || cpuName
                    .toUpperCase().contains("X86"))) {

            } else {
                needSoDownload = false;
            }
            SharedPreferences preferences = getSharedPreferences("so_info",
                    Activity.MODE_PRIVATE);

            Boolean is_download = preferences.getBoolean(
                    "is_download", false);
            if (cpuName.toUpperCase().contains("ARM")) {
                needSoDownload = false;
            } else if (cpuName.toUpperCase().contains("X86")) {
                File f = new File(PathManager.getSoPath(2));
                if (is_download && f.exists()) {
                    String md5 = Md5Utils.getFileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
                    if (AdPrefs.getSoMd5(this).equalsIgnoreCase(md5)) {
                        needSoDownload = false;
                    } else {
                        needSoDownload = true;
                    }
                } else {
                    needSoDownload = true;
                }
            }
        }

        // Back-dates the last ad show time by 300 * 1000 ms, which is five minutes, before the
        // shuffle ad request below.
        AdTrafficControl.ad_show_time = System.currentTimeMillis() - 300 * 1000;
        // With ads present and shuffle ads enabled, the shuffle ad type is requested and
        // startupHandler is passed as the handler. Otherwise, whether shuffle ads are disabled or
        // ads were removed, the ad entry is hidden and getShuffleNotAdType is called instead.
        if (!(VideoEditorApplication.adRemoved)) {
            if (VideoEditorApplication.isShuffleAdEnabled()) {
                AdTrafficControl.getInstace().getShuffleAdType(context, startupHandler);
            } else {
                appAdLayout.setVisibility(View.GONE);
                AdTrafficControl.getInstace().getShuffleNotAdType(context);
            }
        } else {
            appAdLayout.setVisibility(View.GONE);
            AdTrafficControl.getInstace().getShuffleNotAdType(context);
        }
        initToolboxPopup();
    }

    /**
     * Inflated root of activity_main, kept so the toolbox popup can be anchored to it in
     * showToolbox.
     */
    private View rootView;
    private PopupWindow toolboxPopup;
    /**
     * Builds the full-screen toolbox popup once; showToolbox only displays it. The popup is
     * focusable and closes on an outside touch. A background drawable, even a fully transparent
     * one, is what lets PopupWindow receive outside touches and the back key on older platform
     * versions. Each of the three rows launches EditorChooseActivityNew for a video, with the
     * bottom bar hidden and an editortype of trim, mp3 or compress.
     */
    private void initToolboxPopup() {
        View toolboxView = LayoutInflater.from(this).inflate(R.layout.popup_home_toolbox, null);
        LinearLayout trimLL = (LinearLayout) toolboxView.findViewById(R.id.home_fast_trim);
        LinearLayout compressLL = (LinearLayout) toolboxView.findViewById(R.id.home_compress_video);
        LinearLayout mp3LL = (LinearLayout) toolboxView.findViewById(R.id.home_video_to_mp3);
        ImageButton button = (ImageButton) toolboxView.findViewById(R.id.bt_home_dismiss);
        toolboxPopup = new PopupWindow(toolboxView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        toolboxPopup.setAnimationStyle(R.style.toolbox_animation_zoom);

        toolboxPopup.setFocusable(true);
        toolboxPopup.setTouchable(true);
        toolboxPopup.setOutsideTouchable(true);
        toolboxPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toolboxPopup.dismiss();
            }
        });

        // One listener serves all three rows, dispatching on the view id and logging a matching
        // analytics event; the popup is dismissed after any click, including an unrecognised id.
        OnClickListener onclicklistener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                switch (v.getId()) {
                    case R.id.home_fast_trim:
                        MobclickAgent.onEvent(context, "CLICK_MAINMENU_QUICK_TRIM");
                        intent = new Intent();
                        intent.setClass(context, EditorChooseActivityNew.class);
                        intent.putExtra("type", "input");
                        intent.putExtra("load_type", "video");
                        intent.putExtra("bottom_show", "false");
                        intent.putExtra("editortype", "trim");
                        startActivity(intent);
                        break;
                    case R.id.home_video_to_mp3:
                        intent = new Intent();
                        MobclickAgent.onEvent(context, "CLICK_MAINMENU_VIDEO_CONVERT_TO_MP3");
                        intent.setClass(context, EditorChooseActivityNew.class);
                        intent.putExtra("type", "input");
                        intent.putExtra("load_type", "video");
                        intent.putExtra("bottom_show", "false");
                        intent.putExtra("editortype", "mp3");
                        startActivity(intent);
                        break;
                    case R.id.home_compress_video:
                        intent = new Intent();
                        MobclickAgent.onEvent(context, "CLICK_MAINMENU_VIDEO_CONVERT_TO_VIDEO_COMPRESS");
                        intent.setClass(context, EditorChooseActivityNew.class);
                        intent.putExtra("type", "input");
                        intent.putExtra("load_type", "video");
                        intent.putExtra("bottom_show", "false");
                        intent.putExtra("editortype", "compress");
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                toolboxPopup.dismiss();
            }
        };

        trimLL.setOnClickListener(onclicklistener);
        compressLL.setOnClickListener(onclicklistener);
        mp3LL.setOnClickListener(onclicklistener);
    }

    /**
     * Call only after onCreate has finished, because toolboxPopup and rootView are created there
     * and are null before then.
     */
    public void showToolbox() {
        toolboxPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Registers the same eventListener instance under both ids; unregisterAdListeners must pass
     * that exact instance again, which is why it is kept in a field.
     */
    private void registerAdListeners() {
        EventCenter.getInstance().register(11, eventListener);
        EventCenter.getInstance().register(12, eventListener);
    }

    private void unregisterAdListeners() {
        EventCenter.getInstance().unregister(11, eventListener);
        EventCenter.getInstance().unregister(12, eventListener);
    }

    /**
     * Event 11 moves the pager to index 1 and highlights the featured button. Event 12 shows the
     * ad red dot when AdTrafficControl reports tips to show, and hides it otherwise. Any other id
     * is ignored.
     */
    private class EventReceiver implements OnMessageListener {

        @Override
        public void onMessage(MessageEvent messageEvent) {
            switch (messageEvent.getId()) {
                case 11:
                    viewPager.setCurrentItem(1);
                    selectNavButton(featuredButton);
                    break;
                case 12:
                    if (AdTrafficControl.getInstace().isShowTips()) {
                        adReadIcon.setVisibility(View.VISIBLE);
                    } else {
                        adReadIcon.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i("MainActivity", "====>onRestart");
    }

    private MyViewPager viewPager;
    private ImageView navIndicator;
    private EventReceiver eventListener = new EventReceiver();
    private LinearLayout navBar;

    private int navMargin = 0;
    /**
     * Current x offset of the nav indicator in pixels; it is the start of the next slide animation
     * and is updated to that animation's end.
     */
    private int indicatorX = 0;

    /**
     * Layout params of the nav indicator, shared by initViews and scrollToTab; changes to them
     * only take effect once they are passed back through setLayoutParams.
     */
    private ViewGroup.MarginLayoutParams indicatorParams;
    private boolean firstLoad;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Moves the pager to tabIndex with smooth scrolling and slides the indicator from indicatorX
     * to that tab's left edge plus navMargin. fillAfter keeps the indicator at the end position,
     * and indicatorX is updated so the next slide starts from there. Example: if the target
     * child's left is 540 and navMargin is 20, the indicator animates to x 560 and indicatorX
     * becomes 560. tabIndex must be a valid index into both navBar's children and tabTitles.
     */
    private void scrollToTab(int tabIndex) {
        viewPager.setCurrentItem(tabIndex, true);
        TranslateAnimation animation = new TranslateAnimation(
                indicatorX, navBar
                .getChildAt(tabIndex).getLeft()
                + navMargin, 0, 0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(getResources().getInteger(
                R.integer.slider_anim_duration));
        animation.setFillAfter(true);
        // On the first call only, and only for a launch with requestCode 1, the indicator's left
        // margin is zeroed, so that the translation alone sets its position.
        if (firstLoad && requestCode == 1) {
            indicatorParams.leftMargin = 0;
            navIndicator.setLayoutParams(indicatorParams);
        }
        firstLoad = false;
        navIndicator.startAnimation(animation);
        indicatorX = navBar.getChildAt(tabIndex).getLeft() + navMargin;
        setTitle(tabTitles[tabIndex]);
    }

    /**
     * Number of pager pages: 1 for zh-CN and 2 otherwise. initViews sets it before attaching the
     * adapter, and MainPagerAdapter.getCount returns it.
     */
    private int tabCount = 1;

    private void setTabCount(int count) {
        tabCount = count;
    }

    private int getTabCount() {
        return tabCount;
    }

    /**
     * 上报设备信息
     */
    private void reportDevice() {
        // Builds and sends the device report on a new thread, keeping the network call off the
        // main thread; success and failure responses are only logged. Exceptions thrown while
        // building or starting the request are printed and dropped. The startup chain calls this
        // only for beta builds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String deviceInfoJson = buildDeviceInfoJson(context);
                    DeviceApi.reportDevice(deviceInfoJson,
                            new ClipApi.ClipQueryCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    LogUtil.d("tql", "initReportDevice="
                                            + result);
                                }

                                @Override
                                public void onFailed(String response) {
                                    LogUtil.d("tql", "resReportDevice="
                                            + response);
                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Checks the configured storage first. If it is unavailable, the storage choice is flipped
     * between SD and the other storage and checked again, with invalidList cleared so only the
     * second attempt's entries remain. The flipped choice stays set even if the second check also
     * fails. When neither is available, a first invalid entry containing EACCES shows the
     * permission toast, and anything else shows the generic SD error.
     */
    private boolean checkSdCard() {
        ArrayList<String> invalidList = new ArrayList<String>();
        boolean existSDcard = StorageUtils.isSdCardAvailable(invalidList);
        if (!existSDcard) {
            VideoEditorApplication.setUdiskStorage(!VideoEditorApplication
                    .isUdiskStorage());
            invalidList.clear();
            existSDcard = StorageUtils.isSdCardAvailable(invalidList);
        }

        if (!existSDcard) {
            if (invalidList.size() > 0 && invalidList.get(0).contains("EACCES")) {
                ToastUtil.show(R.string.sd_permission_invalid, -1, 6000);
            } else {
                ToastUtil.show(R.string.error_sd, -1, 6000);
            }
        }

        return existSDcard;
    }

    /**
     * Requires at least 20480 KB (20 MB) free on the current storage, which is type 1 for SD and
     * type 2 for the other storage. Below that, with two storages, the other one is measured: more
     * than 20480 KB there shows a tip offering to switch and still returns true; otherwise the
     * method returns false. With one storage, low space returns false. Example: 15000 KB current
     * and 50000 KB other gives the tip and true, while 15000 KB and 20480 KB gives false.
     */
    private boolean checkStorageSpace() {
        boolean enoughSpace = true;
        int type = 1;
        if (VideoEditorApplication.isUdiskStorage()) {
            type = 2;
        } else {
            type = 1;
        }

        long sdTmpSize = Tools.getFreeSpaceKb(type);
        if (sdTmpSize < 20480) {
            if (VideoEditorApplication.hasTwoStorages) {
                long udistTmpSize = 0;
                int exportNotEnoughSpaceId;
                int toSD;
                if (type == 1) {
                    udistTmpSize = Tools.getFreeSpaceKb(2);
                    exportNotEnoughSpaceId = R.string.export_not_enough_space_change_config_tip_sd_udisk;
                    toSD = 1;
                } else {
                    udistTmpSize = Tools.getFreeSpaceKb(1);
                    exportNotEnoughSpaceId = R.string.export_not_enough_space_change_config_tip_udisk_sd;
                    toSD = 0;
                }

                if (20480 >= udistTmpSize) {
                    // spaceInfo only feeds the NOT_ENOUGHSPACE_BELOW_20M analytics label; it is
                    // not shown to the user.
                    String spaceInfo = "Have two sd card~"
                            + getResources().getString(
                            R.string.noenough_space_ex)
                            + ","
                            + getResources().getString(
                            R.string.noenough_space_ex_need)
                            + " 20480 KB, "
                            + getResources().getString(
                            R.string.noenough_space_ex_cur) + " "
                            + udistTmpSize + " KB ";
                    enoughSpace = false;
                    MobclickAgent.onEvent(context,
                            "NOT_ENOUGHSPACE_BELOW_20M", " model:"
                                    + Build.MODEL + ":" + spaceInfo);
                } else {
                    EditorActivity.showStorageSwitchTip(MainActivity.this,
                            exportNotEnoughSpaceId, toSD);
                }

            } else {// only one sd card
                String spaceInfo = "Only one sd card~"
                        + getResources()
                        .getString(R.string.noenough_space_ex)
                        + ","
                        + getResources().getString(
                        R.string.noenough_space_ex_need)
                        + " 20480 KB, "
                        + getResources().getString(
                        R.string.noenough_space_ex_cur) + " "
                        + sdTmpSize + " KB ";
                MobclickAgent.onEvent(context,
                        "NOT_ENOUGHSPACE_BELOW_20M", " model:" + Build.MODEL
                                + ":" + spaceInfo);
                enoughSpace = false;
            }
        }
        return enoughSpace;
    }

    /**
     * 环境初始化
     * @return 是否初始化 环境标记isEnviroment
     */
    @SuppressWarnings("static-access")
    private boolean initEnvironment() {
        // Loads the ffmpeg native library that matches the CPU and returns false when startup must
        // stop. Unknown ABIs, or ABIs that are neither ARM nor x86, show an incompatibility toast
        // and fail. ARMv6 and x86 use a downloaded library, and other ARM versions load the
        // bundled ffmpeg. An MD5 mismatch or a missing download stores the new MD5 and shows the
        // download dialog, but still returns true, so startup continues behind the dialog. The
        // whole check is skipped in testinDebug mode.
        boolean isEnviroment = true;
        if (!VideoEditorApplication.testinDebug) {
            try {
                String cpuName = AppUtils.getCpuAbi();
                LogUtil.d("MainActivity", "MainActivity.initEnvironment cpuName:"
                        + cpuName);
                if (cpuName == null
                        || !(cpuName.toUpperCase().contains("ARM") || cpuName
                        .toUpperCase().contains("X86"))) {
                    ToastUtil.show(R.string.cpunotcompatible, -1, 6000);
                    Map<String, String> eventMap = new HashMap<String, String>();
                    eventMap.put("device", AppUtils.getModel());
                    MobclickAgent.onEvent(context, "SO_NOT_MATCH_EXIT_APP", eventMap.toString());
                    isEnviroment = false;
                    return isEnviroment;
                }
                SharedPreferences preferences = getSharedPreferences("so_info", Activity.MODE_PRIVATE);
                Boolean is_download = preferences.getBoolean("is_download", false);
                // A downloaded library is accepted only when is_download is set, the file exists,
                // and the stored MD5 equals the MD5 of the packaged libffmpeg.so. When the
                // packaged file's MD5 changes, the stored value is replaced and the download is
                // requested again.
                if (cpuName.toUpperCase().contains("ARM")) {
                    if (6 == Tools.getArmVersion()) {
                        LogUtil.d("MainActivity", "loadLibrary ffmpegv6");

                        File f = new File(PathManager.getSoPath(1));
                        if (is_download && f.exists()) {
                            String md5 = Md5Utils.getFileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
                            if (AdPrefs.getSoMd5(this).equalsIgnoreCase(md5)) {
                                // If loading the downloaded v6 library throws, the failure is sent
                                // to analytics and the bundled ffmpeg is loaded instead.
                                try {
                                    System.load(PathManager.getSoPath(1));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    MobclickAgent.onEvent(VideoEditorApplication.appContext, "LOAD_LIB_FFMPEGV6_ERROR", "MainActivity");
                                    System.loadLibrary("ffmpeg");
                                }
                                LogUtil.d("MainActivity", "is_download为" + is_download);
                            } else {
                                AdPrefs.setSoMd5(this, md5);
                                showSoNotFoundDialog(1);
                            }
                        } else {
                            AdPrefs.setSoMd5(this, Md5Utils.getFileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so"));
                            showSoNotFoundDialog(1);
                        }
                    } else {
                        LogUtil.d("MainActivity", "loadLibrary ffmpeg");
                        System.loadLibrary("ffmpeg");
                    }
                } else {
                    File f = new File(PathManager.getSoPath(2));
                    if (is_download && f.exists()) {
                        String md5 = Md5Utils.getFileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so");
                        if (AdPrefs.getSoMd5(this).equalsIgnoreCase(md5)) {
                            System.load(PathManager.getSoPath(2));
                            LogUtil.d("MainActivity", "is_download为" + is_download);
                        } else {
                            AdPrefs.setSoMd5(this, md5);
                            showSoNotFoundDialog(2);
                        }
                    } else {
                        AdPrefs.setSoMd5(this, Md5Utils.getFileMd5(getApplicationInfo().dataDir + "/lib/libffmpeg.so"));
                        showSoNotFoundDialog(2);
                    }
                }
            } catch (Throwable e) {
                // Any Throwable, including UnsatisfiedLinkError from a load, stops startup with a
                // toast, except on beta builds, which carry on with whatever was loaded.
                LogUtil.d("initEnviroment", "The load problem");
                MobclickAgent.onEvent(this, "DEVICE_NOT_COMPATIBLE");
                if (!VideoEditorApplication.isBetaVersion()) {
                    ToastUtil.show(R.string.cpunotcompatible2, -1, 6000);
                    isEnviroment = false;
                    return isEnviroment;
                }
            }
        }
        return isEnviroment;
    }

    private LinearLayout mainTabLayout;
    private ImageButton homeButton;
    private ImageButton featuredButton;
    private ImageButton appStoreButton;

    private int selectedTab = 0;
    private TextView actionBarTitle;
    private RelativeLayout settingItem;
    private ImageView settingRedDot;
    private RelativeLayout helpItem;

    private String[] tabTitles;

    /**
     * Clears the selected state on all three nav buttons and then sets it on one, so exactly one
     * button appears selected.
     */
    private void selectNavButton(ImageButton button) {
        homeButton.setSelected(false);
        featuredButton.setSelected(false);
        appStoreButton.setSelected(false);
        button.setSelected(true);
    }

    /**
     * Created lazily and reused by MainPagerAdapter, so each index always returns the same
     * fragment instance for the life of the activity.
     */
    PageFragment homeFragment;
    PageFragment featuredFragment;
    PageFragment appStoreFragment;

    private PageFragment getFeaturedFragment() {
        if (featuredFragment == null) {
            featuredFragment = new FeaturedFragment();
        }

        return featuredFragment;
    }

    private PageFragment getAppStoreFragment() {
        if (appStoreFragment == null) {
            appStoreFragment = new AppStoreFragment();
        }
        return appStoreFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Static handler created by initUiHandler during the startup chain. downloadSo and checkUpdate
     * post UI work through it, so it is null until the chain has passed initUiHandler.
     */
    public static Handler uiHandler;
    /**
     * Runs the ordered startup chain when the delayed message from onCreate arrives. Each check
     * can finish the activity and end the chain: storage availability, native library setup,
     * channel check, mount state and free space. handleMessage never reads msg.what, so any
     * Message delivered here runs the whole chain again. Keep that in mind when handing this
     * handler to other components, as onCreate does with AdTrafficControl.
     */
    final private Handler startupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 检查SD卡是否可用
            if (!checkSdCard()) {
                finish();
                return;
            }
            // 环境初始化
            boolean isSuccess = initEnvironment();
            if (!isSuccess) {
                finish();
                return;
            }
            if (!checkUmengChannel()) {
                finish();
                return;
            }

            // Language setup and uiHandler creation come before everything that posts to
            // uiHandler. That includes checkUpdate's red-dot update and the so download started
            // from the dialog that initEnvironment may already be showing.
            LanguageHelper.init(context);
            initUiHandler();

            // Paths are set up before prepareTestAudio, which writes the file at
            // PathManager.getTestAudioPath().
            PathManager.initPaths();

            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                ToastUtil.show(getResources().getString(R.string.error_sd),
                        -1, 1);
                finish();
                return;
            }

            // 检查SD卡存储空间是否大于20MB
            if (!checkStorageSpace()) {
                ToastUtil.show(
                        getResources().getString(
                                R.string.noenough_space_20m),
                        -1, 6000);
                finish();
                return;
            }

            if (AdPrefs.isFirstShortcut(context)) {
                // 先删除原有快捷方式，再创建新的
                removeShortcut();

                // The new shortcut is broadcast 800 ms after the removal broadcast rather than
                // straight after it. The first-shortcut flag is cleared immediately, so this
                // happens on one startup only.
                startupHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createShortcut();
                    }
                }, 800);
                AdPrefs.setFirstShortcut(context, false);
            }

            // Runs on every startup; it reports an export only when the previous export left a
            // non-idle flag behind.
            uploadExportLogs();

            // Starts the app session here; onDestroy stops it.
            AppSession.start(MainActivity.this);

            prepareTestAudio();
            checkUpdate();

            // Beta builds also send the device report and record the one-time ARM compatibility
            // event.
            if (VideoEditorApplication.isBetaVersion()) {
                reportDevice();
                checkArmCompatibility();

            }

            if (VideoEditorApplication.isBetaVersion()
                    || VideoEditorApplication.isLiteVersion()
                    || !VideoEditorApplication.isProVersion()) {
            }

            // Push registration failures are printed and ignored. After a successful registration
            // the draft upload flag is set to "true"; exit paths and onDestroy set it back to
            // "false".
            try {
                pushAgent = PushAgent.getInstance(context);
                pushAgent.onAppStart();
                pushAgent.enable();
                pushAgent
                        .setPushIntentServiceClass(MyPushIntentService.class);
                SettingsUtil.setDraftUploadFlag(context, "true");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // 将草稿数据转存为Json
            startupHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The conversion runs at most once per flag: the flag is cleared only after
                    // draftSerialToJson returns, so a crash during conversion leaves it set for
                    // the next start.
                    if (SettingsUtil.needDraftToJson(context)) {
                        VideoEditorApplication.getInstance().getDraftManager()
                                .draftSerialToJson();
                        SettingsUtil.setNeedDraftToJson(context, false);
                    }
                }
            }, 10);

            // On lite and beta, the unlock dialog appears when updateUnlockProFlag(context, false)
            // returns true, or when the launch asked for it with code 2; only the code 2 path also
            // records updateUnlockProFlag(context, true).
            if (VideoEditorApplication.isLiteVersion()
                    || VideoEditorApplication.isBetaVersion()) {
                if (SettingsUtil.updateUnlockProFlag(context, false)
                        || requestCode == 2) {
                    showUnlockProDialog();
                    if (requestCode == 2) {
                        SettingsUtil.updateUnlockProFlag(context, true);
                    }
                }
            }
        }
    };

    /**
     * 弹出解锁pro版对话框
     */
    public void showUnlockProDialog() {
        // Shows a non-cancelable dialog whose message differs for lite and beta. The confirm
        // button logs the edition's click event and opens the store listing with a VIEW intent,
        // aimed at the Play Store app when it is installed; the cancel listener does nothing
        // itself. The OK label and the cancel colour are set after DialogFactory has built the
        // dialog, so its layout must contain bt_dialog_ok and bt_dialog_cancel.
        String ok;
        String title;
        String msg;
        ok = getString(R.string.lite_unlocker_pro_dialog_ok);
        title = getString(R.string.lite_unlocker_pro_dialog_title);
        String betaVer = getString(R.string.beta_unlocker_pro_dialog_info);
        msg = VideoEditorApplication.isLiteVersion() ? getString(R.string.lite_unlocker_pro_dialog_info_new) : betaVer;
        Dialog dialog = DialogFactory.showDialog(
                MainActivity.this,
                title,
                msg,
                true,
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (VideoEditorApplication.isLiteVersion()) {
                            MobclickAgent.onEvent(context, "MAINACTIVITY_CLICK_LITE_TO_NORMALVERSION");
                        } else {
                            MobclickAgent.onEvent(context, "MAINACTIVITY_CLICK_BETA_TO_NORMALVERSION");
                        }
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        if (VideoEditorApplication.isGooglePlayInstalled()) {
                            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                        }
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.obsavel.videoeditor&referrer=utm_source%3Dlite%26utm_medium%3Dbanner%26utm_term%3Dlite%26utm_campaign%3Dlite%26anid%3Dadmob"));
                        context.startActivity(intent);
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                }, null);
        dialog.setCancelable(false);
        Button dialogOkBtn = (Button) dialog
                .findViewById(R.id.bt_dialog_ok);
        dialogOkBtn.setText(ok);
        Button dialogCancelBtn = (Button) dialog
                .findViewById(R.id.bt_dialog_cancel);
        dialogCancelBtn.setTextColor(getResources().getColor(
                R.color.bt_dialog_cancel_color));
    }

    /**
     * 初始化UI Handler，收到0时结束当前页面
     */
    public void initUiHandler() {
        // Replaces the static uiHandler with one created on the calling thread, which is the main
        // thread in the startup chain. Message 0 finishes this activity, so any code holding
        // uiHandler can close the home screen; other codes are ignored. A later MainActivity
        // replaces the handler again.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 0:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 没找到so时Dialog提示下载
     */
    private void showSoNotFoundDialog(final int type) {
        // Logs which library variant is missing, with type 1 meaning v6 and any other type meaning
        // x86, and asks the user to download it. Confirm starts downloadSo when a network is
        // available and otherwise only shows a network toast. Cancel finishes the activity.
        // downloadSo calls this method again after a failure, so the user can keep retrying.
        Map<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("device", AppUtils.getModel());
        eventMap.put("type", type == 1 ? "v6" : "x86");
        if (type == 1) {
            MobclickAgent.onEvent(context, "SO_NOT_FOUND_CAN_NOT_INTO_APP_V6", eventMap.toString());
        } else {
            MobclickAgent.onEvent(context, "SO_NOT_FOUND_CAN_NOT_INTO_APP", eventMap.toString());
        }
        DialogFactory.showDialog(
                context,
                getString(R.string.editor_text_dialog_title),
                getString(R.string.download_so_tips),
                true,
                true,
                new OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            // so文件下载
                            downloadSo(type);
                        } else {
                            ToastUtil.show(getResources()
                                            .getString(R.string.network_bad),
                                    -1, 0);
                        }
                    }
                }, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * 设置dialog背景透明度
     */
    public static void setDialogDim(Dialog dialog, float dim) {
        // dimAmount runs from 0 (no dimming) to 1 (fully dark behind the dialog); the window
        // attributes are read, changed and set back, because the change only applies through
        // setAttributes.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = dim;
        dialog.getWindow().setAttributes(lp);
    }

    private NumberProgressBar downloadProgressBar;
    /**
     * Written by the download thread and read by Runnables posted to uiHandler; each Runnable
     * reads the value current when it runs, not the value at the moment it was posted.
     */
    private int downloadProgress;

    /**
     * Shows a progress dialog and downloads the library for the given type on a new thread into
     * app-private storage. The file is named libffmpegv6.so for type 1 and libffmpegx86.so
     * otherwise. Progress and completion reach the UI through uiHandler. On success the library is
     * loaded, is_download is stored, and a success event is logged. On any exception the dialog
     * closes, a failure toast appears, and showSoNotFoundDialog offers a retry.
     */
    private void downloadSo(final int type) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(
                R.layout.dialog_download_so, null);
        final Dialog dialog = new Dialog(this, R.style.Transparent);
        // requestFeature must be called before setContentView, or the platform throws an
        // AndroidRuntimeException.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        dialog.setContentView(dialogView);
        setDialogDim(dialog, 0.7f);

        downloadProgressBar = (NumberProgressBar) dialog
                .findViewById(R.id.npb_download_so);
        dialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String sdStatus = Environment.getExternalStorageState();
                    if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                        return;
                    }

                    // The download URL comes from ConfigServer for the given type; connecting and
                    // reading both happen on this worker thread.
                    URL url = new URL(ConfigServer.getSoDownloadUrl(type));
                    HttpURLConnection con = (HttpURLConnection) url
                            .openConnection();
                    con.connect();
                    final int length = con.getContentLength();
                    InputStream is = con.getInputStream();
                    String fileName = "";
                    if (type == 1) {
                        fileName = "libffmpegv6.so";

                    } else {
                        fileName = "libffmpegx86.so";
                    }
                    FileOutputStream fileOutputStream = VideoEditorApplication
                            .getInstance().openFileOutput(fileName,
                                    Context.MODE_PRIVATE);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int total = 0;
                    while ((len = is.read(buffer)) != -1) {
                        total += len;
                        // Percent is total / length * 100, truncated to an int. Example: with a
                        // length of 2,000,000 bytes and 500,000 bytes read, 0.25 * 100 gives 25.
                        downloadProgress = (int) ((total / (float) length) * 100);
                        // One Runnable is posted per 1024-byte chunk. setProgress overrides the
                        // incrementProgressBy(1) just before it, so the bar ends at the latest
                        // computed percentage.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                downloadProgressBar.incrementProgressBy(1);
                                downloadProgressBar
                                        .setProgress(downloadProgress);
                            }
                        });

                        fileOutputStream.write(buffer, 0, len);
                    }
                    // Completion runs on the main thread. The dialog is dismissed only while this
                    // activity is still alive, because dismissing a dialog that belongs to a
                    // finished activity can throw; the dismiss is also wrapped in a try.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // so文件下载成功，加载so库
                            if (dialog != null
                                    && dialog.isShowing()
                                    && currentActivity != null
                                    && !currentActivity.isFinishing()) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            ToastUtil.show(getResources().getString(
                                                    R.string.download_so_success),
                                    -1, 0);
                            // Same fallback as in initEnvironment: a failed v6 load is reported to
                            // analytics and the bundled ffmpeg is loaded instead.
                            if (type == 1) {
                                try {
                                    System.load(PathManager.getSoPath(type));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    MobclickAgent.onEvent(VideoEditorApplication.appContext, "LOAD_LIB_FFMPEGV6_ERROR", "MainActivity");
                                    System.loadLibrary("ffmpeg");
                                }
                            } else {
                                System.load(PathManager.getSoPath(type));
                            }
                            // is_download in so_info is what initEnvironment and onCreate read on
                            // later starts to accept the downloaded file.
                            SharedPreferences preferences = getSharedPreferences("so_info", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("is_download", true);
                            editor.commit();
                            Map<String, String> eventMap = new HashMap<String, String>();
                            eventMap.put("device", AppUtils.getModel());
                            eventMap.put("type", type == 1 ? "v6" : "x86");
                            if (type == 1) {
                                MobclickAgent.onEvent(context, "SO_DOWNLOAD_SUCCESS_INTO_APP_V6", eventMap.toString());
                            } else {
                                MobclickAgent.onEvent(context, "SO_DOWNLOAD_SUCCESS_INTO_APP", eventMap.toString());
                            }

                        }
                    });
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    is.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the dialog is closed under the same liveness check, and
                    // showSoNotFoundDialog is shown again so the download can be retried or
                    // cancelled.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // so文件下载失败
                            if (dialog != null
                                    && dialog.isShowing()
                                    && currentActivity != null
                                    && !currentActivity.isFinishing()) {
                                dialog.dismiss();
                            }
                            ToastUtil.show(getResources().getString(
                                                    R.string.download_fail_try_again),
                                    -1, 0);
                            showSoNotFoundDialog(type);
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * 上报上次导出的日志
     */
    private void uploadExportLogs() {
        // Reads the export state saved in the export preferences. A non-idle export_flag causes a
        // report of the export type and up to five file paths, stopping at the first empty entry.
        // The flag is then reset to idle, so each report is sent once. Example: export_file_0 and
        // export_file_1 set with export_file_2 empty gives export_type plus two file keys. When
        // CpuInfoHelper is enabled, logs are then collected and uploaded, or only cleaned up.
        SharedPreferences exportPreferences = getSharedPreferences("export",
                Context.MODE_PRIVATE);
        String exportFlag = exportPreferences.getString("export_flag",
                "idle");

        // Set to 1 when a failed export was reported above; decides below whether logs are
        // collected for upload or only cleared.
        int umengFlag = 0;
        LogUtil.d("LogcatHelper", "export_flag:" + exportFlag);
        // 如果导出flag异常则上报日志和logcat
        if (!exportFlag.equalsIgnoreCase("idle")) {
            umengFlag = 1;
            Map<String, String> eventMap = new HashMap<String, String>();
            // 导出视频类型
            eventMap.put("export_type", exportPreferences.getString(
                    "export_type", "0"));

            for (int i = 0; i < 5; i++) {
                String filepath = exportPreferences.getString(
                        "export_file_" + i, "");
                if (filepath.length() > 0) {
                    eventMap.put("export_file_" + i, filepath);
                } else {
                    break;
                }
            }
            MobclickAgent.onEvent(this, "EXPORT_VIDEO_ERROR", eventMap.toString());

            SharedPreferences.Editor edit = exportPreferences.edit();
            edit.putString("export_flag", "idle");
            edit.commit();
        }

        if (CpuInfoHelper.isEnabled(this)) {
            if (umengFlag != 0) {
                if (VideoEditorApplication.isLogUploadEnabled(this)) {
                    // Drives the log upload as messages arrive on the main thread. what 4 carries
                    // the zip path built by the worker below and starts CpuInfoHelper.uploadLog
                    // with this same handler. what 8 carries a zip path to delete; then, on beta,
                    // the zip log and logcat are cleared on a new thread, and the debug tip is
                    // shown if debug mode is on. Codes 1 and 3, sent by the worker, reach only
                    // super.handleMessage.
                    exportHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 4:
                                    LogUtil.d("LogcatHelper",
                                            "LogcatHelper.LOGCAT_PROGRESS_ZIP_END");
                                    if (msg.obj != null) {
                                        String zipPath = (String) msg.obj;
                                        CpuInfoHelper.uploadLog(exportHandler,
                                                zipPath);
                                    }
                                    break;
                                case 8:
                                    LogUtil.d("LogcatHelper",
                                            "LogcatHelper.LOGCAT_PROGRESS_UPLOAD_END");
                                    if (msg.obj != null) {
                                        String zipPath = (String) msg.obj;
                                        ChannelHelper.deleteFile(zipPath);
                                    }
                                    try {

                                        if (VideoEditorApplication.isBetaVersion()) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String zipLogPath = CpuInfoHelper
                                                            .getZipLogPath(MainActivity.this);
                                                    ChannelHelper
                                                            .deleteFile(zipLogPath);
                                                    // 删除logcat
                                                    if (CpuInfoHelper
                                                            .isEnabled(MainActivity.this)) {
                                                        CpuInfoHelper
                                                                .getInstance(MainActivity.this)
                                                                .clearLogcat();
                                                    }
                                                }
                                            })
                                                    .start();
                                        }

                                        if (CpuInfoHelper
                                                .isEnabled(MainActivity.this)
                                                && Tools.isDebugModeOn(MainActivity.this)) {
                                            showDebugModeTip();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    CpuInfoHelper.getInstance(this);

                    String debugLogPath = exportPreferences.getString(
                            "debug_log_path", null);
                    final String preImagePath = exportPreferences.getString(
                            "export_pre_image_path", null);

                    final String jniImagePath = exportPreferences.getString(
                            "export_jni_image_path", null);

                    final int bgMusicSize = exportPreferences.getInt(
                            "export_bg_music_size", 0);

                    // Copies are named by appending to exportDebugPathFinal directly, so
                    // debug_log_path must end with a path separator for them to land inside that
                    // folder. Without a stored path, nothing is collected and no upload starts.
                    final String exportDebugPathFinal = debugLogPath;
                    if (debugLogPath != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (exportHandler != null) {
                                    exportHandler.sendEmptyMessage(1);
                                }

                                // The prefixes pre_, jni_, the music index and fast_trim_ keep
                                // files with the same name apart inside the folder. Example:
                                // background music at index 2 named a.mp3 is copied as 2_a.mp3.
                                if (preImagePath != null) {
                                    ChannelHelper
                                            .copyFile(preImagePath,
                                                    exportDebugPathFinal
                                                            + "pre_"
                                                            + ChannelHelper
                                                            .getFileName(preImagePath));

                                }

                                if (jniImagePath != null) {
                                    ChannelHelper
                                            .copyFile(jniImagePath,
                                                    exportDebugPathFinal
                                                            + "jni_"
                                                            + ChannelHelper
                                                            .getFileName(jniImagePath));
                                }

                                if (bgMusicSize > 0) {
                                    for (int i = 0; i < bgMusicSize; i++) {
                                        String bgMusicPath = exportPreferences
                                                .getString(
                                                        "export_bg_music_path_"
                                                                + i, null);
                                        if (bgMusicPath != null) {
                                            ChannelHelper
                                                    .copyFile(bgMusicPath,
                                                            exportDebugPathFinal
                                                                    + i
                                                                    + "_"
                                                                    + ChannelHelper
                                                                    .getFileName(bgMusicPath));
                                        }
                                    }
                                }

                                String fastTrimVideoPath = exportPreferences
                                        .getString(
                                                "export_fast_trim_path",
                                                null);

                                // The fast trim source video is added only while Wi-Fi is
                                // connected; on other networks it is left out of the zip.
                                if (fastTrimVideoPath != null) {
                                    if (NetworkUtils.isWifiConnected(MainActivity.this)) {
                                        ChannelHelper
                                                .copyFile(fastTrimVideoPath,
                                                        exportDebugPathFinal
                                                                + "fast_trim_"
                                                                + ChannelHelper
                                                                .getFileName(fastTrimVideoPath));
                                    }
                                }

                                String zipLogPath = CpuInfoHelper.createZipLogPath(MainActivity.this);

                                try {
                                    // Zipping happens only when the folder holds log files. The
                                    // what 4 message then hands the zip path to exportHandler; a
                                    // zip failure sends what 3.
                                    if (CpuInfoHelper
                                            .hasLogFiles(exportDebugPathFinal)) {
                                        ZipHelper.zip(exportDebugPathFinal,
                                                zipLogPath);
                                        if (exportHandler != null) {
                                            Message msg = new Message();
                                            msg.what = 4;// zip压缩日志成功
                                            msg.obj = zipLogPath;
                                            exportHandler.sendMessage(msg);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (exportHandler != null) {
                                        exportHandler
                                                .sendEmptyMessage(3);
                                    }
                                }
                            }
                        })
                                .start();
                    }
                } else {
                    // 删除logcat
                    try {
                        // A failed export was reported but log upload is not allowed, so only the
                        // logcat buffer is cleared, on a background thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (CpuInfoHelper
                                        .isEnabled(MainActivity.this)) {
                                    CpuInfoHelper.getInstance(MainActivity.this).clearLogcat();
                                }
                            }
                        })
                                .start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // No failed export: a zip left over from an earlier run is deleted and logcat is
                // cleared, on a background thread.
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String zipLogPath = CpuInfoHelper
                                    .getZipLogPath(MainActivity.this);
                            ChannelHelper.deleteFile(zipLogPath);
                            // 删除logcat
                            if (CpuInfoHelper.isEnabled(MainActivity.this)) {
                                CpuInfoHelper.getInstance(MainActivity.this).clearLogcat();
                            }
                        }
                    })
                            .start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the debug-mode notice in a dialog inflated from layout_debug_mode_tip; its OK button
     * dismisses it.
     */
    public void showDebugModeTip() {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = mInflater.inflate(R.layout.layout_debug_mode_tip,
                null);
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.setContentView(rootView);
        Button btn_ok = (Button) dialog
                .findViewById(R.id.bt_dialog_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The back key is handled entirely by handleBackPress, and the superclass implementation is
     * never called. Every key returns false, which reports the event as not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.getLangCountry(context);
            handleBackPress();
        }

        return false;
    }

    /**
     * 处理手机返回键操作 <br>
     */
    private void handleBackPress() {
        // Without a shuffle ad response, or when its exit choice status is not 1, back exits at
        // once through exitApp. With status 1, a free, non-zh-CN, ad-enabled build records the
        // show time and tries the exit ad for exitAdPlatform, falling back to confirmExit when no
        // ad has loaded. In every other status-1 case, back follows the same two-press rule as
        // confirmExit.
        ShuffleAdResponse mShuffle = AdTrafficControl.getInstace().getmShuffleAdResponse();

        if (mShuffle != null) {
            if (mShuffle.getExitappChooseStatus() == 1) {
                // 摇一摇跟退出窗口二选一
                if (!exitAdShown && !VideoEditorApplication.isProVersion()
                        && !AppUtils.getLangCountry(context).equals("zh-CN") && !isFinishing()
                        && !VideoEditorApplication.adRemoved) {
                    AdTrafficControl.ad_show_time = System.currentTimeMillis();

                    if (exitAdPlatform.equals("ADMOB")
                            && BannerDoubleClickAd.getInstace()
                            .isLoadSuccess()) {
                        BannerDoubleClickAd.getInstace().show(context);
                    } else if (exitAdPlatform.equals("FACEBOOK")
                            && FacebookAdDoubleClickAd.getInstace()
                            .isLoadSuccess()) {
                        FacebookAdDoubleClickAd.getInstace().show(context);

                    } else {
                        confirmExit();
                    }
                } else if (lastBackPressTime > 0
                        && System.currentTimeMillis()
                        - lastBackPressTime <= 2000) {
                    VideoEditorApplication.getCacheList().clear();
                    AdTrafficControl.getInstace().adClear();
                    // 设置为不上传草稿
                    SettingsUtil.setDraftUploadFlag(context, "false");
                    EditorPlayer.exitRender();
                    LogUtil.d("MainActivity", "exitRender");
                    System.exit(0);
                } else {
                    lastBackPressTime = System.currentTimeMillis();
                    ToastUtil
                            .show(context
                                            .getResources()
                                            .getString(
                                                    R.string.app_exit_toast_tips),
                                    -1, 0);
                }
            } else {
                exitApp();
            }
        } else {
            exitApp();
        }
    }

    /**
     * 退出app
     */
    private void exitApp() {
        // Cleans up in-process state before System.exit(0): caches and ad state are cleared, the
        // draft upload flag is set to "false", and the render thread is stopped. Ending the
        // process means onDestroy is not reached, so this cleanup has to happen here, and nothing
        // after the exit call runs.
        VideoEditorApplication.getCacheList().clear();
        AdTrafficControl.getInstace().adClear();
        // 设置为不上传草稿
        SettingsUtil.setDraftUploadFlag(context, "false");
        EditorPlayer.exitRender();
        LogUtil.d("MainActivity", "exitRender");
        System.exit(0);
    }

    /**
     * 再次确认退出操作 <br>
     */
    private void confirmExit() {
        // Exits only on a second press within 2000 ms of the last recorded one; otherwise it
        // records the time and shows the exit hint. Example: presses at 10000 ms and 11500 ms
        // exit, since 1500 ≤ 2000. A press at 12500 ms instead shows the hint again and starts a
        // new window.
        if (lastBackPressTime > 0
                && System.currentTimeMillis() - lastBackPressTime <= 2000) {
            VideoEditorApplication.getCacheList().clear();
            AdTrafficControl.getInstace().adClear();
            // 设置为不上传草稿
            SettingsUtil.setDraftUploadFlag(context, "false");
            EditorPlayer.exitRender();
            LogUtil.d("MainActivity", "exitRender");
            System.exit(0);
        } else {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtil
                    .show(context
                                    .getResources()
                                    .getString(
                                            R.string.app_exit_toast_tips),
                            -1, 0);
        }
    }

    private boolean exitAdShown;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.i("onWindowFocusChanged startTime",
                System.currentTimeMillis() + "");

        LogUtil.i("onWindowFocusChanged endTime",
                System.currentTimeMillis() + "");
    }

    @Override
    public void finish() {
        super.finish();
        Log.i("MainActivity", "=====>finish");
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate and the startup chain acquired: the EventCenter listeners, the
        // CpuInfoHelper instance, the app session, billing and the language receiver. The banner
        // ad is destroyed under the same edition and language condition used in onResume and
        // onPause, so those calls stay paired.
        unregisterAdListeners();
        if (CpuInfoHelper.isEnabled(this)) {
            CpuInfoHelper.getInstance(this).release();
        }
        AppSession.stop();

        if (BillingManager.isAvailable()) {
            BillingManager.getInstance().release();
        }
        if (languageReceiver != null)
            unregisterReceiver(languageReceiver);

        // 退出时将是否上传草稿状态设置为false
        SettingsUtil.setDraftUploadFlag(context, "false");

        LogUtil.d("MainActivity", "onDestroy()");
        if (!VideoEditorApplication.isProVersion() && !(VideoEditorApplication.languageCode.equals("zh-CN"))) {
            BannerDoubleClickAd.getInstace().onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.d("MainActivity", "onSaveInstanceState===>");
        super.onSaveInstanceState(outState);
        outState.putBoolean("admobFlag", admobShown);
    }

    private RelativeLayout appAdLayout;
    private ImageView adReadIcon;
    private ImageView shuffleIcon;

    private int adSceneType = 1;

    /**
     * 检查友盟上报的渠道是否和编译时传入的一致
     */
    private boolean checkUmengChannel(){
        // Compares the UMENG_CHANNEL manifest value with the edition: beta must be VIDEOSHOWLABS,
        // lite must be VIDEOSHOWLITE, and other editions must be neither. A mismatch only shows a
        // toast. Every branch returns true, so the startup chain never stops here.
        if(VideoEditorApplication.isBetaVersion()){
            String umengVideoshowLab = ChannelHelper.getMetaData(context, "UMENG_CHANNEL", "VIDEOSHOWLABS");
            if (umengVideoshowLab == null
                    || !umengVideoshowLab
                    .equalsIgnoreCase("VIDEOSHOWLABS")) {
                ToastUtil.show(
                        "Umeng_channel is wrong,please check it!");

            }
        }else if(VideoEditorApplication.isLiteVersion()){
            String umengVideoshowLite = ChannelHelper.getMetaData(context, "UMENG_CHANNEL", "VIDEOSHOWLITE");
            if (umengVideoshowLite == null
                    || !umengVideoshowLite
                    .equalsIgnoreCase("VIDEOSHOWLITE")) {
                ToastUtil.show(
                        "Umeng_channel is wrong,please check it!");

            }
        }else{
            String umengVideoshow = ChannelHelper.getMetaData(context, "UMENG_CHANNEL", "VIDEOSHOWLABS");
            if (umengVideoshow == null
                    || umengVideoshow
                    .equalsIgnoreCase("VIDEOSHOWLABS") || umengVideoshow.equalsIgnoreCase("VIDEOSHOWLITE")) {
                ToastUtil.show(
                        "Umeng_channel is wrong,please check it!");

            }
        }
        return true;
    }

    /**
     * 复制raw文件夹test_audio音频文件到指定路径
     */
    private void prepareTestAudio() {
        // 资源根目录
        String storageDirectory = VideoEditorApplication.getRootPath();
        // Makes sure the root directory exists, then copies the raw test_audio resource to the
        // test audio path only when no file is there yet. Copy errors are printed and ignored.
        File f = new File(storageDirectory);
        if (!f.exists()) {
            f.mkdirs();
        }
        String testAudioEditorPath = PathManager.getTestAudioPath();
        File testAudioEditorFile = new File(testAudioEditorPath);
        if (!testAudioEditorFile.exists()) {
            try {
                copyRawTestAudio(testAudioEditorPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private void checkUpdate() {
        // Asks the server for the latest version and caches version_name, app_down_url,
        // version_code and need_update in update_info; need_update is true only when the installed
        // versionCode is lower. Example: installed 120 and server 125 sets need_update. If
        // reminders for 125 are allowed, the settings red dot is shown through uiHandler, so the
        // view is touched on the main thread. A failed request stores false; a malformed response
        // throws before any write.
        ClipApi.checkUpdate(MainActivity.this,
                new ClipApi.ClipQueryCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        String response = (String) result;
                        LogUtil.d("MainActivity", "initUpdateInfo:" + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            String versionName = obj.getString("version_name");
                            String downUrl = obj.getString("app_down_url");
                            int versionCode = obj.getInt("version_code");
                            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
                            SharedPreferences preferences = getSharedPreferences("update_info", Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("version_name", versionName);
                            editor.putString("app_down_url", downUrl);
                            editor.putInt("version_code", versionCode);
                            if (packageInfo.versionCode < versionCode) {
                                editor.putBoolean("need_update", true);
                                if (SettingsUtil.shouldRemindUpdate(context, versionCode)) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            settingRedDot.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            } else {
                                editor.putBoolean("need_update", false);
                            }
                            editor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String response) {
                        SharedPreferences preferences = getSharedPreferences("update_info", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("need_update", false);
                        editor.commit();
                    }
                });
    }

    /**
     * 将raw目录下的test_audio文件复制到指定路径
     *
     * @param outputPath 指定路径
     */
    private void copyRawTestAudio(String outputPath) throws IOException {
        // Streams the raw test_audio resource to outputPath in 32 KB chunks until read returns
        // zero or -1; an IOException propagates to prepareTestAudio, which prints it.
        BufferedOutputStream out = new BufferedOutputStream(
                new FileOutputStream(outputPath));
        BufferedInputStream in = new BufferedInputStream(getResources()
                .openRawResource(R.raw.test_audio));
        byte[] data = new byte[32768];
        int count = 0;
        while ((count = in.read(data)) > 0) {
            out.write(data, 0, count);
        }
        out.flush();
        out.close();
        in.close();
    }

    /**
     * Runs on every return to the home screen: it starts analytics timing, reloads interstitial
     * ads, registers the language receiver once, resumes the banner under the same condition as
     * onPause, and refreshes the shuffle ad badge and icon.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("MainActivity", "====>onResume");
        PerfLog.log("MainActivity onResume before:");

        // 统计时长
        MobclickAgent.onResume(this);
        // INTO_MAINPAGE is logged on returns after the first resume, not when the screen is first
        // shown, and only for languages other than zh-CN.
        if (resumedOnce) {
            LogUtil.d(logTag, "isFirstInMainPage");
            String currentLan = VideoEditorApplication.languageCode;
            if (!currentLan.equals("zh-CN")) {
                MobclickAgent.onEvent(this, "INTO_MAINPAGE");
            }
        }

        initAdMode(this, 0);
        // 动态注册语言改变监听, at the first resume only: onDestroy unregisters it once
        if (!resumedOnce) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("SETTING_LANGUAGE_BROADER");
            registerReceiver(languageReceiver, intentFilter);
        }
        resumedOnce = true;

        if (!VideoEditorApplication.isProVersion() && !(VideoEditorApplication.languageCode.equals("zh-CN"))) {
            BannerDoubleClickAd.getInstace().onResume();
        }
        refreshAdTips();

        PerfLog.log("MainActivity onResume after:");
        LogUtil.i("onresume endTime", System.currentTimeMillis() + "");

    }

    /**
     * Acts only when shuffle ads are enabled. The red dot follows AdTrafficControl.isShowTips
     * after showTips has run for the MAIN scene. The icon is loaded from the stored path; an empty
     * stored path, or a bitmap that fails to load, keeps the bundled app_ad_icon.
     */
    private void refreshAdTips() {
        if (VideoEditorApplication.isShuffleAdEnabled()) {
            AdTrafficControl.getInstace().showTips(context, "MAIN");
            if (AdTrafficControl.getInstace().isShowTips()) {
                adReadIcon.setVisibility(View.VISIBLE);
            } else {
                adReadIcon.setVisibility(View.GONE);
            }

            String iconPath = VsCommunityKeySharedPreferences.get(context, "xvideoshoweditor_maindefulticon");
            if (iconPath.equals("")) {
                shuffleIcon.setImageResource(R.drawable.app_ad_icon);
            } else {
                Bitmap bm = AdTrafficControl.getInstace().getBitmapByPath(iconPath);
                if (bm != null)
                    shuffleIcon.setImageBitmap(bm); //设置Bitmap
                else
                    shuffleIcon.setImageResource(R.drawable.app_ad_icon);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.i("MainActivity", "=====>onPause");
        MobclickAgent.onPause(this);

        // Mirrors onResume: analytics timing is paused, and the banner is paused under the same
        // edition and language condition.
        if (!VideoEditorApplication.isProVersion() && !(VideoEditorApplication.languageCode.equals("zh-CN"))) {
            BannerDoubleClickAd.getInstace().onPause();
        }

        PerfLog.log("MainActivity onPause after:");
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.i("MainActivity", "=====>onStart");
        PerfLog.log("MainActivity onStart after:");
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.i("MainActivity", "=====>onStop");
        PerfLog.log("MainActivity onStop after:");
    }

    /**
     * 语言变化事件广播接收器
     */
    private BroadcastReceiver languageReceiver = new BroadcastReceiver() {

        // On the SETTING_LANGUAGE_BROADER broadcast, this activity finishes and a fresh
        // MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP, so the home screen is rebuilt from
        // onCreate.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("MainActivity", "SETTING_LANGUAGE_BROADER=====<<>>");
            MainActivity.this.finish();
            Intent intent1 = new Intent();
            intent1.setClass(context, MainActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            MainActivity.this.startActivity(intent1);

        }
    };

    public void Load_FB_ads() {
    }

    /**
     * Runs its checks only while checkflag is still "false", and writes "true" before anything
     * else, so an interruption midway does not repeat them. Below SDK 14, only ARM arch 6 counts
     * as compatible; from SDK 14, only arches other than 6 do. Example: SDK 19 with arch 7 logs
     * DEVICE_COMPATIBLE_14_7 and stops. SDK 10 with arch 7 logs DEVICE_COMPATIBLE_13_7, then the
     * detailed DEVICE_NOT_COMPATIBLE_INFO event.
     */
    private void checkArmCompatibility() {
        boolean isArmCompatible = false;
        SharedPreferences armPreferences = getSharedPreferences("armcheck",
                Context.MODE_PRIVATE);
        String checkFlag = armPreferences.getString("checkflag", "false");
        if (checkFlag.equalsIgnoreCase("false")) {
            SharedPreferences.Editor editor = armPreferences.edit();
            editor.putString("checkflag", "true");
            editor.commit();
            int osVersion = AppUtils.getSdkVersion();
            int cpuArm = AppUtils.getArmArch();

            if (osVersion < 14) {
                if (cpuArm == 6) {
                    MobclickAgent.onEvent(MainActivity.this, "DEVICE_COMPATIBLE_13_6");
                    isArmCompatible = true;
                } else {
                    MobclickAgent.onEvent(MainActivity.this, "DEVICE_COMPATIBLE_13_7");
                }
            } else {
                if (cpuArm == 6) {
                    MobclickAgent.onEvent(MainActivity.this, "DEVICE_COMPATIBLE_14_6");
                } else {
                    MobclickAgent.onEvent(MainActivity.this, "DEVICE_COMPATIBLE_14_7");
                    isArmCompatible = true;
                }
            }

            if (!isArmCompatible) {
                MobclickAgent.onEvent(MainActivity.this, "DEVICE_NOT_COMPATIBLE_INFO", "osVersion:" + osVersion + " armArch:" + cpuArm + " model:" + AppUtils.getModel() + " cpuName:" + AppUtils.getCpuName() + " cpuCommand:" + AppUtils.getCpuCommand() + " phoneProductor:" + AppUtils.getManufacturer());
            }

        }
    }

    /**
     * 显示高级功能对话框
     */
    public void showProDialog() {
        // Builds the pro feature text from up to three string resources, adding the 1080p line
        // only when FxConfig.support1080p is set. It then shows a dialog whose confirm button logs
        // the click and opens the purchase flow with a fixed campaign string. The button label and
        // cancel colour are applied after the dialog is built.
        String ok = getString(R.string.setting_purchase);
        String msg = getString(R.string.buy_pro_tip_content_new);
        if (FxConfig.support1080p) {
            msg += getString(R.string.buy_pro_tip_content_new_2);
        }
        msg += getString(R.string.buy_pro_tip_content_new_water);
        Dialog dialog = DialogFactory
                .showDialog(
                        MainActivity.this,
                        getString(R.string.app_pro_version),
                        msg,
                        true,
                        false,
                        new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                MobclickAgent.onEvent(context, "MAINACTIVITY_CLICK_PRO_BUY");

                                String utmString = "utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro";
                                VideoEditorApplication.openPurchase(context, utmString);
                            }
                        }, null);
        Button dialogOkBtn = (Button) dialog
                .findViewById(R.id.bt_dialog_ok);
        dialogOkBtn.setText(ok);
        Button dialogCancelBtn = (Button) dialog
                .findViewById(R.id.bt_dialog_cancel);
        dialogCancelBtn.setTextColor(getResources().getColor(
                R.color.bt_dialog_cancel_color));

    }

    /**
     * 显示Changelog
     */
    private void showChangelog() {
        // Shows once per version code, on non-pro builds only. The list dialog's first entry
        // describes pro features. It is followed by changelog entries parsed from the older
        // changelog file, or from the newer one when the first read returns no text. The first
        // parsed entry gets appID -1 and the settings label as ImageUrl. The changelog flag for
        // this version is cleared right after the dialog opens.
        if (!VideoEditorApplication.isProVersion()
                && SettingsUtil.shouldShowChangelog(context,
                AppUtils.getVersionCode(context))) {
            ArrayList<AppInfo> mChangelogList = new ArrayList<AppInfo>();
            // Free version show pro version introduction
            AppInfo tempInfo = new AppInfo();
            tempInfo.info = getString(R.string.pro_function_dialog_content);

            if (FxConfig.support1080p) {
                tempInfo.info += getString(R.string.buy_pro_tip_content_new_2);
            }

            tempInfo.info = tempInfo.info
                    + getString(R.string.buy_pro_tip_content_new_water) + "\n";
            mChangelogList.add(tempInfo);

            String oldLogFilePath = Tools.getChangelogPath(context, false);
            LogUtil.d("MainActivity", "filePath======" + oldLogFilePath);
            String oldLogJson = Tools
                    .readFile(context, oldLogFilePath);

            if ("".equals(oldLogJson)) {
                String newLogfilePath = Tools.getChangelogPath(context, true);
                oldLogJson = Tools.readFile(context, newLogfilePath);
            }

            ArrayList<AppInfo> mChangelogList2 = Tools.parseChangelog(oldLogJson);
            mChangelogList2.get(0).appID = -1;
            mChangelogList2.get(0).ImageUrl = getString(R.string.changelog_setting);
            mChangelogList.addAll(mChangelogList2);
            LogUtil.d("MainActivity", "infs======" + mChangelogList.size());
            ChangelogAdapter mAdapter = new ChangelogAdapter(
                    context,
                    mChangelogList);
            ChangelogDialog mChangelogDialog = (ChangelogDialog) DialogFactory
                    .showListDialog(context, getString(R.string.app_name)
                                    + " "
                                    + AppUtils.getVersionName(context),
                            mAdapter, null);
            // 标记为只显示一次
            mChangelogDialog.setCancelableOutside(mChangelogDialog, false);
            SettingsUtil.setShowChangelog(context, AppUtils.getVersionCode(context), false);
        }

    }

    /**
     * 创建桌面快捷方式
     */
    public void createShortcut() {
        Log.i("coder", "------createShortCut--------");
        // Asks the launcher, through the INSTALL_SHORTCUT broadcast, to add a shortcut named after
        // the app with duplicate set to false. The icon is chosen per edition, with the normal
        // build keeping ic_launcher. The shortcut opens SplashActivity as a MAIN/LAUNCHER intent.
        Intent shortcut = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        // 不重复添加
        shortcut.putExtra("duplicate", false);

        // 快捷名称
        String title = getString(R.string.app_name);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

        // 快捷图标
        int icresourceId = R.drawable.ic_launcher;
        if (VideoEditorApplication.isNormalVersion()) {
            // 普通版使用默认图标
        } else if (VideoEditorApplication.isBetaVersion()) {
            icresourceId = R.drawable.ic_launcher_beta;
        } else if (VideoEditorApplication.isProVersion()) {
            icresourceId = R.drawable.ic_launcher_pro;
        } else if (VideoEditorApplication.isLiteVersion()) {
            icresourceId = R.drawable.ic_launcher_lite;
        }

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getApplicationContext(), icresourceId));

        // 快捷方式的动作
        Intent shortcutIntent = new Intent(getApplicationContext(),
                SplashActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                shortcutIntent);

        sendBroadcast(shortcut);

    }

    /**
     * 删除桌面快捷方式
     */
    public void removeShortcut() {
        // Broadcasts UNINSTALL_SHORTCUT with the same name and the same SplashActivity
        // MAIN/LAUNCHER intent that createShortcut uses; keep the two methods in step when
        // changing either. Exceptions are printed and ignored.
        try {
            Intent shortcut = new Intent(
                    "com.android.launcher.action.UNINSTALL_SHORTCUT");

            String title = getString(R.string.app_name);

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);

            Intent shortcutIntent = new Intent();
            shortcutIntent.setClass(getApplicationContext(),
                    SplashActivity.class);
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                    shortcutIntent);
            sendBroadcast(shortcut);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates a TestDevices task for this activity and starts it with execute(); this is the first
     * call in onCreate.
     */
    public void Check_CN() {
        TestDevices isCNUser = new TestDevices(this);
        isCNUser.execute();
    }


    /**
     * Maps pager index 0 to the home fragment, 1 to featured and 2 to the app store, reusing the
     * instances cached in the activity fields; any other index yields null. The page count comes
     * from tabCount, so tabCount must be set before setAdapter, as initViews does.
     */
    class MainPagerAdapter extends FragmentStatePagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            PageFragment fragment = null;
            if (index == 0) {
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }
                fragment = homeFragment;
            } else if (index == 2) {
                fragment = getAppStoreFragment();
            } else if (index==1){
                fragment=getFeaturedFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return getTabCount();
        }
    }

    /**
     * Writes to the custom action bar TextView rather than the window title; actionBarTitle is
     * found in initViews before any call reaches here.
     */
    public void setTitle(String title) {
        actionBarTitle.setText(title);
    }

    /**
     * Finds views, wires the nav and action bar listeners, and configures the pager.
     * checkWipeoffAd runs before initAdViews, so a purchase found synchronously already hides the
     * ad entry. languageCode is stored on VideoEditorApplication here and read later by onResume,
     * onPause and onDestroy. zh-CN hides the featured button and the tab row and uses one page;
     * other languages show two pages, and pro builds follow the same split.
     */
    private void initViews() {

        checkWipeoffAd();

        initAdViews();

        actionBarTitle = (TextView) findViewById(R.id.actionbar_title);
        tabTitles = getResources().getStringArray(R.array.home_tab_title_new);

        settingItem = (RelativeLayout) findViewById(R.id.action_item_setting);
        settingRedDot = (ImageView) findViewById(R.id.iv_setting_read);
        helpItem = (RelativeLayout) findViewById(R.id.action_item_help);

        mainTabLayout = (LinearLayout) findViewById(R.id.main_tab_lay);

        navBar = (LinearLayout) findViewById(R.id.main_nav_bar);
        homeButton = (ImageButton) findViewById(R.id.main_nav_home);
        featuredButton = (ImageButton) findViewById(R.id.main_nav_featured);
        appStoreButton = (ImageButton) findViewById(R.id.main_nav_appstore);

        View.OnClickListener tabButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageButton button = (ImageButton) v;

                selectNavButton(button);

                int tab = 0;
                switch (v.getId()) {
                    case R.id.main_nav_home:
                        selectedTab = 0;
                        tab = 0;
                        break;
                    case R.id.main_nav_featured:
                        selectedTab = 1;
                        tab = 1;
                        break;
                    case R.id.main_nav_appstore:
                        selectedTab = 2;
                        tab = 2;
                        break;
                    default:
                        break;
                }

                scrollToTab(tab);
            }
        };
        homeButton.setOnClickListener(tabButtonListener);
        featuredButton.setOnClickListener(tabButtonListener);
        appStoreButton.setOnClickListener(tabButtonListener);

        navIndicator = (ImageView) findViewById(R.id.main_nav_indicator);

        // Large screens get a nav bar 1.1 times and an indicator 1.5 times the layout height.
        // Example: 100 px becomes 110 px, and 4 px becomes 6 px.
        if (AppUtils.isLargeScreen(this)) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) navBar.getLayoutParams();
            param.height = (int) (param.height * 1.1f);
            navBar.setLayoutParams(param);

            param = (LinearLayout.LayoutParams) navIndicator.getLayoutParams();
            param.height = (int) (param.height * 1.5f);
            navIndicator.setLayoutParams(param);
        }

        viewPager = (MyViewPager) findViewById(R.id.viewPager);

        countryLang = AppUtils.getLangCountry(context);
        LogUtil.d("langCountry", countryLang);
        VideoEditorApplication.languageCode = countryLang;

        if (requestCode == 1 && !countryLang.equals("zh-CN")) {
            selectNavButton(featuredButton);
        }

        // Opening settings while the red dot shows hides it and turns off the update reminder for
        // the version code cached by checkUpdate, or for 0 if none is stored.
        settingItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "MAINACTIVITY_CLICK_SETTING");
                ActivityLauncher.openSettings(context);

                if (settingRedDot.getVisibility() == View.VISIBLE) {
                    settingRedDot.setVisibility(View.GONE);
                    int remindVersionCode = context.getSharedPreferences("update_info", Activity
                            .MODE_PRIVATE)
                            .getInt("version_code", 0);
                    SettingsUtil.setUpdateRemind(context, remindVersionCode, false);
                }

            }
        });

        // Pro and paid editions hide the pro entry. A click on it shows the same pro dialog
        // whatever the language, then applies the scale-alpha transition.
        if (VideoEditorApplication.isProVersion() || VideoEditorApplication.isPaidVersion()) {
            helpItem.setVisibility(View.GONE);
        }
        helpItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "MAINACTIVITY_CLICK_PRO");
                String currentLan = VideoEditorApplication.languageCode;
                if ("zh-CN".equals(currentLan)) {
                    showProDialog();
                } else {
                    showProDialog();
                }
                overridePendingTransition(R.anim.anim_scale_alpha_in, R.anim.anim_alpha_out);
            }
        });

        if (countryLang.equals("zh-CN")) {

            featuredButton.setVisibility(View.GONE);
            mainTabLayout.setVisibility(View.GONE);
            setTabCount(1);

        } else {

            featuredButton.setVisibility(View.VISIBLE);
            mainTabLayout.setVisibility(View.VISIBLE);
            setTabCount(2);
        }
        if (VideoEditorApplication.isProVersion()) {
            if (countryLang.equals("zh-CN")) {
                mainTabLayout.setVisibility(View.GONE);
                setTabCount(1);

            } else {
                mainTabLayout.setVisibility(View.VISIBLE);
                viewPager.setOffscreenPageLimit(1);
                setTabCount(2);
            }

        }

        // The indicator width is one tab's share of the screen width, minus navMargin on both
        // sides. Example: a 1080 px screen with two tabs gives 540 px, and with a navMargin of 20
        // the indicator is 500 px wide.
        int baseWidth = (int) Tools.getScreenSize(this)[0] / getTabCount();
        int navBarWidth = baseWidth - navMargin * 2;
        indicatorParams = (ViewGroup.MarginLayoutParams) navIndicator.getLayoutParams();
        indicatorParams.width = navBarWidth;

        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

        // requestCode 0 starts on home. Code 1 starts on featured unless the language is zh-CN,
        // which has no featured page. Other codes keep the pager's default page. The final
        // setLayoutParams applies the width and margin set above.
        if (requestCode == 0) {
            viewPager.setCurrentItem(0);
            setTitle(tabTitles[0]);
            scrollToTab(0);
            selectNavButton(homeButton);
        } else if (requestCode == 1){
            if(!countryLang.equals("zh-CN")){
                viewPager.setCurrentItem(1);
                setTitle(tabTitles[1]);
                selectNavButton(featuredButton);
                scrollToTab(1);
                indicatorParams.leftMargin = navBarWidth;
            }
        }

        navIndicator.setLayoutParams(indicatorParams);


    }

	/**
	 * Sets adRemoved when the ad-removal purchase is found. A synchronous query is tried first. If
	 * it does not return the product id and billing is supported, an asynchronous query is
	 * started, and its handler repeats the synchronous check when a message arrives.
	 */
	private void checkWipeoffAd(){
		if (!VideoEditorApplication.adRemoved && BillingManager.isAvailable()) {
			if(BillingManager.getInstance().queryPurchase(this, "android.xvideostdio.billing.wipeoffad").equals("android.xvideostdio.billing.wipeoffad")) {
				VideoEditorApplication.adRemoved = true;
			} else if(VideoEditorApplication.billingSupported) {
				BillingManager.getInstance().queryPurchasesAsync(this, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if(BillingManager.getInstance().queryPurchase(MainActivity.this, "android.xvideostdio.billing.wipeoffad").equals("android.xvideostdio.billing.wipeoffad")) {
							VideoEditorApplication.adRemoved = true;
						}
					}
				}, 4);
			}
		}
	}

	/**
	 * Finds the shuffle ad views and sets the default icon. With ads removed, the entry is hidden.
	 * Otherwise a click logs an analytics event for the current tab (0 for home, 1 for featured)
	 * and passes the click to AdTrafficControl for the MAIN scene.
	 */
	private void initAdViews(){
		appAdLayout=(RelativeLayout)findViewById(R.id.fr_app_ad_main);
		adReadIcon=(ImageView)findViewById(R.id.iv_ad_read_main);
		shuffleIcon=(ImageView)findViewById(R.id.iv_shuffle_icon_main);
		shuffleIcon.setImageResource(R.drawable.app_ad_icon);

		if(VideoEditorApplication.adRemoved){
			appAdLayout.setVisibility(View.GONE);
		} else {
			appAdLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(selectedTab==0){
						MobclickAgent.onEvent(context,"MAINPAGE_HOME_CLICK_SHUFFLE_ICON");
					}else if(selectedTab==1){
						MobclickAgent.onEvent(context,"MAINPAGE_INSPIRATION_CLICK_SHUFFLE_ICON");
					}
					AdTrafficControl.getInstace().onClickAd(context, "MAIN");
				}
			});

		}
	}

}
