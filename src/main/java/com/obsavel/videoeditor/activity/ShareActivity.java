/*
 * Shows an exported or about-to-be-exported video on a share screen and sends it to other apps.
 * onCreate reads the launch extras: tag goes into shareMode, exporttype into exportType, plus the
 * path and quality flags. initViews then wires one click handler per share target, and
 * initIntentData either runs an export inside this activity (exportFromDate) or shows the existing
 * file. In shareMode 1 or 4 the file at videoPath already exists, so each handler builds an
 * ACTION_SEND intent at once. In other modes a handler passes a channel number to
 * handleShareChannel, which picks the export quality and hands the work to FxBgExportService,
 * FullScreenExportActivity or, for exportType 1, exportTrimAndShare, whose finish listener replays
 * the same channel number. Static fields such as instance, enableAds, exitRequested and musicUsed,
 * and the bound service messenger, are shared with other screens and the export service.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.umeng.analytics.MobclickAgent;
import com.video.music.show.R;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.videoeditor.ExportSession;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.AppBannerAdapter;
import com.obsavel.videoeditor.ads.AppBannerTrafficControl;
import com.obsavel.videoeditor.ads.GlispaAdBanner;
import com.obsavel.videoeditor.ads.InterstitialAdUtil;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.notification.EffectNameUtil;
import com.obsavel.videoeditor.guide.GuideView;
import com.obsavel.videoeditor.imageloader.ThumbnailLoader;
import com.obsavel.videoeditor.media.ClipImporter;
import com.obsavel.videoeditor.event.EventCenter;
import com.obsavel.videoeditor.event.MessageEvent;
import com.obsavel.videoeditor.event.OnMessageListener;
import com.obsavel.videoeditor.service.FxBgExportService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ProgressWheel;
import com.obsavel.videoeditor.tool.SettingsUtil;
import com.obsavel.videoeditor.tool.ShareTargetAdapter;
import com.obsavel.videoeditor.tool.ShareTargetDialog;
import com.obsavel.videoeditor.tool.ShareTargetItem;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.AppUtils;
import com.obsavel.videoeditor.util.BackgroundExportUtil;
import com.obsavel.videoeditor.util.ChannelHelper;
import com.obsavel.videoeditor.util.DialogFactory;
import com.obsavel.videoeditor.tool.HorizontalListView;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxGlobals;
import hl.productor.fxlib.FxNativeCleanup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SerializeEditData;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.TextEntity;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Also implements VSApiInterFace, whose single callback is left empty at the bottom of the class,
 * so any result delivered through it is ignored by this screen.
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace {
    /**
     * Static flag read by adDismissHandler. initIntentData sets it true only when the launch
     * intent asks for ads and the interstitial is already loaded. The handler consumes it once and
     * clears it.
     */
    public static boolean enableAds = false;
    /**
     * Cleared on every onResume and set true when onBackPressed leaves for the main screen or
     * MyStudioActivity, so other screens can tell a deliberate exit apart from a normal pause.
     */
    public static boolean exitRequested = false;
    public static boolean musicUsed = false;
    private Context activityContext;
    /**
     * Static handle to the live activity, assigned in onCreate. The "more" dialogs and
     * shareToMessenger use it in place of this, so it must be set before any click handler runs.
     */
    public static ShareActivity instance = null;
    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView footerTextView;
    private ProgressWheel footerProgressWheel;
    private View footerView;
    private Button saveToStudioButton;
    private Button previewButton;
    private View rootView;
    private LayoutInflater layoutInflater;
    private DisplayMetrics displayMetrics;
    private MediaDatabase mediaDatabase;
    private String videoLengthText;
    private TextView timeSizeView;
    private PackageManager packageManager;
    private int glViewWidth;
    private int glViewHeight;
    /**
     * Becomes true as soon as any share or preview button is used. It only chooses which analytics
     * event a later banner-ad click reports.
     */
    private boolean sharedFromPage = false;
    /**
     * Channel number passed in by the caller under "shareChannel". onResume forwards it unchanged
     * to MyStudioActivity when it returns there after an export.
     */
    private int shareChannelValue = 0;
    /**
     * Quality picked for the next export: 0 means none stored yet, so handleShareChannel opens the
     * quality dialog. 1 is the compress choice, 2 keeps quality and 3 asks for 1080x1920 output,
     * as the analytics events in handleShareChannel show. The value is forwarded to the export
     * service or activity under "exportvideoquality".
     */
    private int exportQualityValue = 0;
    /**
     * True when the caller reports the source clip as 1080p. It is one of the conditions both the
     * quality dialog and the stored-choice path need before offering or applying 1080p output.
     */
    private boolean isClip1080p = false;

    /**
     * Set by the exportAndShare finish listener after it starts a share intent. The next onResume,
     * normally when the user returns from the target app, sees it, clears it and moves on to
     * MyStudioActivity.
     */
    private boolean pendingReturnToStudio = false;

    /**
     * Messenger for the bound FxBgExportService. It is non-null only between onServiceConnected
     * and onServiceDisconnected, and sendServiceMessage checks it before sending.
     */
    Messenger serviceMessenger = null;

    /**
     * Registered for Tools.EXPORT_PROGRESS_EVENT in onCreate and removed in onDestroy. Its body
     * only writes a log line, so progress events do not change this screen.
     */
    private OnMessageListener exportListener = new OnMessageListener() {
        @Override
        public void onMessage(MessageEvent message) {
            LogUtil.i("myIMsgListener", "ok");
        }
    };

    private ScrollView pathScrollView;

    private RelativeLayout videoLayout;
    private LinearLayout videoRootLayout;
    private ImageView videoFrameView;
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private LinearLayout shareGrid1;
    private LinearLayout shareGrid2;
    private LinearLayout shareGrid3;

    private FrameLayout toWeixinLayout;
    private FrameLayout toYoukuLayout;
    private FrameLayout toQqZoneLayout;
    private FrameLayout toWeiboLayout;
    private FrameLayout toInstagramLayout;
    private FrameLayout toYoutubeLayout;
    private FrameLayout toMessengerLayout;
    private FrameLayout toFacebookLayout;
    private FrameLayout toMoreLayout;
    private FrameLayout toMoreCnLayout;
    private FrameLayout toWhatsAppLayout;
    private FrameLayout toLineLayout;
    private FrameLayout toSmsLayout;
    private FrameLayout toEmailLayout;

    private LinearLayout qqZoneShareLayout;


    private View qqZoneView;
    /**
     * One LayoutParams object reused every time the QQZone guide overlay is added. showQqZonePopup
     * rewrites all of its fields before each addView.
     */
    private WindowManager.LayoutParams qqZoneLayoutParams = new WindowManager.LayoutParams();
    /**
     * True while the QQZone overlay is attached to the window manager. onBackPressed checks it
     * first, so the back key removes the overlay instead of leaving the screen.
     */
    private boolean qqZonePopupShown = false;
    private WindowManager windowManager;
    private String language;

    private LinearLayout bannerAdLayout;
    /**
     * Up to four banner ads chosen in initViews from AppBannerTrafficControl's list. Click
     * positions from appAdListView index into this list, so it must match what the adapter was
     * given.
     */
    private List<AdAppInfo> bannerAdList = new ArrayList<AdAppInfo>();
    private List<AdAppInfo> cachedAdList = new ArrayList<AdAppInfo>();
    private HorizontalListView appAdListView;
    private AppBannerAdapter appAdAdapter;
    private ThumbnailLoader thumbnailLoader = new ThumbnailLoader(this);

    public static final String[] bannerChannels = {"PINGSTART", "GLISPANEWAPI", "FACEBOOK"};
    public static final String[] glispaChannel = {"GLISPANEWAPI"};
    public static final String[] mobileCoreChannels = {"PINGSTART", "GLISPANEWAPI", "MOBILECORE"};
    public static final String[] pingstartChannels = {"PINGSTART", "FACEBOOK"};
    public static final String[] admobChannels = {"ADMOB", "FACEBOOK"};
    public static final String[] admobFacebookChannels = {"ADMOB", "FACEBOOK"};

    /**
     * Static dialog that adDismissHandler cancels and clears when it receives message 0. Nothing
     * in this class assigns it.
     */
    static Dialog pendingDialog = null;

    private LinearLayout exShareLayout;

    String videoPath;

    /**
     * Static handler created without a Looper argument, so it is tied to the Looper of the thread
     * that first initializes the class. Message 0 carries a Context in msg.obj and runs the
     * ad-mode switch only while enableAds is set, then clears the flag so a repeated message does
     * nothing.
     */
    public static Handler adDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    LogUtil.d("ADS", "ShareActivity enableAds:" + enableAds);
                    if (enableAds) {
                        Context context = (Context) msg.obj;
                        if (context != null) {
                            MainActivity.initAdMode(context, 1);
                        }
                        enableAds = false;
                    }

                    // Message 0 also dismisses pendingDialog when it is showing, and drops the
                    // reference so the dialog is not cancelled twice.
                    if (pendingDialog != null && pendingDialog.isShowing()) {
                        pendingDialog.cancel();
                        pendingDialog = null;
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Export engine created by exportAndShare or exportFromDate. onDestroy stops, releases and
     * destroys it and closes its progress dialog, so only one instance should be live per
     * activity.
     */
    Tools exportTool;

    /**
     * Main-thread handler. Posting the export start through it delays Tools creation until the
     * current callback, usually onCreate via initIntentData, has returned.
     */
    private Handler uiHandler = new Handler();
    private int screenWidth0;
    private int screenHeight0;
    /**
     * Launch mode from the "tag" extra, defaulting to 1. Modes 1 and 4 mean videoPath already
     * names a finished file and sharing starts at once. Modes 3 and 4 make back return to the main
     * screen instead of MyStudioActivity.
     */
    int shareMode = 0;
    private long lastClickTime;
    boolean isDraft = false;
    /**
     * Parsed from the string extra "exporttype", or -1 when it is absent. A value of -1 hides the
     * share panel in the export methods, 1 sends exports through the trim path, and 0, 2, 3 and 4
     * choose branches in initIntentData.
     */
    int exportType = -1;

    /**
     * Never null after onCreate, because a missing extra is replaced by an empty string before it
     * is passed to the Tools constructor.
     */
    private String editorType = "";

    // Treats a second click within one second as a double click.
    public boolean isDoubleClick() {
        boolean doubleClick;
        long now = System.currentTimeMillis();
        long elapsed = now - lastClickTime;
        // Only an elapsed time strictly between 0 and 1000 ms counts as a double click, and a
        // rejected click does not move lastClickTime. Example: accepted at 5000 ms, a click at
        // 5600 gives 600 and is rejected with lastClickTime still 5000, then a click at 6100 gives
        // 1100 and is accepted. Two clicks in the same millisecond give 0 and are both accepted.
        if (0L < elapsed && elapsed < 1000L) doubleClick = true;
        else {
            lastClickTime = now;
            doubleClick = false;
        }
        return doubleClick;
    }

    /**
     * Store or download pages shown through showOpenLinkDialog when findResolveInfo finds no
     * installed activity for the matching share target.
     */
    String instagramUrl = VideoEditorApplication.marketBaseUrl + "apps/details?id=com.instagram.android";
    String youtubeUrl = VideoEditorApplication.marketBaseUrl + "apps/details?id=com.google.android.youtube";
    String facebookUrl = VideoEditorApplication.marketBaseUrl + "apps/details?id=com.facebook.katana";
    String whatsAppUrl = VideoEditorApplication.marketBaseUrl + "apps/details?id=com.whatsapp";
    String lineUrl = VideoEditorApplication.marketBaseUrl + "apps/details?id=jp.naver.line.android";
    String weixinUrl = "http://adsweixin.qq.com/";
    String youkuUrl = "http://adsmobile.youku.com/index/wireless";
    String weiboUrl = "http://adsm.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
    String shareText = "#exampleapp make by @exampleuser";
    private File outputFile = null;
    private String outputFilePath = null;
    private MediaScannerConnection mediaScanner = null;

    boolean shareHandled = false;


    /**
     * Used when the caller has already exported the file (export2share). It reports success,
     * constructs a ClipImporter for the new file, sets MainActivity.firstRun, deletes the draft
     * box and ends with the rate dialog.
     */
    private void onExportSuccess() {
        MobclickAgent.onEvent(this, "EXPORT_VIDEO_SUCCESS");
        MobclickAgent.onEvent(this, "EXPORT_VIDEO_SUCCESS_NEW_OPENGL");
        ClipImporter importer = new ClipImporter(activityContext, new File(videoPath));
        MainActivity.firstRun = true;
        VideoEditorApplication.getInstance().getDraftManager().deleteDraftBoxAfterExport();
        showRateDialog();
    }

    /**
     * The success event is logged every time, but the dialog appears only when
     * SettingsUtil.shouldShowRateDialog allows it.
     */
    private void showRateDialog() {

        MobclickAgent.onEvent(activityContext, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG");

        if (SettingsUtil.shouldShowRateDialog(this)) {
            Dialog dialog = DialogFactory.showConfirmDialog(
                    this,
                    getString(R.string.evaluate_title),
                    getString(R.string.rate_please),
                    true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(
                                    ShareActivity.this,
                                    "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_CANCEL");
                            // The listener's payload is a feedback email whose body is the device
                            // info from AppUtils.getDeviceInfo, sent through the chooser in
                            // sendFeedbackEmail.
                            sendFeedbackEmail(
                                    getString(R.string.email_report_subject),
                                    AppUtils
                                            .getDeviceInfo(ShareActivity.this));
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stores -1 as the rate-dialog state before opening the store page, so
                            // the stored state changes even if no store app starts.
                            SettingsUtil.setRateDialogState(ShareActivity.this, -1);
                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_SHOW5STAR_DIALOG_OK");
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            if (language.equals("zh-CN")) {
                                intent.setData(Uri.parse("market://details?id="
                                        + VideoEditorApplication
                                        .getInstance().getApplicationContext()
                                        .getPackageName()));
                            } else if (VideoEditorApplication.isGooglePlayInstalled()) {
                                intent.setClassName("com.android.vending",
                                        "com.android.vending.AssetBrowserActivity");
                                intent.setData(Uri
                                        .parse(VideoEditorApplication.appMarketUrl));
                            } else {
                                intent.setData(Uri.parse("market://details?id="
                                        + VideoEditorApplication
                                        .getInstance().getApplicationContext()
                                        .getPackageName()));
                            }
                            // When nothing resolves the chosen intent, its data is swapped for
                            // appMarketUrl and it is started anyway. Any explicit class name set
                            // above is kept.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                intent.setData(Uri
                                        .parse(VideoEditorApplication.appMarketUrl));
                                startActivity(intent);
                            }
                        }
                    }
            );

            // The two button labels are overwritten after DialogFactory builds the dialog. The OK
            // button gets the feedback text and the cancel button the rate text, which must stay
            // in line with the listener order passed above.
            Button cancelBtn = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
             final Button startBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
            startBtn.setText(R.string.dialog_evaluate_feedback);
            cancelBtn.setText(R.string.dialog_evaluate_ok);
            dialog.show();
        }
    }


    /**
     * Order matters here. requestFeature must run before setContentView, and shareMode,
     * exportType, language and editorType must be read before initViews and initIntentData, which
     * branch on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FxGlobals.activityStopped = false;
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        layoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflater.inflate(R.layout.listview_footer, null);
        footerTextView = (TextView) footerView
                .findViewById(R.id.listview_foot_more);
        footerProgressWheel = (ProgressWheel) footerView
                .findViewById(R.id.progress_wheel);

        displayMetrics = new DisplayMetrics();
        displayMetrics = this.getResources().getDisplayMetrics();
        rootView = layoutInflater.inflate(R.layout.share_activity, null);
        setContentView(rootView);
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
                "serializableImgData");
        // Real screen size in pixels, used as the default for glViewWidth and glViewHeight when
        // the caller passes no render size.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth0 = dm.widthPixels;
        screenHeight0 = dm.heightPixels;
        glViewWidth = getIntent().getIntExtra("glViewWidth",
                screenWidth0);
        glViewHeight = getIntent().getIntExtra("glViewHeight",
                screenHeight0);
        videoLengthText = getIntent().getStringExtra("videoLength");
        shareMode = getIntent().getIntExtra("tag", 1);
        shareChannelValue = getIntent().getIntExtra("shareChannel", 0);
        isClip1080p = getIntent().getBooleanExtra("isClip1080p", false);
        // Resets export state, and both instance and FxBgExportService.isExporting are set before
        // any export can start. Otherwise a back press could message the service about a run from
        // an earlier screen.
        Tools.resetExportState();
        this.activityContext = this;
        this.instance = this;
        FxBgExportService.isExporting = false;
        packageManager = getPackageManager();

        // A non-zero VideoEditorApplication.shareActivityState makes a new ShareActivity finish at
        // once without building its views. initIntentData sets the state to 1 when it starts an
        // in-activity export.
        if (VideoEditorApplication.shareActivityState != 0) {
            finish();
        } else {
            language = AppUtils.getLangCountry(activityContext);
            String strExporttype = getIntent().getStringExtra("exporttype");
            if (strExporttype != null) {
                // Integer.valueOf parses the string extra; with no extra exportType stays at -1.
                exportType = Integer.valueOf(strExporttype);
            }
            editorType = getIntent().getStringExtra("editorType");
            if (editorType == null) {
                editorType = "";
            }
            initViews();


            initIntentData();


            // Registered only on the path that stays open. onDestroy unregisters the same listener
            // object under the same key.
            EventCenter.getInstance().register(Tools.EXPORT_PROGRESS_EVENT, exportListener);

            // Uses the application-wide languageCode, not the language field read a few lines
            // above, to decide whether the INTO_SHAREPAGE event is sent.
            if (!VideoEditorApplication.languageCode.equals("zh-CN")) {
                MobclickAgent.onEvent(activityContext, "INTO_SHAREPAGE");
            }
        }

    }



    /**
     * After an export-then-share, returning here launches MyStudioActivity with export2share,
     * trimOrCompress, path and shareChannel extras, finishes any old MyStudioActivity and this
     * screen, and clears ExportSession.data. Any open quality dialog is dismissed on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        LogUtil.d("VungleAdsUtil", "ShareActivity onResume is called");
        exitRequested = false;
        MobclickAgent.onResume(this);
        if (pendingReturnToStudio) {
            pendingReturnToStudio = false;
            MyStudioActivity.needRefresh = true;

            if (MyStudioActivity.instance != null) {
                MyStudioActivity.instance.finish();
            }
            Intent intent = new Intent();
            intent.setClass(activityContext, MyStudioActivity.class);
            intent.putExtra("shareChannel", shareChannelValue);
            intent.putExtra("export2share", true);
            intent.putExtra("path", videoPath);
            intent.putExtra("trimOrCompress", true);
            activityContext.startActivity(intent);

            ((Activity) activityContext).finish();
            ExportSession.data = null;

        }

        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
            shareDialog = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    /**
     * Sends message 0, which sets FxGlobals.activityStopped and notifies a bound export service
     * that the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        sendServiceMessage(0);
    }

    /**
     * Focus regained sends message 1. sendServiceMessage forwards it only while activityStopped is
     * still true, that is after an onStop and before unbindExportService clears the flag.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            sendServiceMessage(1);
        }
    }

    /**
     * Builds the header, the preview and save buttons, the banner-ad strip and one click handler
     * per share target. It runs inside onCreate after shareMode is known.
     */
    public void initViews() {
        backLayout = (RelativeLayout) rootView.findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rootView.findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.rl_next).setVisibility(View.GONE);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.share));

        timeSizeView = (TextView) findViewById(R.id.tv_video_time_size);
        exShareLayout = (LinearLayout) findViewById(R.id.ln_share_ex);

        saveToStudioButton = (Button) findViewById(R.id.btn_save_to_my_studio);
        saveToStudioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShareActivity.this, "CLICK_SHARE_PAGE_SAVE_TO_MYSTUDIO");

                handleShareChannel(1, null);
            }
        });
        pathScrollView = (ScrollView) findViewById(R.id.scroll_view_video_path);
        previewButton = (Button) findViewById(R.id.bt_share_pre);
        previewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedFromPage = true;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String strVideoType = "video/*";
                if (Tools.getMediaType(videoPath) == 0) {
                    strVideoType = "video/*";
                } else {
                    strVideoType = "audio/*";
                }
                intent.setDataAndType(Uri.parse("file://" + videoPath), strVideoType);
                activityContext.startActivity(intent);
            }
        });

        // With a finished file (modes 1 and 4) the share panel is shown and save-to-studio hidden.
        // Other modes show only save-to-studio, which goes through handleShareChannel with channel
        // 1.
        if (1 == shareMode || 4 == shareMode) {
            saveToStudioButton.setVisibility(View.GONE);
            exShareLayout.setVisibility(View.VISIBLE);
        } else {
            exShareLayout.setVisibility(View.GONE);
            saveToStudioButton.setVisibility(View.VISIBLE);
        }

        bannerAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_app_ad_share);
        appAdListView = (HorizontalListView) rootView.findViewById(R.id.hl_app_ad_share);
        // The banner strip is shown only when AppBannerTrafficControl already holds a non-empty ad
        // list. Otherwise it is hidden and no adapter is set.
        if (AppBannerTrafficControl.getInstace().getAdData() != null && AppBannerTrafficControl.getInstace().getAdData().size() > 0) {
            MobclickAgent.onEvent(activityContext, "SHAREPAGE_SHOW_BANNER_APP_AD_SUCCESS");
            bannerAdLayout.setVisibility(View.VISIBLE);
            appAdAdapter = new AppBannerAdapter(activityContext);
            appAdListView.setAdapter(appAdAdapter);
            int size = AppBannerTrafficControl.getInstace().getAdData().size();
            // Shows four banner apps, rotating through the list on each visit.
            if (size > 4) {
                // Rotation keeps the last shown index in AppBannerTrafficControl. With 10 ads: the
                // first visit shows 0-3 and stores 3; the second shows 4-7 and stores 7; the third
                // takes 8 and 9, then value = 4 - (10 - 1 - 7) = 2 wraps to 0 and 1, storing 1. A
                // stored index of 0 is read as a fresh start.
                if (AppBannerTrafficControl.getInstace().getBannerAppLastIndex() == 0) {
                    bannerAdList.addAll(AppBannerTrafficControl.getInstace().getAdData().subList(0, 4));
                    AppBannerTrafficControl.getInstace().setBannerAppLastIndex(3);
                } else if (size >= AppBannerTrafficControl.getInstace().getBannerAppLastIndex() + 4 + 1) {
                    int start = AppBannerTrafficControl.getInstace().getBannerAppLastIndex() + 1;
                    bannerAdList.addAll(AppBannerTrafficControl.getInstace().getAdData().subList(start, start + 4));
                    AppBannerTrafficControl.getInstace().setBannerAppLastIndex(start + 3);
                } else {
                    for (int i = AppBannerTrafficControl.getInstace().getBannerAppLastIndex() + 1; i < size; i++) {
                        bannerAdList.add(AppBannerTrafficControl.getInstace().getAdData().get(i));
                    }
                    int value = 4 - (size - 1 - AppBannerTrafficControl.getInstace().getBannerAppLastIndex());
                    bannerAdList.addAll(AppBannerTrafficControl.getInstace().getAdData().subList(0, value));
                    AppBannerTrafficControl.getInstace().setBannerAppLastIndex(value - 1);
                }
            } else {
                // Four ads or fewer are shown in full and the stored index is left unchanged.
                bannerAdList.addAll(AppBannerTrafficControl.getInstace().getAdData());
            }

            // For the GLISPANEWAPI channel, one impression callback is sent per ad placed in the
            // strip, at the moment the strip is built.
            if (AppBannerTrafficControl.getInstace().channel.equals("GLISPANEWAPI")) {
                for (int i = 0; i < bannerAdList.size(); i++) {
                    GlispaAdBanner.callBackToGlispa(bannerAdList.get(i).getImpression_glispa(), 0);
                }
            }

            appAdAdapter.setData(bannerAdList, true);

            appAdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AppBannerTrafficControl.getInstace().sendOnClickBanner(activityContext, "SHARE");
                    if (sharedFromPage) {
                        MobclickAgent.onEvent(activityContext, "SHAREPAGE_CLICK_BANNER_APP_AD_AFTER_SHARE");
                    } else {
                        MobclickAgent.onEvent(activityContext, "SHAREPAGE_CLICK_BANNER_APP_AD");
                    }
                    // Only GLISPANEWAPI ads open a store page through openAdApp. PINGSTART ads
                    // show a loading toast. Every click is still reported through
                    // sendOnClickBanner and the analytics event first.
                    if (bannerAdList.get(position).getChannel().equals("GLISPANEWAPI")) {
                        openAdApp(position);
                    } else if (bannerAdList.get(position).getChannel().equals("PINGSTART")) {
                        ToastUtil.show(R.string.loading);
                    }
                }
            });
        } else {
            bannerAdLayout.setVisibility(View.GONE);

        }

        qqZoneShareLayout = (LinearLayout) findViewById(R.id.ll_share_to_qqzone);

        // Which of the three grids shows is decided later in initIntentData from language: grid3
        // for zh-CN, grids 1 and 2 otherwise.
        shareGrid1 = (LinearLayout) findViewById(R.id.share_to_grid1);
        shareGrid2 = (LinearLayout) findViewById(R.id.share_to_grid2);
        shareGrid3 = (LinearLayout) findViewById(R.id.share_to_grid3);

        toWeixinLayout = (FrameLayout) findViewById(R.id.to_weixin);
        // Pattern shared by most targets: findResolveInfo checks for the package, a missing app
        // shows the download link, and modes 1 and 4 send the existing file. Other modes call
        // handleShareChannel, and the channel number (2 here) is replayed after export. This
        // target uses a fixed component, not the resolved one, and sends only when the path is an
        // existing regular file.
        toWeixinLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedFromPage = true;
                ResolveInfo resolveInfo = null;
                resolveInfo = findResolveInfo(activityContext, "com.tencent.mm");

                if (resolveInfo == null) {
                    showOpenLinkDialog(weixinUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIXIN");
                    if (1 == shareMode || 4 == shareMode) {
                        if (videoPath != null) {
                            Intent weixinIntent = new Intent();
                            weixinIntent.setComponent(new ComponentName("com.tencent.mm",
                                    "com.tencent.mm.ui.tools.ShareImgUI"));
                            weixinIntent.setAction(android.content.Intent.ACTION_SEND);
                            weixinIntent.setType("video/*");
                            File weixinFile = new File(videoPath);
                            if (weixinFile != null && weixinFile.exists() && weixinFile.isFile()) {
                                weixinIntent.setType("video/*");
                                weixinIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.fromFile(weixinFile));
                                startActivity(weixinIntent);
                            }
                        }
                    } else {
                        handleShareChannel(2, null);
                    }
                }
            }
        });

        toYoukuLayout = (FrameLayout) findViewById(R.id.to_youku);
        // Same pattern with channel 3, but the intent targets the exact activity found by
        // findResolveInfo, which is passed on so the post-export branch can rebuild the same
        // component.
        toYoukuLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedFromPage = true;
                ResolveInfo resolveInfo = null;
                resolveInfo = findResolveInfo(activityContext, "com.youku.phone");

                if (resolveInfo == null) {
                    showOpenLinkDialog(youkuUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUKU");
                    if (1 == shareMode || 4 == shareMode) {
                        if (videoPath != null) {
                            ActivityInfo activity = resolveInfo.activityInfo;
                            ComponentName componentName = new ComponentName(
                                    activity.applicationInfo.packageName,
                                    activity.name);
                            Intent youkuShareIntent = new Intent(
                                    Intent.ACTION_SEND);
                            youkuShareIntent.setType("video/*");
                            youkuShareIntent.setComponent(componentName);
                            File youkuFile = new File(videoPath);
                            if (youkuFile != null && youkuFile.exists() && youkuFile.isFile()) {
                                youkuShareIntent.setType("video/*");
                                youkuShareIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.fromFile(youkuFile));
                                startActivity(youkuShareIntent);
                            }
                        }
                    } else {
                        handleShareChannel(3, resolveInfo);
                    }
                }
            }
        });

        toQqZoneLayout = (FrameLayout) findViewById(R.id.to_qqzone);
        toQqZoneLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedFromPage = true;
                // Without a finished file this exports with channel 12, which afterwards goes
                // straight to MyStudioActivity. With a file it shows the QQZone guide overlay
                // instead of sending anything.
                if (1 != shareMode && 4 != shareMode) {
                    handleShareChannel(12, null);
                } else {
                    showQqZoneShare();
                }
            }
        });

        toWeiboLayout = (FrameLayout) findViewById(R.id.to_weibo);
        // Same pattern with channel 4, targeting the resolved activity and sending only an
        // existing regular file.
        toWeiboLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedFromPage = true;
                ResolveInfo resolveInfo = null;
                resolveInfo = findResolveInfo(activityContext, "com.sina.weibo");


                if (resolveInfo == null) {
                    showOpenLinkDialog(weiboUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WEIBO");
                    if (1 == shareMode || 4 == shareMode) {
                        if (videoPath != null) {
                            Intent weiboIntent = new Intent();
                            ActivityInfo activity = resolveInfo.activityInfo;
                            weiboIntent.setComponent(new ComponentName(activity.applicationInfo.packageName, activity.name));
                            weiboIntent.setAction(android.content.Intent.ACTION_SEND);
                            weiboIntent.setType("video/*");
                            File weiboFile = new File(videoPath);
                            if (weiboFile != null && weiboFile.exists() && weiboFile.isFile()) {
                                weiboIntent.setType("video/*");
                                weiboIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.fromFile(weiboFile));
                                startActivity(weiboIntent);
                            }
                        }
                    } else {
                        handleShareChannel(4, resolveInfo);
                    }

                }
            }
        });

        toInstagramLayout = (FrameLayout) findViewById(R.id.to_instagram);
        // Channel 5. This branch does not check that the file exists before sending it, and adds
        // fixed title, subject and shareText extras.
        toInstagramLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedFromPage = true;
                ResolveInfo resolveInfo = null;
                resolveInfo = findResolveInfo(activityContext, "com.instagram.android");

                if (resolveInfo == null) {
                    showOpenLinkDialog(instagramUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_INSTAGRAM");
                    if (1 == shareMode || 4 == shareMode) {
                        if (videoPath != null) {
                            Uri videoUri = Uri.fromFile(new File(videoPath));
                            ActivityInfo activity = resolveInfo.activityInfo;
                            ComponentName componentName = new ComponentName(
                                    activity.applicationInfo.packageName,
                                    activity.name);
                            Intent igIntent = new Intent(
                                    Intent.ACTION_SEND);
                            igIntent.setType("video/*");
                            igIntent.setComponent(componentName);
                            igIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            igIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            igIntent.putExtra(Intent.EXTRA_TEXT,
                                    shareText);
                            igIntent.putExtra(Intent.EXTRA_STREAM,
                                    videoUri);
                            startActivity(igIntent);
                        }
                    } else {
                        handleShareChannel(5, resolveInfo);
                    }

                }
            }
        });

        toYoutubeLayout = (FrameLayout) findViewById(R.id.to_youtube);
        toYoutubeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedFromPage = true;
                ResolveInfo resolveInfo = null;
                resolveInfo = findResolveInfo(activityContext, "com.google.android.youtube");

                if (resolveInfo == null) {
                    showOpenLinkDialog(youtubeUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_YOUTUBE");
                    if (1 == shareMode || 4 == shareMode) {
                        ContentValues content = new ContentValues(4);
                        content.put(android.provider.MediaStore.Video.VideoColumns.DATE_ADDED, Long.valueOf(System.currentTimeMillis() / 1000L));
                        content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                        LogUtil.d("cxs", "share path = " + videoPath);
                        content.put(MediaStore.Video.VideoColumns.DATA, videoPath);

                        ContentResolver resolver = activityContext.getContentResolver();
                        Uri uri = resolver.insert(Video.Media.EXTERNAL_CONTENT_URI, content);
                        if (uri == null) {
                            String uriStr = queryVideoUri(activityContext, videoPath);
                            if (uriStr == null) {
                                ToastUtil.show(activityContext.getResources().getString(R.string.share_info_error), -1, 1);
                                MobclickAgent.onEvent(activityContext, "SHARE_VIA_YOUTUBE_FAIL");
                                return;
                            }

                            uri = Uri.parse(uriStr);
                        }

                        ActivityInfo activity = resolveInfo.activityInfo;
                        ComponentName componentName = new ComponentName(
                                activity.applicationInfo.packageName,
                                activity.name);
                        Intent videoIntent = new Intent(
                                Intent.ACTION_SEND);
                        videoIntent.setType("video/*");
                        videoIntent.setComponent(componentName);
                        videoIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                        videoIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                        videoIntent.putExtra(Intent.EXTRA_TEXT,
                                shareText);
                        videoIntent.putExtra(Intent.EXTRA_STREAM,
                                uri);
                        startActivity(videoIntent);

                    } else {
                        handleShareChannel(6, resolveInfo);
                    }

                }
            }
        });

        toMessengerLayout = (FrameLayout) findViewById(R.id.to_facebook_messenger);
        toMessengerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedFromPage = true;
                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_FB_MESSENGER");

                // Other modes export with channel 14; with a file it goes straight to
                // shareToMessenger. No install check is made here.
                if (1 != shareMode && 4 != shareMode)
                    handleShareChannel(14, null);
                else
                    shareToMessenger();

            }
        });

        toFacebookLayout = (FrameLayout) findViewById(R.id.to_facebook);
        toFacebookLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedFromPage = true;
                if (musicUsed && !SettingsUtil.isFacebookTipShown(ShareActivity.this)) {
                    SettingsUtil.setFacebookTipShown(ShareActivity.this, true);
                    showFacebookTip();
                } else {
                    shareToFacebook();
                }
            }
        });
        toMoreLayout = (FrameLayout) findViewById(R.id.to_more);
        toMoreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lists every video share target from queryShareTargets. Icons and labels come
                // from the same ResolveInfo list that is handed to ShareTargetAdapter, so item
                // positions in the dialog match entries in that list.
                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");
                List<ResolveInfo> infos = queryShareTargets();
                ArrayList<ShareTargetItem> items = new ArrayList<ShareTargetItem>();
                for (ResolveInfo resolveInfo : infos) {
                    ShareTargetItem item = new ShareTargetItem();
                    item.iconRes = -1;
                    item.icon = resolveInfo.loadIcon(instance.packageManager);
                    item.label = resolveInfo.loadLabel(instance.packageManager);
                    items.add(item);
                }
                new ShareTargetDialog(
                        instance,
                        items,
                        new ShareTargetAdapter(instance, infos)).show();
            }
        });

        toMoreCnLayout = (FrameLayout) findViewById(R.id.to_more_cn);
        toMoreCnLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same dialog as the to_more button, attached to the separate button used in the
                // zh-CN grid.
                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_OTHERS");
                List<ResolveInfo> infos = queryShareTargets();
                ArrayList<ShareTargetItem> items = new ArrayList<ShareTargetItem>();
                for (ResolveInfo resolveInfo : infos) {
                    ShareTargetItem item = new ShareTargetItem();
                    item.iconRes = -1;
                    item.icon = resolveInfo.loadIcon(instance.packageManager);
                    item.label = resolveInfo.loadLabel(instance.packageManager);
                    items.add(item);
                }
                new ShareTargetDialog(
                        instance,
                        items,
                        new ShareTargetAdapter(instance, infos)).show();
            }
        });
        toLineLayout = (FrameLayout) findViewById(R.id.to_line);
        toLineLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedFromPage = true;
                ResolveInfo resolveInfo = null;
                resolveInfo = findResolveInfo(activityContext, "jp.naver.line.android");

                if (resolveInfo == null) {
                    showOpenLinkDialog(lineUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_LINE");
                    if (1 == shareMode || 4 == shareMode) {
                        if (videoPath != null) {
                            Uri videoUri = Uri.fromFile(new File(videoPath));
                            ActivityInfo activity = resolveInfo.activityInfo;
                            // The resolved activity is ignored here and a fixed chat-selection
                            // component of the LINE package is used. Other modes use channel 8.
                            ComponentName componentName = new ComponentName("jp.naver.line.android",
                                    "jp.naver.line.android.activity.selectchat.SelectChatActivity"
                            );
                            Intent lineIntent = new Intent(
                                    Intent.ACTION_SEND);
                            lineIntent.setType("video/*");
                            lineIntent.setComponent(componentName);
                            lineIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            lineIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            lineIntent.putExtra(Intent.EXTRA_TEXT,
                                    shareText);
                            lineIntent.putExtra(Intent.EXTRA_STREAM,
                                    videoUri);
                            startActivity(lineIntent);

                        }
                    } else {
                        handleShareChannel(8, resolveInfo);
                    }
                }
            }
        });
        toWhatsAppLayout = (FrameLayout) findViewById(R.id.to_whatApp);
        toWhatsAppLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedFromPage = true;
                ResolveInfo resolveInfo = null;
                resolveInfo = findResolveInfo(activityContext, "com.whatsapp");

                if (resolveInfo == null) {
                    showOpenLinkDialog(whatsAppUrl);
                } else {
                    MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_WHATSAPP");
                    if (1 == shareMode || 4 == shareMode) {
                        if (videoPath != null) {
                            Uri videoUri = Uri.fromFile(new File(videoPath));
                            // A fixed contact-picker component is targeted. Other modes use
                            // channel 9 with a null ResolveInfo, which that post-export branch
                            // does not need.
                            ComponentName componentName = new ComponentName("com.whatsapp",
                                    "com.whatsapp.ContactPicker"
                            );
                            Intent whatsAppIntent = new Intent(
                                    Intent.ACTION_SEND);
                            whatsAppIntent.setType("video/*");
                            whatsAppIntent.setComponent(componentName);
                            whatsAppIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                            whatsAppIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                            whatsAppIntent.putExtra(Intent.EXTRA_TEXT,
                                    shareText);
                            whatsAppIntent.putExtra(Intent.EXTRA_STREAM,
                                    videoUri);
                            startActivity(whatsAppIntent);

                        }
                    } else {
                        handleShareChannel(9, null);
                    }

                }
            }
        });
        toSmsLayout = (FrameLayout) findViewById(R.id.to_SMS);
        toSmsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedFromPage = true;
                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_SMS");
                if (1 == shareMode || 4 == shareMode) {
                    if (videoPath != null) {
                        File file = new File(videoPath);
                        // Not checked for an installed app. Other modes export with channel 10.
                        // The subject is the file name and the body text comes from
                        // send_to_friend_sms.
                        Intent smsIntent = new Intent(
                                Intent.ACTION_SEND, Uri.parse("smsto:"));
                        smsIntent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
                        smsIntent.setType("video/*");
                        smsIntent.putExtra("sms_body", activityContext.getResources().getString(R.string.send_to_friend_sms));
                        smsIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.fromFile(file));
                        startActivity(smsIntent);
                    }
                } else {
                    handleShareChannel(10, null);
                }

            }
        });
        toEmailLayout = (FrameLayout) findViewById(R.id.to_email);
        toEmailLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedFromPage = true;
                MobclickAgent.onEvent(ShareActivity.this, "SHARE_VIA_EMAIL");
                if (1 == shareMode || 4 == shareMode) {
                    if (videoPath != null) {
                        File file = new File(videoPath);
                        // Plain ACTION_SEND with no component, so the system picks the receiver.
                        // Other modes export with channel 13.
                        Intent emailIntent = new Intent(
                                Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
                        emailIntent.setType("video/*");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, activityContext.getResources().getString(R.string.send_to_friend_sms));
                        emailIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.fromFile(file));
                        startActivity(emailIntent);
                    }
                } else {
                    handleShareChannel(13, null);
                }

            }
        });
        videoRootLayout = (LinearLayout) this.findViewById(R.id.share_video_root_lay);
        videoLayout = (RelativeLayout) this.findViewById(R.id.share_video_lay);
        videoFrameView = (ImageView) this.findViewById(R.id.share_video_frame);


        // Integer five-sevenths of the first value from Tools.getScreenSize; for example 1080
        // gives 5400 / 7 = 771.
        int width = (Tools.getScreenSize(this)[0] * 5) / 7;
        LinearLayout.LayoutParams layoutParamsView = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsView.gravity = Gravity.CENTER;
        layoutParamsView.topMargin = getResources().getDimensionPixelSize(R.dimen.share_act_margintop);


        LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(width, width);

        videoParams.gravity = Gravity.CENTER;




    }

    private void shareToMessenger() {
        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(Uri.parse("file://" + videoPath), "video/mp4")
                        .setMetaData("{ \"video\" : \"video\" }")
                        .build();
        MessengerUtils.shareToMessenger(
                instance,
                1,
                shareToMessengerParams
        );
    }

    /**
     * Reads the "trim_bundle" extra (edit type, input paths, two output paths, start and end
     * times, compress size) and turns it into SerializeEditData with Tools.createTrimEditData. The
     * bundle must be present for exportType 1.
     */
    private void exportTrimAndShare(int shareChannel, ResolveInfo resolveInfo) {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("trim_bundle");
        int editType = bundle.getInt("editType");
        ArrayList<String> inputPathList = bundle
                .getStringArrayList("inputPathList");
        String outputPath = bundle.getString("outputPath");
        String outputPath2 = bundle.getString("outputPath2");
        int startTime = bundle.getInt("startTime");
        int endTime = bundle.getInt("endTime");
        int compressWidth = bundle.getInt("compressWidth");
        int compressHeight = bundle.getInt("compressHeight");
        SerializeEditData serializeEditData = Tools.createTrimEditData(this, editType,
                inputPathList, outputPath, outputPath2, startTime, endTime,
                compressWidth, compressHeight, 0);

        exportAndShare(shareChannel, serializeEditData, resolveInfo);

    }

    /**
     * Runs a Tools export on the main thread, then shares or navigates according to shareChannel.
     * When exportType is -1 nothing is exported and the share panel is hidden.
     */
    private void exportAndShare(final int shareChannel, final SerializeEditData serializeEditData, final ResolveInfo resolveInfo) {

        final LinearLayout lnShareEx = (LinearLayout) findViewById(R.id.ln_share_ex);

        if (exportType != -1) {

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    exportTool = new Tools(ShareActivity.this, exportType, null, serializeEditData, editorType);

                    // When the export cannot start, a failure toast is shown and the activity
                    // finishes. The listener below is still attached to the unused tool.
                    if (exportTool.exportReady) {
                        exportTool.beginExport(ShareActivity.this);
                    } else {
                        ToastUtil.show(activityContext.getResources().getString(R.string.export_output_faild), -1, 1);
                        ShareActivity.this.finish();
                    }

                    exportTool.setOnExportListener(new Tools.OnExportListener() {
                        // On completion the editor screen is closed and videoPath now names the
                        // exported file, so showVideoInfo and every branch below use the new
                        // output. pendingReturnToStudio is set before the branches so that, for
                        // share channels, coming back from the target app goes to
                        // MyStudioActivity.
                        @Override
                        public void onExportFinished(String exportPathStr, MediaDatabase mediaDatabase) {
                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
                            if (EditorActivity.instance != null) {
                                EditorActivity.instance.finish();
                                EditorActivity.instance = null;
                            }

                            videoPath = exportPathStr;



                            showVideoInfo();
                            ClipImporter importer = new ClipImporter(activityContext, new File(videoPath));
                            MainActivity.firstRun = true;
                            MyStudioActivity.needRefresh = true;
                            if (MyStudioActivity.instance != null) {
                                MyStudioActivity.instance.finish();
                            }

                            pendingReturnToStudio = true;
                            ExportSession.data = null;

                            // Channels 12 and 1 share nothing with other apps. Both open
                            // MyStudioActivity with the new path and finish this screen at once.
                            if (shareChannel == 12) {
                                if (MyStudioActivity.instance != null) {
                                    MyStudioActivity.instance.finish();
                                }
                                Intent intent = new Intent();
                                intent.setClass(activityContext, MyStudioActivity.class);
                                intent.putExtra("shareChannel", shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("trimOrCompress", true);
                                intent.putExtra("path", videoPath);
                                activityContext.startActivity(intent);

                                ((Activity) activityContext).finish();
                            } else if (shareChannel == 1) {
                                if (MyStudioActivity.instance != null) {
                                    MyStudioActivity.instance.finish();
                                }
                                Intent intent = new Intent();
                                intent.setClass(activityContext, MyStudioActivity.class);
                                intent.putExtra("shareChannel", shareChannel);
                                intent.putExtra("export2share", true);
                                intent.putExtra("trimOrCompress", true);
                                intent.putExtra("path", videoPath);
                                activityContext.startActivity(intent);
                                ((Activity) activityContext).finish();
                            } else if (shareChannel == 2) {
                                // Channels 2 to 5 repeat the direct-share logic of the matching
                                // buttons in initViews. Channels 3 to 5 need the ResolveInfo
                                // passed to handleShareChannel.
                                if (videoPath != null) {
                                    Intent weixinIntent = new Intent();
                                    weixinIntent.setComponent(new ComponentName("com.tencent.mm",
                                            "com.tencent.mm.ui.tools.ShareImgUI"));
                                    weixinIntent.setAction(android.content.Intent.ACTION_SEND);
                                    weixinIntent.setType("video/*");
                                    File weixinFile = new File(videoPath);
                                    if (weixinFile != null && weixinFile.exists()
                                            && weixinFile.isFile()) {
                                        weixinIntent.setType("video/*");
                                        weixinIntent.putExtra(Intent.EXTRA_STREAM,
                                                Uri.fromFile(weixinFile));
                                        startActivity(weixinIntent);
                                    }
                                }
                            } else if (shareChannel == 3) {
                                if (videoPath != null) {
                                    ActivityInfo activity = resolveInfo.activityInfo;
                                    ComponentName componentName = new ComponentName(
                                            activity.applicationInfo.packageName,
                                            activity.name);
                                    Intent youkuShareIntent = new Intent(
                                            Intent.ACTION_SEND);
                                    youkuShareIntent.setType("video/*");
                                    youkuShareIntent.setComponent(componentName);
                                    File youkuFile = new File(videoPath);
                                    if (youkuFile != null && youkuFile.exists()
                                            && youkuFile.isFile()) {
                                        youkuShareIntent.setType("video/*");
                                        youkuShareIntent.putExtra(Intent.EXTRA_STREAM,
                                                Uri.fromFile(youkuFile));
                                        startActivity(youkuShareIntent);
                                    }
                                }
                            } else if (shareChannel == 4) {
                                if (videoPath != null) {
                                    Intent weiboIntent = new Intent();
                                    ActivityInfo activity = resolveInfo.activityInfo;
                                    weiboIntent.setComponent(new ComponentName(activity.applicationInfo.packageName, activity.name));
                                    weiboIntent.setAction(android.content.Intent.ACTION_SEND);
                                    weiboIntent.setType("video/*");
                                    File weiboFile = new File(videoPath);
                                    if (weiboFile != null && weiboFile.exists()
                                            && weiboFile.isFile()) {
                                        weiboIntent.setType("video/*");
                                        weiboIntent.putExtra(Intent.EXTRA_STREAM,
                                                Uri.fromFile(weiboFile));
                                        startActivity(weiboIntent);
                                    }
                                }
                            } else if (shareChannel == 5) {
                                if (videoPath != null) {
                                    Uri videoUri = Uri.fromFile(new File(videoPath));
                                    ActivityInfo activity = resolveInfo.activityInfo;
                                    ComponentName componentName = new ComponentName(
                                            activity.applicationInfo.packageName,
                                            activity.name);
                                    Intent igIntent = new Intent(
                                            Intent.ACTION_SEND);
                                    igIntent.setType("video/*");
                                    igIntent.setComponent(componentName);
                                    igIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                    igIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                    igIntent.putExtra(Intent.EXTRA_TEXT,
                                            shareText);
                                    igIntent.putExtra(Intent.EXTRA_STREAM,
                                            videoUri);
                                    startActivity(igIntent);
                                }
                            } else if (shareChannel == 6) {
                                // Channel 6 uses the same MediaStore insert-then-query fallback as
                                // its button. The return on failure leaves onExportFinished after
                                // pendingReturnToStudio has already been set.
                                ContentValues content = new ContentValues(4);
                                content.put(Video.VideoColumns.DATE_ADDED, Long.valueOf(System.currentTimeMillis() / 1000L));
                                content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                LogUtil.d("cxs", "share path = " + videoPath);
                                content.put(MediaStore.Video.VideoColumns.DATA, videoPath);
                                ContentResolver resolver = activityContext.getContentResolver();
                                Uri uri = resolver.insert(Video.Media.EXTERNAL_CONTENT_URI, content);
                                if (uri == null) {
                                    String uriStr = queryVideoUri(activityContext, videoPath);
                                    if (uriStr == null) {
                                        ToastUtil.show(activityContext.getResources().getString(R.string.share_info_error), -1, 1);
                                        MobclickAgent.onEvent(activityContext, "SHARE_VIA_YOUTUBE_FAIL");
                                        return;
                                    }
                                    uri = Uri.parse(uriStr);
                                }
                                ActivityInfo activity = resolveInfo.activityInfo;
                                ComponentName componentName = new ComponentName(
                                        activity.applicationInfo.packageName,
                                        activity.name);
                                Intent videoIntent = new Intent(
                                        Intent.ACTION_SEND);
                                videoIntent.setType("video/*");
                                videoIntent.setComponent(componentName);
                                videoIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                videoIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                videoIntent.putExtra(Intent.EXTRA_TEXT,
                                        shareText);
                                videoIntent.putExtra(Intent.EXTRA_STREAM,
                                        uri);
                                startActivity(videoIntent);
                            } else if (shareChannel == 8) {
                                Uri videoUri = Uri.fromFile(new File(videoPath));
                                ComponentName componentName = new ComponentName("jp.naver.line.android",
                                        "jp.naver.line.android.activity.selectchat.SelectChatActivity"
                                );
                                Intent lineIntent = new Intent(
                                        Intent.ACTION_SEND);
                                lineIntent.setType("video/*");
                                lineIntent.setComponent(componentName);
                                lineIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                lineIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                lineIntent.putExtra(Intent.EXTRA_TEXT,
                                        shareText);
                                lineIntent.putExtra(Intent.EXTRA_STREAM,
                                        videoUri);
                                startActivity(lineIntent);
                            } else if (shareChannel == 9) {
                                Uri videoUri = Uri.fromFile(new File(videoPath));
                                ComponentName componentName = new ComponentName("com.whatsapp",
                                        "com.whatsapp.ContactPicker"
                                );
                                Intent whatsAppIntent = new Intent(
                                        Intent.ACTION_SEND);
                                whatsAppIntent.setType("video/*");
                                whatsAppIntent.setComponent(componentName);
                                whatsAppIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                whatsAppIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                whatsAppIntent.putExtra(Intent.EXTRA_TEXT,
                                        shareText);
                                whatsAppIntent.putExtra(Intent.EXTRA_STREAM,
                                        videoUri);
                                startActivity(whatsAppIntent);

                            } else if (shareChannel == 10) {
                                File file = new File(videoPath);
                                Intent smsIntent = new Intent(
                                        Intent.ACTION_SEND, Uri.parse("smsto:"));
                                smsIntent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
                                smsIntent.setType("video/*");
                                smsIntent.putExtra("sms_body", activityContext.getResources().getString(R.string.send_to_friend_sms));
                                smsIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.fromFile(file));
                                startActivity(smsIntent);
                            } else if (shareChannel == 11) {
                                Uri videoUri = Uri.fromFile(new File(videoPath));
                                ActivityInfo activity = resolveInfo.activityInfo;
                                ComponentName componentName = new ComponentName(
                                        activity.applicationInfo.packageName,
                                        activity.name);
                                Intent facebookIntent = new Intent(
                                        Intent.ACTION_SEND);
                                facebookIntent.setType("video/*");
                                facebookIntent.setComponent(componentName);
                                facebookIntent.putExtra(Intent.EXTRA_TEXT,
                                        shareText);
                                facebookIntent.putExtra(Intent.EXTRA_STREAM,
                                        videoUri);
                                startActivity(facebookIntent);
                            } else if (shareChannel == 14) {
                                shareToMessenger();
                            } else if (shareChannel == 13) {
                                File file = new File(videoPath);
                                Intent emailIntent = new Intent(
                                        Intent.ACTION_SEND);
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
                                emailIntent.setType("video/*");
                                emailIntent.putExtra(Intent.EXTRA_TEXT, activityContext.getResources().getString(R.string.send_to_friend_sms));
                                emailIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.fromFile(file));
                                startActivity(emailIntent);
                            } else if (shareChannel == 7) {
                                Uri videoUri = Uri.fromFile(new File(videoPath));
                                if (!resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
                                    LogUtil.i("shareDefault", "packageName" + resolveInfo.activityInfo.packageName + "name" + resolveInfo.activityInfo.name);
                                    Intent shareIntent = new Intent(
                                            Intent.ACTION_SEND);
                                    shareIntent.setType("video/*");

                                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                                            shareText);
                                    shareIntent
                                            .setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                                                    resolveInfo.activityInfo.name));
                                    startActivity(shareIntent);
                                } else {
                                    ContentValues content = new ContentValues(4);
                                    content.put(android.provider.MediaStore.Video.VideoColumns.DATE_ADDED, Long.valueOf(System.currentTimeMillis() / 1000L));
                                    content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                                    LogUtil.d("cxs", "share path = " + videoPath);
                                    content.put(MediaStore.Video.VideoColumns.DATA, videoPath);

                                    ContentResolver resolver = activityContext.getContentResolver();
                                    Uri uri = resolver.insert(Video.Media.EXTERNAL_CONTENT_URI, content);
                                    if (uri == null) {
                                        String uriStr = queryVideoUri(activityContext, videoPath);
                                        if (uriStr == null) {
                                            ToastUtil.show(activityContext.getResources().getString(R.string.share_info_error), -1, 1);
                                            MobclickAgent.onEvent(activityContext, "SHARE_VIA_YOUTUBE_FAIL");
                                            return;
                                        }

                                        uri = Uri.parse(uriStr);
                                    }

                                    ActivityInfo activity = resolveInfo.activityInfo;
                                    ComponentName componentName = new ComponentName(
                                            activity.applicationInfo.packageName,
                                            activity.name);
                                    Intent videoIntent = new Intent(
                                            Intent.ACTION_SEND);
                                    videoIntent.setType("video/*");
                                    videoIntent.setComponent(componentName);
                                    videoIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                                    videoIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                                    videoIntent.putExtra(Intent.EXTRA_TEXT,
                                            shareText);
                                    videoIntent.putExtra(Intent.EXTRA_STREAM,
                                            uri);
                                    startActivity(videoIntent);
                                }
                            }

                        }
                    });


                }
            });

        } else {
            lnShareEx.setVisibility(View.GONE);
        }


    }

    /**
     * Export for exportType 0, or 1 with audio-only trim. The edit data comes from the "date"
     * extra. On completion it updates the thumbnail and info, saves the project back to the drafts
     * and may show the rate dialog. Unlike exportAndShare it shares nothing and sets no
     * return-to-studio flag.
     */
    protected void exportFromDate() {
        final LinearLayout lnShareEx = (LinearLayout) findViewById(R.id.ln_share_ex);
        if (exportType != -1) {

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    SerializeEditData serializeEditData = (SerializeEditData) getIntent().getSerializableExtra("date");

                    exportTool = new Tools(ShareActivity.this, exportType, null, serializeEditData, editorType);

                    if (exportTool.exportReady) {
                        exportTool.beginExport(ShareActivity.this);
                    } else {
                        ToastUtil.show(activityContext.getResources().getString(R.string.export_output_faild), -1, 1);
                        ShareActivity.this.finish();
                    }
                    exportTool.setOnExportListener(new Tools.OnExportListener() {
                        @Override
                        public void onExportFinished(String exportPathStr, final MediaDatabase exportMediaDataBase) {
                            Bitmap bitmapVideo = ThumbnailUtils.createVideoThumbnail(exportPathStr, Images.Thumbnails.MINI_KIND);
                            if (null != bitmapVideo) {
                                videoFrameView.setImageBitmap(bitmapVideo);
                            }
                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
                            MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
                            if (EditorActivity.instance != null) {
                                EditorActivity.instance.finish();
                                EditorActivity.instance = null;
                            }

                            videoPath = exportPathStr;

                            showVideoInfo();
                            ClipImporter importer = new ClipImporter(activityContext, new File(videoPath));
                            MainActivity.firstRun = true;
                            // A project that is not a draft is marked complete before saving.
                            // saveDraft runs on a new thread so the main thread is not blocked by
                            // the write.
                            if (exportMediaDataBase != null) {

                                if (!exportMediaDataBase.isDraft) {
                                    exportMediaDataBase.isComplete = true;
                                }
                                new Thread() {
                                    @Override
                                    public void run() {
                                        VideoEditorApplication.getInstance().getDraftManager().saveDraft(exportMediaDataBase, false);
                                    }
                                }.start();
                            }

                            showRateDialog();

                        }
                    });
                }
            });

        } else {
            lnShareEx.setVisibility(View.GONE);
        }
    }

    /**
     * Bound in startExport for background software export. It keeps only the service Messenger,
     * which sendServiceMessage uses.
     */
    private ServiceConnection exportServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    };

    public void Load_FB_ads() {

    }

    /**
     * Sends the click callback with flag 1 and the simulated click on the ad's download URL, then
     * opens the ad app's Play page. The explicit Play activity is used only when Google Play is
     * installed.
     */
    private void openAdApp(int position) {
        GlispaAdBanner.callBackToGlispa(bannerAdList.get(position).getClick_glispa(), 1);
        GlispaAdBanner.imitateClickAd(bannerAdList.get(position).getDownUrl());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (VideoEditorApplication.isGooglePlayInstalled()) {
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        }
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + bannerAdList.get(position).getPkgName());
        intent.setData(uri);
        activityContext.startActivity(intent);
    }

    /**
     * Reads the file path and draft flag, decides enableAds, then branches on exportType. 0, or 1
     * with trimOnlyAudio, exports now. 2, 3 and 4 show the existing file and, when export2share is
     * set, run the success steps. Any other value waits for a share button.
     */
    private void initIntentData() {
        videoPath = getIntent().getStringExtra("path");
        LogUtil.d(null, "视频路径--->" + videoPath);
        isDraft = getIntent().getBooleanExtra("isDraft", false);
        enableAds = false;
        if (getIntent().getBooleanExtra("enableads", false)) {
            InterstitialAdUtil.getInstance(activityContext);
            if (InterstitialAdUtil.isLoaded()) {
                enableAds = true;
            }
        }
        Boolean trimOnlyAudio = getIntent().getBooleanExtra("trimOnlyAudio", false);
        if (exportType == 0 || (exportType == 1 && trimOnlyAudio)) {

            exportFromDate();

            // Marks the application-level state so a second ShareActivity created during this
            // export finishes in onCreate.
            VideoEditorApplication.shareActivityState = 1;
        } else if (exportType == 3 || exportType == 2 || exportType == 4) {
            boolean export2Share = getIntent().getBooleanExtra(
                    "export2share", false);
            showVideoInfo();
            if (export2Share) {

                // Success handling, analytics and the background native cleanup are wrapped
                // together. An exception in any of them is printed and stops the remaining steps
                // in the block.
                try {
                    onExportSuccess();
                    reportOutputEvents();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FxNativeCleanup.release();
                        }
                    }).start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Chinese locale shows only grid3 and hides the QQZone row when the application reports it
        // unavailable. All other locales show grids 1 and 2.
        if (language.equals("zh-CN")) {
            shareGrid1.setVisibility(View.GONE);
            shareGrid2.setVisibility(View.GONE);
            shareGrid3.setVisibility(View.VISIBLE);
            if (!VideoEditorApplication.isQqZoneAvailable()) {
                qqZoneShareLayout.setVisibility(View.GONE);
            }
        } else {
            shareGrid1.setVisibility(View.VISIBLE);
            shareGrid2.setVisibility(View.VISIBLE);
            shareGrid3.setVisibility(View.GONE);
        }



        // With a finished file the preview is a mini thumbnail decoded from the video. Otherwise
        // the first clip of the passed MediaDatabase is loaded, which needs at least one clip when
        // the database is present.
        if (1 == shareMode || 4 == shareMode) {
            Bitmap bitmapVideo = ThumbnailUtils.createVideoThumbnail(videoPath, Images.Thumbnails.MINI_KIND);
            if (null != bitmapVideo) {
                videoFrameView.setImageBitmap(bitmapVideo);
            }
        } else {
            if (mediaDatabase != null) {
                thumbnailLoader.display(mediaDatabase.getClipArray().get(0).path,
                        videoFrameView, "hsview_big");
            }
        }


    }


    /**
     * Fills the path and "duration(size )" text only in modes 1 and 4 with a known path. For .mp3
     * files the duration comes from the "exportduration" extra; otherwise element 3 of
     * Tools.getVideoRealWidthHeight is used.
     */
    private void showVideoInfo() {
        if ((1 == shareMode || 4 == shareMode) && videoPath != null) {
            TextView videoPathView = (TextView) findViewById(R.id.tv_video_path);
            videoPathView.setText(getResources().getString(R.string.file_path)
                    + videoPath);
            timeSizeView.setVisibility(View.VISIBLE);
            String text = "";

            if (videoPath.endsWith(".mp3")) {
                text = SystemUtility.getTimeMinSecFormt(getIntent().getIntExtra("exportduration", 0))
                        + "("
                        + ChannelHelper.formatSize(
                        ChannelHelper.getFileSize(videoPath),
                        1024L * 1024 * 1024) + " )";
            } else {
                int[] videoInfo = Tools.getVideoRealWidthHeight(videoPath);
                text = SystemUtility.getTimeMinSecFormt(videoInfo[3]) + "("
                        + ChannelHelper.formatSize(
                        ChannelHelper.getFileSize(videoPath),
                        1024L * 1024 * 1024) + " )";
            }

            timeSizeView.setText(text);

            // Also constructs a ClipImporter for the file and resets MainActivity's firstRun and
            // clipFoldersType. Both export listeners call this method, so these steps run once per
            // finished export.
            ClipImporter importer = new ClipImporter(activityContext, new File(videoPath));
            MainActivity.firstRun = true;
            MainActivity.clipFoldersType = "";

        }
    }

    /**
     * Shares to one chosen ResolveInfo. It first logs a per-app event, then either sends the file
     * directly (modes 1 and 4) or exports with channel 7 and replays the choice. Any Throwable,
     * including a missing activity, is printed and swallowed, so a failed share leaves the screen
     * as it was.
     */
    public void shareToResolvedApp(ResolveInfo resolveInfo) {
        sharedFromPage = true;
        try {

            if (!resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
                if (resolveInfo.activityInfo.packageName.equals("com.instagram.android")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_INSTAGRAM");
                } else if (resolveInfo.activityInfo.packageName.equals("com.facebook.katana")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_FACEBOOK");
                } else if (resolveInfo.activityInfo.packageName.equals("com.snapchat.android")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_SNAPCHAT");
                } else if (resolveInfo.activityInfo.packageName.equals("com.whatsapp")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_WHATSAPP");
                } else if (resolveInfo.activityInfo.packageName.equals("jp.naver.line.android")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_LINE");
                } else if (resolveInfo.activityInfo.packageName.equals("com.tencent.mm")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_WEIXIN");
                } else if (resolveInfo.activityInfo.packageName.equals("com.tencent.mobileqq")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_QQ");
                } else if (resolveInfo.activityInfo.packageName.equals("com.youku.phone")
                        || resolveInfo.activityInfo.packageName.equals("com.youku.tv")) {
                    MobclickAgent.onEvent(this, "SHARE_VIA_MORE_YOUKU");
                }
            } else {
                MobclickAgent.onEvent(this, "SHARE_VIA_MORE_YOUTOBE");
            }

            if (1 == shareMode || 4 == shareMode) {
                Uri videoUri = Uri.fromFile(new File(videoPath));
                // YouTube again needs a MediaStore content URI, with the same insert-then-query
                // fallback and failure toast as the dedicated YouTube button.
                if (!resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")) {
                    LogUtil.i("shareDefault", "packageName" + resolveInfo.activityInfo.packageName + "name" + resolveInfo.activityInfo.name);
                    Intent shareIntent = new Intent(
                            Intent.ACTION_SEND);
                    shareIntent.setType("video/*");

                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            shareText);
                    shareIntent
                            .setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                                    resolveInfo.activityInfo.name));
                    startActivity(shareIntent);
                } else {
                    ContentValues content = new ContentValues(4);
                    content.put(android.provider.MediaStore.Video.VideoColumns.DATE_ADDED, Long.valueOf(System.currentTimeMillis() / 1000L));
                    content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    LogUtil.d("cxs", "share path = " + videoPath);
                    content.put(MediaStore.Video.VideoColumns.DATA, videoPath);

                    ContentResolver resolver = activityContext.getContentResolver();
                    Uri uri = resolver.insert(Video.Media.EXTERNAL_CONTENT_URI, content);
                    if (uri == null) {
                        String uriStr = queryVideoUri(activityContext, videoPath);
                        if (uriStr == null) {
                            ToastUtil.show(activityContext.getResources().getString(R.string.share_info_error), -1, 1);
                            MobclickAgent.onEvent(activityContext, "SHARE_VIA_YOUTUBE_FAIL");
                            return;
                        }

                        uri = Uri.parse(uriStr);
                    }

                    ActivityInfo activity = resolveInfo.activityInfo;
                    ComponentName componentName = new ComponentName(
                            activity.applicationInfo.packageName,
                            activity.name);
                    Intent videoIntent = new Intent(
                            Intent.ACTION_SEND);
                    videoIntent.setType("video/*");
                    videoIntent.setComponent(componentName);
                    videoIntent.putExtra(Intent.EXTRA_TITLE, "Title");
                    videoIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                    videoIntent.putExtra(Intent.EXTRA_TEXT,
                            shareText);
                    videoIntent.putExtra(Intent.EXTRA_STREAM,
                            uri);
                    startActivity(videoIntent);
                }


            } else {
                handleShareChannel(7, resolveInfo);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Asks the package manager for default activities that accept a video ACTION_SEND, then drops
     * YouTube, which has its own button, and this app itself.
     */
    private List<ResolveInfo> queryShareTargets() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File("")));
        final List<ResolveInfo> targets = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        final List<ResolveInfo> shareTargets = new ArrayList<ResolveInfo>();
        Iterator<ResolveInfo> srcIt = targets.iterator();
        // index advances with the iterator, including on continue, so targets.get(index) is the
        // same entry as resolveInfo and every entry not skipped above is added in query order.
        for (int index = 0; index < targets.size() && srcIt.hasNext(); index++) {
            ResolveInfo resolveInfo = srcIt.next();
            if (resolveInfo.activityInfo.packageName.equals("com.google.android.youtube")){
                continue;
            }
            if (resolveInfo.activityInfo.packageName.equals(VideoEditorApplication.appPackageName)) {
                continue;
            }
            if (targets.get(index).activityInfo.packageName.equals(resolveInfo.activityInfo.packageName)) {
                shareTargets.add(resolveInfo);
            }
        }
        return shareTargets;
    }

    private void showFacebookTip() {
        DialogFactory.showTipDialog(
                activityContext,
                getString(R.string.editor_text_dialog_title),
                getString(R.string.facebook_copyright_tip), true,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareToFacebook();
                    }
                });
    }

    /**
     * Same pattern as the other targets. A missing app shows the download link, modes 1 and 4 send
     * the file to the resolved activity, and other modes export with channel 11.
     */
    private void shareToFacebook() {
        ResolveInfo resolveInfo = null;
        resolveInfo = findResolveInfo(activityContext, "com.facebook.katana");

        if (resolveInfo == null) {
            showOpenLinkDialog(facebookUrl);
        } else {
            MobclickAgent.onEvent(this, "SHARE_VIA_FB");

            if (1 == shareMode || 4 == shareMode) {

                Uri videoUri = Uri.fromFile(new File(videoPath));
                ActivityInfo activity = resolveInfo.activityInfo;
                ComponentName componentName = new ComponentName(activity.applicationInfo.packageName, activity.name);
                Intent facebookIntent = new Intent(Intent.ACTION_SEND);
                facebookIntent.setType("video/*");
                facebookIntent.setComponent(componentName);
                facebookIntent.putExtra(Intent.EXTRA_TEXT
                        , shareText);
                facebookIntent.putExtra(Intent.EXTRA_STREAM,
                        videoUri);

                startActivity(facebookIntent);
            } else {
                handleShareChannel(11, resolveInfo);
            }
        }
    }

    /**
     * Entry point for every export-then-share. exportType 1 goes to the trim export, and a channel
     * of 0 is ignored there. Every other type settles output size and quality, then continues to
     * checkExportBackground or, if no quality is stored, to the dialog.
     */
    private void handleShareChannel(int shareChannel, ResolveInfo resolveInfo) {
        if (exportType != 1) {

            // The first call saves the current output size as the default. Later calls restore
            // from it, so a 1080p request never becomes the new default.
            if (FxConfig.defaultWidth == 0 && FxConfig.defaultHeight == 0) {
                FxConfig.defaultWidth = FxConfig.outputWidth;
                FxConfig.defaultHeight = FxConfig.outputHeight;
            }
            exportQualityValue = SettingsUtil.getExportQuality(activityContext, 0);
            if (exportQualityValue == 0) {
                promptExportQuality(shareChannel, resolveInfo);
            } else {
                FxConfig.outputWidth = FxConfig.defaultWidth;
                FxConfig.outputHeight = FxConfig.defaultHeight;
                if (exportQualityValue == 2) {
                    MobclickAgent.onEvent(activityContext, "OUTPUT_AUTO_KEEP_QUALITY");
                } else if (exportQualityValue == 1) {
                    MobclickAgent.onEvent(activityContext, "OUTPUT_AUTO_COMPRESS_QUALITY");
                } else if (exportQualityValue == 3) {

                    // A stored 1080p choice is applied only with 1080p support, a 1080p clip, a
                    // screen whose shorter side is at least 1080 and the pro version. Example: a
                    // 720x1280 screen gives min 720, so the choice drops to 2 and KEEP is
                    // reported.
                    if (FxConfig.support1080p && isClip1080p && (Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) >= 1080) && VideoEditorApplication.isProVersion()) {
                        FxConfig.outputWidth = 1080;
                        FxConfig.outputHeight = 1920;
                        MobclickAgent.onEvent(activityContext, "OUTPUT_AUTO_1080P_QUALITY");
                    } else {
                        exportQualityValue = 2;
                        MobclickAgent.onEvent(activityContext, "OUTPUT_AUTO_KEEP_QUALITY");
                    }
                }
                checkExportBackground(shareChannel, resolveInfo);
            }
        } else {
            if (shareChannel != 0) {
                exportTrimAndShare(shareChannel, resolveInfo);
            }
        }
    }

    /**
     * Exports at once when the stored export mode is 1 or hardware encoding is on, or when
     * background export is allowed. Otherwise it asks. One listener opens the background settings
     * without exporting; the other stores mode 1 and exports in the foreground.
     */
    private void checkExportBackground(final int shareChannel, final ResolveInfo resolveInfo) {
        if (SettingsUtil.getExportMode(activityContext, 0) == 1
                || FxConfig.hwEncode) {
            startExport(shareChannel, resolveInfo);
        } else {
            if (BackgroundExportUtil.canExportInBackground(this)) {
                startExport(shareChannel, resolveInfo);
            } else {
                Dialog dialog = DialogFactory.showConfirmDialog(
                        ShareActivity.this,
                        "",
                        getString(R.string.export_dialog_msg), false,
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(
                                        ShareActivity.this,
                                        "OUTPUT_BACKGROUND");
                                BackgroundExportUtil
                                        .openBackgroundSettings(ShareActivity.this,
                                                ShareActivity.this
                                                        .getPackageName());
                            }

                        }, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                MobclickAgent.onEvent(
                                        ShareActivity.this,
                                        "OUTPUT_FOREGROUND");
                                SettingsUtil.setExportMode(
                                        ShareActivity.this, 1);
                                SettingsUtil.setExportModeDialogState(ShareActivity.this, -1);
                                startExport(shareChannel, resolveInfo);

                            }
                        });
                Button startBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
                Button cancelBtn = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
                startBtn.setText(R.string.export_dialog_ok);
                cancelBtn.setText(R.string.export_dialog_cancel);
                dialog.show();
            }
        }
    }

    /**
     * Mode 0 with software encoding binds FxBgExportService and stays on this screen. Every other
     * case persists mode 1 if it was 0 and hands the same extras to FullScreenExportActivity, then
     * finishes. The extra keys must match what both receivers read.
     */
    private void startExport(int shareChannel, ResolveInfo resolveInfo) {
        LogUtil.d("showExportDialog", "showExportDialog---77777");

        int exportMode = SettingsUtil.getExportMode(activityContext, 0);
        if (exportMode == 0 && !FxConfig.hwEncode) {
            Intent intent = new Intent(this, FxBgExportService.class);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("glViewWidth", glViewWidth);
            intent.putExtra("glViewHeight", glViewHeight);
            intent.putExtra("exportvideoquality", exportQualityValue);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("tag", shareMode);
            if (resolveInfo != null) {
                intent.putExtra("paramResolveInfo", resolveInfo);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The service gets a direct reference to this activity before binding. onDestroy
            // clears it again.
            FxBgExportService.shareActivity = this;
            bindService(intent, exportServiceConnection, Context.BIND_AUTO_CREATE);
            MobclickAgent.onEvent(activityContext, "EXPORT_SW_ENCODE_BACKGROUND");
        } else {
            if (exportMode == 0) {
                SettingsUtil.setExportMode(this, 1);
            }
            if (FxConfig.hwEncode) {
                MobclickAgent.onEvent(activityContext, "EXPORT_HW_ENCODE_BACKGROUND");
            } else {
                MobclickAgent.onEvent(activityContext, "EXPORT_SW_ENCODE_FOREGROUND");
            }

            Intent intent = new Intent(
                    this,
                    FullScreenExportActivity.class);
            intent.putExtra("serializableImgData", mediaDatabase);
            intent.putExtra("glViewWidth", glViewWidth);
            intent.putExtra("glViewHeight", glViewHeight);
            intent.putExtra("exportvideoquality", exportQualityValue);
            intent.putExtra("shareChannel", shareChannel);
            intent.putExtra("tag", shareMode);
            if (resolveInfo != null) {
                intent.putExtra("paramResolveInfo", resolveInfo);
            }

            startActivity(intent);

            this.finish();
        }
    }


    public void showQqZoneShare() {
        showQqZonePopup();
    }

    /**
     * Inflates a new overlay view each time and adds it as a translucent full-screen application
     * window. FLAG_NOT_FOCUSABLE keeps key input, including back, going to the activity, which is
     * how onBackPressed can remove it.
     */
    private void showQqZonePopup() {
        MobclickAgent.onEvent(this,
                "SHARE_VIA_QQZONE_OPEN_TIP");
        qqZoneView = layoutInflater.inflate(R.layout.qqzoneshare_activity_page_view, null);

        new GuideView(this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(
                        ShareActivity.this,
                        "SHARE_VIA_QQZONE_CLOSE_TIP");
                qqZonePopupShown = false;
                windowManager.removeViewImmediate(qqZoneView);
            }
        }).bindViews(qqZoneView);

        qqZoneView.findViewById(R.id.OpenClient).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(
                                ShareActivity.this,
                                "SHARE_VIA_QQZONE_OK");
                        openQqZone();
                    }
                });

        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }

        qqZoneLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        qqZoneLayoutParams.format = PixelFormat.TRANSLUCENT;
        qqZoneLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        qqZoneLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER;
        qqZoneLayoutParams.x = 0;
        qqZoneLayoutParams.y = 0;
        qqZoneLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        qqZoneLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // addView is skipped when the view already has a parent, so the same view is never added
        // twice. qqZonePopupShown is set true either way.
        if (qqZoneView.getParent() == null)
            windowManager.addView(qqZoneView, qqZoneLayoutParams);
        qqZonePopupShown = true;
    }

    /**
     * Opens the QQZone client through an explicit component. If the start throws, a toast is
     * shown. The finally block removes the overlay in every case.
     */
    private void openQqZone() {
        try {
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setComponent(new ComponentName("com.qzone",
                    "com.tencent.sc.activity.SplashActivity"));
            i.setAction(Intent.ACTION_VIEW);
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(this, "请先安装QQZone客户端",
                    Toast.LENGTH_LONG).show();
        } finally {
            qqZonePopupShown = false;
            windowManager.removeViewImmediate(qqZoneView);
        }
    }


    /**
     * The export tool is stopped and released before super.onDestroy. Afterwards the progress
     * listener is unregistered and the service's reference to this activity is cleared.
     */
    @Override
    protected void onDestroy() {

        if (exportTool != null) {
            exportTool.stop();
            exportTool.release();
            exportTool.destroy();
            if (exportTool.progressDialog != null && exportTool.progressDialog.isShowing()) {
                exportTool.progressDialog.dismiss();
            }
        }
        super.onDestroy();
        EventCenter.getInstance().unregister(Tools.EXPORT_PROGRESS_EVENT, exportListener);
        FxBgExportService.shareActivity = null;
    }


    /**
     * Returns the first video ACTION_SEND activity whose package or class name contains
     * resolveName. It is a substring match, so any name containing the text counts, and null means
     * nothing matched.
     */
    private ResolveInfo findResolveInfo(Context context, String resolveName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(
                intent, 0);
        for (ResolveInfo resolveInfo : activities) {
            ActivityInfo activity = resolveInfo.activityInfo;
            if (activity.packageName.contains(resolveName) || activity.name.contains(resolveName)) {
                return resolveInfo;
            }
        }
        return null;
    }

    public static String queryVideoUri(Context context, String path) {
        String videoUriStr = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            Uri contentUri = Video.Media.getContentUri("external");
            String[] projection = new String[]{Video.Media._ID};
            String selection = Video.Media.DATA + " LIKE ?";
            String[] selectionArgs = new String[]{path};
            cursor = resolver.query(contentUri, projection, selection, selectionArgs, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(projection[0]);
            LogUtil.i("cxs", "columnIndex=" + columnIndex);
            if (cursor.getCount() == 0) {
                videoUriStr = null;
            } else {
                long videoId = cursor.getLong(columnIndex);
                if (videoId != -1L) {
                    videoUriStr = contentUri.toString() + "/" + videoId;
                } else {
                    videoUriStr = null;
                }
                LogUtil.d("cxs", "videoUriStr=" + videoUriStr);
            }
        } catch (Exception e) {
            ToastUtil.show(context.getResources().getString(R.string.share_info_error), -1, 1);
            MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return videoUriStr;
    }

    /**
     * Shows a tip dialog whose confirm button opens the given link with ACTION_VIEW.
     */
    public void showOpenLinkDialog(final String uri) {
        DialogFactory.showTipDialog(
                activityContext,
                activityContext.getString(R.string.editor_text_dialog_title),
                activityContext.getString(R.string.share_info6), true,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(uri));
                        startActivity(intent);
                    }
                });
    }

    /**
     * While a background export runs, back only sends message 2 to the service. Otherwise it first
     * closes the QQZone overlay. Then modes 3 and 4 go to the main screen, and other modes restart
     * MyStudioActivity with a draft-saved toast and finish.
     */
    @Override
    public void onBackPressed() {
        if (FxBgExportService.isExporting) {
            sendServiceMessage(2);
        } else {

            if (qqZonePopupShown) {
                if ((windowManager != null) && (qqZoneView != null)) {
                    windowManager.removeViewImmediate(qqZoneView);
                }
                qqZonePopupShown = false;
            } else {

                if (isDraft) {
                    MyStudioActivity.needRefresh = true;

                }
                if (shareMode == 3 || shareMode == 4) {
                    VideoEditorApplication.backToMain(this);
                    exitRequested = true;
                } else {

                    if (MyStudioActivity.instance != null) {
                        MyStudioActivity.instance.finish();

                    }
                    ToastUtil.show(R.string.draft_saved,
                            -1, 0);
                    Intent intent = new Intent(activityContext,
                            MyStudioActivity.class);
                    intent.putExtra("REQUEST_CODE", 1);
                    startActivity(intent);
                    finish();
                    exitRequested = true;
                }

                LogUtil.d("cxs", "onBackPressed2");

            }
        }
    }

    /**
     * Uses ACTION_SENDTO with a mailto: URI built from SettingsUtil's feedback address, so only
     * mail apps match. It is shown through a chooser titled from resources.
     */
    private void sendFeedbackEmail(String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + SettingsUtil.getFeedbackEmail()));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(Intent.createChooser(intent, getString(R.string.action_feedback_title)));
    }

    /**
     * Sends one analytics event per feature used in the exported project read from the "date"
     * extra. Filters, transitions, music, voice, subtitles, photo-only, font, duration bucket and
     * the path-length bucket of every clip and of the first sound are covered. A missing extra
     * sends nothing.
     */
    private void reportOutputEvents() {
        MediaDatabase mediaDataBase = (MediaDatabase) getIntent().getSerializableExtra("date");
        if (mediaDataBase != null) {
            if (mediaDataBase.getClipArray().size() == 1
                    && mediaDataBase.getCurrentClip().mediaType == VideoEditData.VIDEO_TYPE) {
                MobclickAgent.onEvent(activityContext, "OUTPUT_ONE_VIDEO_EDIT");
            }

            if (mediaDataBase.getClipArray() != null
                    && mediaDataBase.getClipArray().size() > 0) {
                ArrayList<MediaClip> mediaClips = mediaDataBase.getClipArray();
                MediaClip mediaClip;
                Boolean filterUsed = false;
                Boolean transUsed = false;
                for (int index = 0; index < mediaClips.size(); index++) {
                    mediaClip = mediaClips.get(index);

                    int filterPosition = EffectNameUtil.getFilterIndex(mediaClip.fxFilterEntity.filterId, 0);
                    // Only filter indexes 1 through 31 count: 0 and anything from 32 upward are
                    // treated as no filter. When no clip qualifies, the event for filter index 0
                    // is sent instead.
                    if (filterPosition < 32 && filterPosition > 0) {
                        MobclickAgent.onEvent(
                                activityContext,
                                EffectNameUtil.getEventName(
                                        mediaClip.fxFilterEntity.filterId,
                                        4));
                        filterUsed = true;
                    }

                    int transPosition = EffectNameUtil
                            .getTransIndex(mediaClip.fxTransEntityNew.transId);
                    // Transition indexes must lie strictly between 0 and the length of
                    // EditorActivity.transEventNames. When none qualify, the name at index 0 is
                    // sent.
                    if (transPosition < EditorActivity.transEventNames.length
                            && transPosition > 0) {
                        MobclickAgent.onEvent(activityContext,
                                EditorActivity.transEventNames[transPosition]);
                        transUsed = true;
                    }
                }

                if (!filterUsed) {
                    MobclickAgent
                            .onEvent(activityContext,
                                    EffectNameUtil
                                            .getEventName(EffectNameUtil
                                                            .getFilterId(0),
                                                    4));
                }

                if (!transUsed) {
                    MobclickAgent.onEvent(activityContext,
                            EditorActivity.transEventNames[0]);
                }
            }
            ArrayList<SoundEntity> soundlist = mediaDataBase.getSoundList();
            String fontKey = "0";
            if (soundlist != null && soundlist.size() > 0) {
                MobclickAgent.onEvent(activityContext, "OUTPUT_MUSIC_USED");
                reportPathLength(soundlist.get(0).path, "Music");
                musicUsed = true;
            } else {
                musicUsed = false;
            }


            boolean voiceUsed = false;
            boolean subTitleUsed = false;
            boolean allPhoto = true;
            for (MediaClip clip : mediaDataBase.getClipArray()) {
                if (!voiceUsed) {
                    if (clip.getVoiceList() != null && clip.getVoiceList().size() > 0) {
                        voiceUsed = true;
                    }
                }
                if (!subTitleUsed) {
                    // The font key is taken from the first text of the first clip that has any
                    // text: font_type with "1" appended, so a font_type of 3 gives "31" and the
                    // event OUTPUT_FONT_TYPE_31. Without text it stays "0".
                    if (fontKey.equals("0")) {
                        if (clip.getTextList() != null && clip.getTextList().size() > 0) {
                            TextEntity text = clip.getTextList().get(0);
                            fontKey = text.font_type + "1";
                            subTitleUsed = true;
                        }
                    }
                }
                if (allPhoto) {
                    if (clip.mediaType != VideoEditData.IMAGE_TYPE) {
                        allPhoto = false;
                    }
                }
                // Stops early once every flag has reached its final value, because later clips can
                // no longer change the events.
                if (subTitleUsed && voiceUsed && !allPhoto && !fontKey.equals("0")) {
                    break;
                }
            }

            if (voiceUsed)
                MobclickAgent.onEvent(activityContext, "OUTPUT_VOICE_USED");
            if (subTitleUsed)
                MobclickAgent.onEvent(activityContext, "OUTPUT_SUBTITLE_USED");
            if (allPhoto)
                MobclickAgent.onEvent(activityContext, "OUTPUT_PHOTO_MOVIE_ONLY");

            MobclickAgent.onEvent(activityContext, "OUTPUT_FONT_TYPE_" + fontKey);

            int duration = mediaDataBase.getTotalDuration();
            // Durations are in milliseconds with inclusive upper bounds: 10000 is UNDER_10S, 10001
            // is 10S_30S, 300000 is 60S_5MIN and 300001 is 5MIN_BEYOND.
            if (duration <= 10 * 1000) {
                MobclickAgent.onEvent(activityContext, "OUTPUT_DURATION_UNDER_10S");
            } else if (duration > 10 * 1000 && duration <= 30 * 1000) {
                MobclickAgent.onEvent(activityContext, "OUTPUT_DURATION_10S_30S");
            } else if (duration > 30 * 1000 && duration <= 60 * 1000) {
                MobclickAgent.onEvent(activityContext, "OUTPUT_DURATION_30S_60S");
            } else if (duration > 60 * 1000 && duration <= 300 * 1000) {
                MobclickAgent.onEvent(activityContext, "OUTPUT_DURATION_60S_5MIN");
            } else {
                MobclickAgent.onEvent(activityContext, "OUTPUT_DURATION_5MIN_BEYOND");
            }

            for (MediaClip clip : mediaDataBase.getClipArray()) {
                if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                    reportPathLength(clip.path, "Video");
                } else {
                    reportPathLength(clip.path, "Image");
                }
            }
        }

    }

    /**
     * Buckets a path's character count and sends it as an upper-case event. A null path counts as
     * length 0. Example: a 120-character video path gives VIDEOIMAGE_BETWEEN_100_200, and a
     * 40-character music path gives MUSIC_BELOW_50; other kinds get no prefix.
     */
    private void reportPathLength(String path, String fileKind) {
        int pathLength = 0;
        if (path == null)
            pathLength = 0;
        else
            pathLength = path.length();

        String result;
        if (pathLength < 50) {
            result = "Below_50";
        } else if (pathLength >= 50 && pathLength < 100) {
            result = "Between_50_100";
        } else if (pathLength >= 100 && pathLength < 200) {
            result = "Between_100_200";
        } else if (pathLength >= 200 && pathLength < 256) {
            result = "Between_200_256";
        } else {
            result = "Beyond_256";
        }

        if (fileKind.equalsIgnoreCase("Video") || fileKind.equalsIgnoreCase("Image")) {
            result = "VideoImage_" + result;
        } else if (fileKind.equalsIgnoreCase("Music")) {
            result = "Music_" + result;
        }
        result = result.toUpperCase();
        MobclickAgent.onEvent(activityContext, result);
    }

    /**
     * The quality dialog currently open. Its buttons and onResume dismiss it and set the field
     * back to null.
     */
    Dialog shareDialog = null;

    private void promptExportQuality(int shareChannel, ResolveInfo resolveInfo) {
        showQualityDialog(shareChannel, resolveInfo);
    }

    /**
     * Remembers the pending channel and target, then shows the quality dialog. The chosen button
     * stores the choice through SettingsUtil, sets exportQualityValue, fixes the output size and
     * continues to checkExportBackground. Rapid repeat taps are dropped by isDoubleClick.
     */
    private void showQualityDialog(final int shareChannel, final ResolveInfo resolveInfo) {
        pendingResolveInfo = resolveInfo;
        pendingShareChannel = shareChannel;
        OnClickListener btnListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isDoubleClick())
                    return;
                int id = v.getId();
                switch (id) {
                    case R.id.bt_dialog_mode_hd:
                        MobclickAgent.onEvent(ShareActivity.this.activityContext, "OUTPUT_CLICK_KEEP_QUALITY");
                        SettingsUtil.setQualityChoice(ShareActivity.this.activityContext, 1);
                        exportQualityValue = 2;
                        if (shareDialog != null && shareDialog.isShowing()) {
                            shareDialog.dismiss();
                            shareDialog = null;
                        }
                        break;
                    case R.id.bt_dialog_mode_fast:
                        MobclickAgent.onEvent(ShareActivity.this.activityContext, "OUTPUT_CLICK_COMPRESS_QUALITY");
                        SettingsUtil.setQualityChoice(ShareActivity.this.activityContext, 0);
                        exportQualityValue = 1;
                        if (shareDialog != null && shareDialog.isShowing()) {
                            shareDialog.dismiss();
                            shareDialog = null;
                        }

                        break;
                    // Both 1080p buttons leave the dialog open. A non-pro user is sent to the
                    // upgrade dialog and no export starts.
                    case R.id.bt_dialog_mode_1080p_pro:
                    case R.id.bt_dialog_mode_1080p_ads:
                        MobclickAgent.onEvent(ShareActivity.this.activityContext, "OUTPUT_CLICK_1080P_QUALITY");
                        SettingsUtil.setQualityChoice(ShareActivity.this.activityContext, 2);
                        exportQualityValue = 3;
                        MobclickAgent.onEvent(ShareActivity.this.activityContext, "OUTPUT_CLICK_1080P_QUALITY_PRO");
                        break;
                    default:

                        break;
                }
                // Any choice other than 1080p restores the saved default size, but only once
                // handleShareChannel has captured one (both values non-zero).
                if (exportQualityValue == 3) {
                    if (VideoEditorApplication.isProVersion()) {
                        FxConfig.outputWidth = 1080;
                        FxConfig.outputHeight = 1920;
                    } else {
                        showProUpgradeDialog();
                        return;
                    }
                } else {
                    if (FxConfig.defaultWidth != 0 && FxConfig.defaultHeight != 0) {
                        FxConfig.outputWidth = FxConfig.defaultWidth;
                        FxConfig.outputHeight = FxConfig.defaultHeight;
                    }
                }

                checkExportBackground(shareChannel, resolveInfo);
            }

        };

        // The dialog always gets three entries. The first is "1080_pro" only when the clip, screen
        // and 1080p support allow it and the pro option is not hidden; otherwise it is an empty
        // string.
        String[] qualityItemArr = null;
        if (FxConfig.support1080p && isClip1080p && (Math.min(VideoEditorApplication.screenWidth,
                VideoEditorApplication.screenHeight) >= 1080) && !VideoEditorApplication.isProOptionHidden()) {
            qualityItemArr = new String[]{"1080_pro", "fast", "hd"};
        } else {
            qualityItemArr = new String[]{"", "fast", "hd"};
        }

        shareDialog = DialogFactory.showExportQualityDialog(this, null, null, qualityItemArr, btnListener);

    }

    /**
     * Builds the upgrade message from three resource strings, including the 1080p line only when
     * 1080p is supported. The buy button opens the purchase screen with a fixed tracking string,
     * and the cancel button only gets a colour.
     */
    public void showProUpgradeDialog() {
        MobclickAgent.onEvent(activityContext, "EDITOR_EXPORT_1080P_CLICK_PRO_SHOW");
        String textGoProTitle = getString(R.string.setting_purchase);
        Dialog dialog = DialogFactory.showDialog(
                ShareActivity.this,
                getString(R.string.app_pro_version),
                getString(R.string.buy_pro_tip_content_new)
                        + (FxConfig.support1080p ? getString(R.string.buy_pro_tip_content_new_2) : "")
                        + getString(R.string.buy_pro_tip_content_new_water), true, false,
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(activityContext, "EDITOR_EXPORT_1080P_CLICK_PRO_BUY");
                        VideoEditorApplication.openPurchase(activityContext, "utm_source%3Deditorexport1080p%26utm_medium%3Dbanner");
                    }
                }, null);
        Button startBtn = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        startBtn.setText(textGoProTitle);
        Button cancelBtn = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancelBtn.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    // what: 0 = activity stopped, 1 = window regained focus, 2 = back pressed during background export
    void sendServiceMessage(int what) {
        // Message 0 sets activityStopped before the check below, so the stop message itself is
        // forwarded. Message 2 is forwarded whenever the service is bound. Message 1 is forwarded
        // only while the stop flag is still set.
        if (what == 0) {
            FxGlobals.activityStopped = true;
        }

        if ((2 == what || FxGlobals.activityStopped) && serviceMessenger != null) {
            Message msg = Message.obtain(null, what, 0, 0);
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unbinds the export service and clears activityStopped, which stops later focus-regained
     * messages from being forwarded.
     */
    public void unbindExportService() {
        if (exportServiceConnection != null)
            unbindService(exportServiceConnection);
        FxGlobals.activityStopped = false;
    }

    /**
     * Channel and target saved when the quality dialog opens; the dialog's own listener uses its
     * captured parameters.
     */
    ResolveInfo pendingResolveInfo = null;
    int pendingShareChannel = 0;

    /**
     * Required by VSApiInterFace; the empty body means any API action result delivered here has no
     * effect.
     */
    @Override
    public void VideoShowActionApiCallBake(String actionString, int arg, String arg0) {
    }
}
