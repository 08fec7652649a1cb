/*
 * Lets the user pick photos and videos from device folders and collects them into an editing
 * project (a MediaDatabase) that is handed to the editor or returned to the caller. In onCreate,
 * readIntentExtras builds the project and chooses the media filter and editor mode. initViews
 * wires the views. loadClipList then reuses the folder list cached in the static
 * MainActivity.clipFolders or queries a fresh one on a worker thread; results reach folderAdapter
 * through handler posts on the main thread. Tapping a folder opens its clip grid. A tapped clip is
 * either toggled into the project and shown on the storyboard, or, when bottomShow is "false",
 * routed on its own to a trim, audio, compress, screenshot or editor screen. Camera and
 * system-picker results come back through onActivityResult and addRecordedClip. State is shared
 * through static fields such as MainActivity.clipFolders, clipFoldersType, captureUri and
 * clipsChanged.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.video.music.show.R;
import com.obsavel.billing.google.BillingManager;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.FolderClipAdapter;
import com.obsavel.videoeditor.adapter.FolderListAdapter;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.BannerDoubleClickAd;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForEditorChoose;
import com.obsavel.videoeditor.entity.FxFilterEffect;
import com.obsavel.videoeditor.media.ClipImporter;
import com.obsavel.videoeditor.media.ClipQuery;
import com.obsavel.videoeditor.api.ClipApi;
import com.obsavel.videoeditor.notification.EffectNameUtil;
import com.obsavel.videoeditor.notification.PathManager;
import com.obsavel.videoeditor.tool.ClipFolder;
import com.obsavel.videoeditor.tool.ClipItem;
import com.obsavel.videoeditor.tool.ClipNameComparator;
import com.obsavel.videoeditor.tool.LoadingDialog;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ScreenMetrics;
import com.obsavel.videoeditor.tool.SettingsUtil;
import com.obsavel.videoeditor.tool.TipHelper;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.AppUtils;
import com.obsavel.videoeditor.util.CameraUtil;
import com.obsavel.videoeditor.util.ChannelHelper;
import com.obsavel.videoeditor.util.DialogFactory;
import com.obsavel.videoeditor.view.StoryBoardView;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxNativeCleanup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * 编辑流程第一步
 * 
 */
public class EditorChooseActivityNew extends BaseActivity
    implements
    AdapterView.OnItemClickListener,
    com.obsavel.videoeditor.view.StoryBoardView.OnClipDeleteListener {

    private final String logTag = EditorChooseActivityNew.class.getSimpleName();

    /**
     * Reset in onCreate and set true when clips are added from capture or the picker, when a grid
     * clip is tapped, when a storyboard clip is deleted or moved, and when native resources are
     * released before capture on small screens. Being static, it outlives this instance.
     */
    public static boolean clipsChanged = false;

    // 片段排序方式
    int sortMode = 1;
    //是否显示facebook原生广告布局
    private boolean admobBannerShown = false;
    private boolean facebookBannerShown = false;
    /* UI组件区 */
    // 提示对话框
    private Dialog draftDialog;
    private TextView titleText;
    /**
     * Folder list, with the footer from addTailView. It is hidden while a folder's clip grid is
     * open and shown again by refreshViewState or hideLoadingDialog.
     */
    private ListView folderList;
    private GridView clipGrid;
    /**
     * Holds the clip grid. Its visibility decides what back does (close the grid or leave) and
     * whether the menu key opens the sort dialog.
     */
    private View folderDetail;
    /**
     * Mirrors project.getClipArray(); every add, delete or restore calls setData again so the
     * strip matches the project.
     */
    private StoryBoardView storyBoard;
    private RelativeLayout backLayout;
    private RelativeLayout closeBannerLayout;
    private RelativeLayout bannerLayout;
    private TextView nextButton;
    private ImageView backArrow;
    private RelativeLayout filterLayout;
    private TextView filterLabel;
    /**
     * Its selected state tracks whether the filter popup is open; the popup's dismiss listener
     * clears it.
     */
    private TextView filterArrow;
    private RelativeLayout takePictureLayout;
    private RelativeLayout getVideoLayout;
    private RelativeLayout refreshLayout;
    /* 数据适配器区 */
    private FolderListAdapter folderAdapter;
    /**
     * Created anew in showFolderClips for each opened folder and null until the first one.
     * onClipDeleted and FolderClipLoader check it before refreshing the grid.
     */
    private FolderClipAdapter clipAdapter;
    /* 数据区 */
    final HashMap<String, LinkedList<String>> stringListCache =
            new HashMap<String, LinkedList<String>>();
    /**
     * Index into MainActivity.clipFolders of the opened folder. FolderClipLoader uses it to pick
     * the folder to re-query and to store the new clips back.
     */
    private int selectedFolderIndex;
    /**
     * Compared by id in onClipDeleted so the grid refreshes only when the folder that lost a
     * selection is the one on screen.
     */
    private ClipFolder currentFolder;

    /**
     * The project being built. It comes from the intent, from saved state, or is a new draft in
     * the work directory, and it is serialized into every result and next-screen intent.
     */
    private MediaDatabase project = null;
    List<Object> pendingItems = new ArrayList<Object>();

    /**
     * "video", "image", "image/video" or null, from the intent or saved state. loadClipList
     * compares it with MainActivity.clipFoldersType to decide whether the cached folder list can
     * be reused.
     */
    private String loadType = "video";

    /**
     * 0 means photos, 1 means photos and videos, 2 means videos. It is passed as the search type
     * to the clip queries and picks the filter label and title visibility.
     */
    private int clipFilterType = 1;

    /**
     * Selects the bottom bar and how a single tapped clip is handled. The values tested here are
     * editor_video, editor_photo, trim, mp3, compress and shot.
     */
    private String editorType;
    private int themeId;

    /**
     * Set true once a clip has been handed to the trim, audio or compress screen; onItemClick then
     * ignores further grid taps.
     */
    private boolean isProcessing;
    /**
     * Ensures the long-press-to-move tip is scheduled at most once per activity instance.
     */
    private boolean tipShown;
    int thumbnailSize;
    int thumbnailSpacing;
    Context context;
    /**
     * Delay before the filter tip, read from an integer resource in onCreate.
     */
    private int popupDelay = 0;
    private PopupWindow filterPopup;
    /**
     * Follows the window's focus, and is set false in onPause. Delayed tips are shown only while
     * it is true.
     */
    private boolean windowFocused = false;
    /**
     * Hold an append-marked first or last clip that readIntentExtras removed from the project in
     * non-input mode, so the picker shows only the user's clips. The next button puts them back at
     * the ends before the project leaves this screen.
     */
    private MediaClip headClip;
    private MediaClip tailClip;
    /**
     * Folder-list footer inflated by addTailView. loadClipsByType hides it while a query runs and
     * shows it again when results arrive.
     */
    private ViewGroup tailView;
    /**
     * Built with the no-argument constructor on the thread that creates the activity, so its posts
     * run on the main thread; worker threads use it to reach the UI. Message 1 comes from the
     * draft-save thread in onBackPressed. Other codes, such as the 4 given to the purchase query,
     * fall to the default branch and do nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message locMessage) {
            super.handleMessage(locMessage);
            switch (locMessage.what) {
                case 1:
                    if (loadingDialog != null) {
                        if (EditorChooseActivityNew.this != null && !isFinishing()) {
                            if (loadingDialog.isShowing() == true) {
                                // dismiss can throw if the dialog's window is already gone;
                                // catching it keeps the navigation below running.
                                try {
                                    loadingDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // After the draft is saved, opens the studio with REQUEST_CODE 1 and closes
                    // this screen.
                    Intent intent1 = new Intent(context, MyStudioActivity.class);
                    intent1.putExtra("REQUEST_CODE", 1);
                    startActivity(intent1);
                    finish();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * String extra. "false" selects single-clip mode: the storyboard is hidden and a tapped clip
     * is opened at once. Any other value selects multi-select mode. startSystemPicker,
     * openSelectedClip and the video-capture click call equals on it directly, so it must be
     * present when they run.
     */
    private String bottomShow;
    private boolean filterTipShown = false;

    /**
     * 是否是点击启动入点编辑
     */
    private boolean isInputType;

    /**
     * Created lazily by loadClipsByType or FolderClipLoader and shared by both; hideLoadingDialog
     * is the common way it is dismissed.
     */
    private LoadingDialog loadingDialog;


    /**
     * 是否为指定类型显示模式（图片或视频） 仅标题显示，过滤按钮不显示
     */
    private boolean singleTypeMode;

    private boolean momentType;

    /**
     * Order matters here. readIntentExtras sets the project, filter type and editor mode. Saved
     * state, if any, then replaces the project and loadType. Only after that are the views built
     * and the folder list loaded, and a pending capture file is added once the storyboard exists.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static flag, so it is cleared for each new instance before any clip change is recorded.
        clipsChanged = false;
        setContentView(R.layout.editorchoose_activity_new);
        Load_FB_ads();
        Tools.init();
        context = this;
        String recordPath = null;
        cachePath = AppUtils.getCachePath();

        hasRecordedFile = false;
        // 读取Intent传递的参数

        readIntentExtras();

        // On recreation, for example while the camera was open, the saved project replaces the
        // intent's copy, and recordPath is the capture target stored by onSaveInstanceState.
        if (savedInstanceState != null) {
            project = (MediaDatabase) savedInstanceState.getSerializable("serializableImgData");
            recordPath = savedInstanceState.getString("recordPath");
            loadType = savedInstanceState.getString("load_type");

            if (recordPath != null) {
                // Only a capture file that exists on disk is queued for adding, which happens
                // later in onCreate once the storyboard is set up.
                if (ChannelHelper.isFileExists(recordPath)) {
                    hasRecordedFile = true;
                }
                if (loadType != null) {
                    // Restores the static capture URI only when it was lost, for example after the
                    // process was restarted; a live value is left untouched.
                    if (MainActivity.captureUri == null) {
                        setPreviewUri(recordPath);
                    }
                }
            }
        }



        // 初始化布局
        initViews();


        // 设置文件选择类型状态
        switch (clipFilterType) {
            // Example: load_type "video" gives type 2, so the label reads video, the filter
            // control is hidden and the title is shown instead. Type 1 keeps the filter visible
            // and hides the title.
            case 0:
                filterLabel.setText(R.string.clips_photo);
                singleTypeMode = true;
                filterLayout.setVisibility(View.INVISIBLE);
                titleText.setVisibility(View.VISIBLE);
                break;
            case 2:
                filterLabel.setText(R.string.clips_video);
                singleTypeMode = true;
                filterLayout.setVisibility(View.INVISIBLE);
                titleText.setVisibility(View.VISIBLE);
                break;
            case 1:
                filterLabel.setText(R.string.clips_all);
                filterLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.GONE);
                break;
        }
        // 初始化文件选择过滤器弹出菜单
        setupFilterPopup();
        // 加载对应的文件列表数据
        loadClipList();

        // 刷新页面布局状态
        refreshViewState(true);

        // popup延迟显示时间，读取配置文件
        popupDelay = getResources().getInteger(R.integer.popup_delay_time);


        // 用户通过录制功能返回的文件信息，处理步骤：若尚未添加该文件，那么将添加至当前的MediaDatabase对象中
        // 如果有录制的文件返回并且当前工程文件为主要文件，那么添加到MediaDatabase对象中
        if (hasRecordedFile) {

            // Locks the application object, the same lock onActivityResult takes around its
            // duplicate check.
            synchronized (VideoEditorApplication.getInstance()) {
                if (project != null) {
                    ArrayList<MediaClip> listClip = project.getClipArray();
                    // Duplicate check by exact path. A capture already in the project only
                    // refreshes the storyboard instead of being added twice.
                    boolean isNewClip = true;
                    if (listClip != null && listClip.size() > 0) {
                        for (MediaClip mediaClip : listClip) {
                            if (mediaClip.path.equals(recordPath)) {
                                isNewClip = false;
                                break;
                            }
                        }
                    }
                    if (isNewClip) {
                        clipsChanged = true;
                        addRecordedClip(recordPath);
                    } else {
                        storyBoard.setData(project.getClipArray());
                    }
                }
            }
        }

        // Clears the project's cache-finished flag. The next button then waits until the project
        // reports the thumbnail cache finished again.
        if (null != project) {
            project.clearCachePictrueFinished();
        }

    }

    /**
     * A null path is ignored, so the previous capture URI stays. Parsing a plain file path gives a
     * URI whose getPath returns that path.
     */
    private void setPreviewUri(String path) {
        if (path != null) {
            MainActivity.captureUri = Uri.parse(path);
        }
    }

    /**
     * 获取当前的视频或图片的路径
     */
    private String getCurrentMediaPath() {

        // With no stored URI, creates a new one for loadType, so the returned path may name a file
        // that does not exist yet. Returns "" when no URI can be made, for example when external
        // storage is not mounted.
        if (MainActivity.captureUri == null) {
            MainActivity.captureUri = createMediaFileUri(loadType);
            if (MainActivity.captureUri == null) {
                return "";
            }
        }
        return (MainActivity.captureUri.getPath() != null) ? MainActivity.captureUri.getPath() : "";
    }

    /**
     * True when onCreate found an existing capture file in saved state. loadClipList then keeps
     * the cached selection counts instead of zeroing them.
     */
    private boolean hasRecordedFile;

    /**
     * Writes the three keys onCreate reads back. getCurrentMediaPath may create a capture URI here
     * if none exists yet.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        LogUtil.d(logTag, "onSaveInstanceState===>");
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("load_type", loadType);
        savedInstanceState.putString("recordPath", getCurrentMediaPath());
        savedInstanceState.putSerializable("serializableImgData", project);
    }

    /**
     * 初始化文件过滤器弹出菜单
     */
    private void setupFilterPopup() {
        // Builds the filter popup once. Each button sets the label and clipFilterType, using the
        // same 0/1/2 mapping as readIntentExtras, and reloads folders through loadClipsByType.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_clip_filter, null);
        Button allButton = (Button) popupView.findViewById(R.id.popup_clips_all);
        Button videoButton = (Button) popupView.findViewById(R.id.popup_clips_video);
        Button photosButton = (Button) popupView.findViewById(R.id.popup_clips_photo);

        int width = getResources().getDimensionPixelSize(R.dimen.popup_file_filter_width);
        filterPopup = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        filterPopup.setAnimationStyle(R.style.file_filter_animation);
        filterPopup.setFocusable(true);
        filterPopup.setTouchable(true);
        filterPopup.setOutsideTouchable(true);
        // A background drawable is needed for outside touches and the back key to dismiss a
        // PopupWindow on older Android versions.
        filterPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Clears the arrow's selected state whenever the popup closes, whether by a button, an
        // outside touch or back.
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                filterArrow.setSelected(false);
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() on the next line fires the dismiss listener, so the arrow ends up
                // deselected after a choice.
                filterArrow.setSelected(true);
                filterPopup.dismiss();

                switch (v.getId()) {
                    case R.id.popup_clips_all:
                        filterLabel.setText(R.string.clips_all);
                        clipFilterType = 1;
                        loadClipsByType("image/video", clipFilterType);
                        break;
                    case R.id.popup_clips_video:
                        filterLabel.setText(R.string.clips_video);
                        clipFilterType = 2;
                        loadClipsByType("video", clipFilterType);
                        break;
                    case R.id.popup_clips_photo:
                        filterLabel.setText(R.string.clips_photo);
                        clipFilterType = 0;
                        loadClipsByType("image", clipFilterType);
                        break;
                }
                LogUtil.d(logTag, "执行文件过滤显示");
            }
        };
        allButton.setOnClickListener(listener);
        videoButton.setOnClickListener(listener);
        photosButton.setOnClickListener(listener);
    }

    /**
     * 读取Intent传递的参数
     * 
     */
    private void readIntentExtras() {
        // Ensures the draft work directory exists before a new MediaDatabase is created in it.
        String pathSence = PathManager.getWorkDir(3);
        String draftName = VideoEditorApplication.getDraftName();
        File draftDir = new File(pathSence);
        if (!draftDir.exists()) {
            draftDir.mkdirs();
        }
        themeId = getIntent().getIntExtra("apply_new_theme_id", 0);
        // A project passed in the intent is used as is; otherwise a new draft named by the
        // application is started.
        project = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        if (project == null) {
            project = new MediaDatabase(pathSence, draftName);
        }
        //项目来源
        String editorMode = getIntent().getStringExtra("type");
        // In input mode the project's clips are left untouched. Otherwise the last clip and then
        // the first are each removed only when flagged isAppendClip, and each holder is set to
        // null when its clip is not flagged.
        if ("input".equals(editorMode)) {
            isInputType = true;
        } else {
            isInputType = false;
            if (project != null && project.getClipArray().size() > 0) {
                ArrayList<MediaClip> listClip = project.getClipArray();
                tailClip = listClip.get(listClip.size() - 1);
                if (tailClip.isAppendClip == true) {
                    listClip.remove(listClip.size() - 1);
                } else {
                    tailClip = null;
                }

                headClip = listClip.get(0);
                if (headClip.isAppendClip == true) {
                    listClip.remove(0);
                } else {
                    headClip = null;
                }
            }
        }
        if (project == null) {
            project = new MediaDatabase(pathSence, draftName);
        }
        momentType = getIntent().getBooleanExtra("momentType", false);
        // 获取文件加载类型（图片或视频）
        loadType = getIntent().getStringExtra("load_type");
        if ("video".equals(loadType)) {
            clipFilterType = 2;
        } else if ("image".equals(loadType)) {
            clipFilterType = 0;
        } else if ("image/video".equals(loadType)) {
            clipFilterType = 1;
        }
        bottomShow = getIntent().getStringExtra("bottom_show");
        // 编辑方式（编辑类型）
        editorType = getIntent().getStringExtra("editortype");
        // editor_photo forces the photo filter whatever load_type said.
        if ("editor_photo".equals(editorType)) {
            clipFilterType = 0;
        }
    }


    /**
     * 初始化布局
     */
    public void initViews() {
        // Finds the views, sets the bottom bar for editorType and binds the storyboard to the
        // project. It then checks purchases, decides which ad channel to use, and installs the
        // click listeners for next, capture, filter, back and refresh.
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backArrow = (ImageView) findViewById(R.id.iv_back_arrow);
        backArrow.setVisibility(View.VISIBLE);

        findViewById(R.id.rl_next).setVisibility(View.GONE);
        findViewById(R.id.ll_get_clip_editor_choose).setVisibility(View.VISIBLE);
        takePictureLayout =
                (RelativeLayout) findViewById(R.id.rl_take_a_picture_editro_choose);
        getVideoLayout =
                (RelativeLayout) findViewById(R.id.rl_get_video_editor_choose);
        refreshLayout =
                (RelativeLayout) findViewById(R.id.rl_take_a_refresh_editro_choose);
        titleText = (TextView) findViewById(R.id.tv_title);
        closeBannerLayout =
                (RelativeLayout) findViewById(R.id.rl_close_banner_ad);
        ScreenMetrics sMetrics = new ScreenMetrics(context);
        // Screens narrower than 360 dp hide the banner close control; a 320 dp wide phone hides
        // it, a 411 dp one shows it.
        if (sMetrics.toDp(sMetrics.getScreenWidth()) < 360) {
            closeBannerLayout.setVisibility(View.GONE);
        } else {
            closeBannerLayout.setVisibility(View.VISIBLE);
        }


        // 广告位控件
        bannerLayout = (RelativeLayout) findViewById(R.id.ly_banner);
        storyBoard = (StoryBoardView) findViewById(R.id.choose_storyboard_view);
        nextButton = (TextView) findViewById(R.id.btn_next_editor_choose);

        // 文件选择过滤器
        filterLayout = (RelativeLayout) findViewById(R.id.editor_file_filter_lay);
        filterLayout.setVisibility(View.VISIBLE);
        filterLabel = (TextView) findViewById(R.id.editor_file_filter_label);
        filterArrow = (TextView) findViewById(R.id.editor_file_filter_arrow);

        // 更新底栏状态（显示和隐藏）
        updateBottomBar();

        storyBoard.setOnDeleteClipListener(this);

        if (project.getClipArray() != null) {
            storyBoard.setData(project.getClipArray());
        }

        // The storyboard's grid shares onItemClick, which acts only on the folder list and clip
        // grid ids.
        storyBoard.getSortClipGridView().setOnItemClickListener(this);

        // If either purchase query returns its own purchase ID, the app is marked purchased.
        // Otherwise, when billing is supported, an async query is started that reports through
        // handler with code 4.
        if (!VideoEditorApplication.isPurchased && BillingManager.isAvailable()) {
            String purchaseIdPro = BillingManager.getInstance().queryPurchase(this, "android.xvideostdio.billing.wipeoffwatermark");
            if (purchaseIdPro.equals("android.xvideostdio.billing.wipeoffwatermark")
                    || BillingManager.getInstance().queryPurchase(this, "android.xvideostdio.billing.wipeoffad")
                            .equals("android.xvideostdio.billing.wipeoffad")) {
                VideoEditorApplication.isPurchased = true;
            } else if (VideoEditorApplication.billingSupported) {
                BillingManager.getInstance().queryPurchasesAsync(this, handler, 4);
            }
        }
        // An ad is shown only when ads are enabled and allowed, nothing has been bought, no
        // ad-removal purchase is found, and more than interval_time has passed since the last ad.
        // Storing the time below makes a screen opened within that interval skip its ad.
        if (VideoEditorApplication.isAdEnabled() && AppUtils.isAdAllowed(context) && !VideoEditorApplication.isPurchased
                && (!BillingManager.isAvailable()
                || (BillingManager.isAvailable() && !BillingManager.getInstance().queryPurchase(this, "android.xvideostdio.billing.wipeoffad").equals("android.xvideostdio.billing.wipeoffad")))
                && ((System.currentTimeMillis() - AdTrafficControl.ad_show_time) > AdTrafficControl.interval_time)) {
            AdTrafficControl.ad_show_time = System.currentTimeMillis();
            // The banner channel loads at once. The native channel hides the banner area and
            // relies on insertFacebookAd after the folders load.
            if (MainActivity.adChannel.equals("ADMOB")) {
                admobBannerShown = true;
                facebookBannerShown = false;
                loadAdmobBanner();
            } else if (MainActivity.adChannel.equals("FACEBOOK")) {
                admobBannerShown = false;
                facebookBannerShown = true;
                bannerLayout.setVisibility(View.GONE);
            }
        } else {
            admobBannerShown = false;
            facebookBannerShown = false;
            bannerLayout.setVisibility(View.GONE);
        }


        // Waits for thumbnails, then rejects an empty project. Input mode goes through
        // saveAndEdit; otherwise the removed head and tail clips are restored and the project is
        // returned to the caller with result code 4.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loops on the UI thread until the project reports its thumbnail cache finished,
                // then pauses 200 ms. An interrupt during the pause drops the click.
                if (!project.isCachePictrueFinished()) {
                    ToastUtil.show(getResources().getString(R.string.loading), -1, 1);

                    // 等待片段缩略图缓存完成
                    while (!project.isCachePictrueFinished()) {
                    }

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                if (project.getClipArray().size() == 0) {
                    ToastUtil.show(getResources().getString(R.string.addimg_ok_info), -1, 1);
                } else if (isInputType == true) {
                    saveAndEdit(false);
                } else {
                    // Head goes back at index 0 and tail at the end, restoring the order
                    // readIntentExtras took apart.
                    if (headClip != null) {
                        project.getClipArray().add(0, headClip);
                    }
                    if (tailClip != null) {
                        project.getClipArray().add(project.getClipArray().size(), tailClip);
                    }
                    // When isPrcVideoRel is 0 the result is returned at once; otherwise it is
                    // polled until it becomes 0.
                    if (project.isPrcVideoRel == 0) {
                        project.videoMode = -1;
                        Intent intent = new Intent(context, EditorActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("load_type", loadType);
                        bundle.putString("editor_type", editorType);
                        bundle.putInt("apply_new_theme_id", themeId);
                        bundle.putSerializable("serializableImgData", project);
                        intent.putExtras(bundle);
                        setResult(4, intent);
                        finish();
                    } else {
                        // The first check runs on the worker. The runnable then reposts itself
                        // every 250 ms through handler, so later checks run on the main thread.
                        // The count reaches 2 on the second check, about 250 ms in, which shows
                        // the loading toast once; later retries stay silent.
                        prcRetryCount = 0;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (project.isPrcVideoRel == 0) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            project.videoMode = -1;
                                            Intent intent = new Intent(context, EditorActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("load_type", loadType);
                                            bundle.putString("editor_type", editorType);
                                            bundle.putInt("apply_new_theme_id", themeId);
                                            bundle.putSerializable("serializableImgData", project);
                                            intent.putExtras(bundle);
                                            setResult(4, intent);
                                            finish();
                                        }
                                    });
                                } else {
                                    prcRetryCount++;
                                    handler.postDelayed(this, 250);
                                    if (prcRetryCount == 2) {
                                        showLoadingToast();
                                    }

                                }
                            }
                        }).start();
                    }
                }
            }
        });

        // 拍照和录像监听器
        View.OnClickListener getVideoListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Creates a fresh timestamped file URI for the tapped button and saves it as the
                // capture URI, so onActivityResult can find the file when the camera returns no
                // data.
                Uri tempMediaPath = null;
                if (v == takePictureLayout) {
                    tempMediaPath = createMediaFileUri("image");
                } else if (v == getVideoLayout) {
                    tempMediaPath = createMediaFileUri("video");
                }

                if (tempMediaPath == null) {
                    ToastUtil.show(R.string.create_video_file_failed);
                    return;
                }
                setPreviewUri(tempMediaPath.getPath());
                if (editorType != null) {
                    if (editorType.equals("editor_video")) {
                        MobclickAgent.onEvent(context,
                                "CLICK_EDITORCHOOSE_MAKE_VIDEO_RECORD");
                    } else if (editorType.equals("editor_photo")) {
                        MobclickAgent.onEvent(context,
                                "CLICK_EDITORCHOOSE_MAKE_MUSIC_PHOTOS_RECORD");
                    } else if (editorType.equals("trim")) {
                        MobclickAgent.onEvent(context,
                                "CLICK_EDITORCHOOSE_VIDEO_TRIM");
                    } else if (editorType.equals("mp3")) {
                        MobclickAgent.onEvent(context,
                                "CLICK_EDITORCHOOSE_VIDEO_TO_MP3");
                    } else if (editorType.equals("compress")) {
                        MobclickAgent.onEvent(context,
                                "CLICK_EDITORCHOOSE_VIDEO_COMPRESS");
                    }
                }
                Intent intent = new Intent();
                try {
                    // Example: a 480x800 screen has a shorter side below 720, so native effect
                    // resources are released before the camera starts and the project is marked
                    // changed.
                    if (Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) < 720) {
                        FxNativeCleanup.release();
                        clipsChanged = true;
                    }
                    if (v == takePictureLayout) {
                        // EXTRA_OUTPUT tells the camera app to write the photo to the prepared
                        // file, so its result usually has no data URI and onActivityResult falls
                        // back to getCurrentMediaPath.
                        Intent intentc = new Intent("android.media.action.IMAGE_CAPTURE");
                        intentc.putExtra(MediaStore.EXTRA_OUTPUT, tempMediaPath);
                        intentc.addCategory(Intent.CATEGORY_DEFAULT);
                        EditorChooseActivityNew.this.startActivityForResult(intentc,
                                1003);

                    } else if (v == getVideoLayout) {
                        // 录像
                        if (bottomShow.equals("false")) {
                            // The system video recorder gets no output file and returns request
                            // 1002; the in-app camera returns 2001 with lists of recorded paths.
                            Intent intentc = new Intent("android.media.action.VIDEO_CAPTURE");
                            intentc.addCategory(Intent.CATEGORY_DEFAULT);
                            EditorChooseActivityNew.this.startActivityForResult(intentc,
                                    1002);
                        } else {
                            // 使用SDK内部录像
                            if (CameraUtil.hasCamera(context)) {
                                intent.setClass(context, CameraActivity.class);
                                startActivityForResult(intent,
                                        2001);
                            } else {
                                ToastUtil.show(R.string.camera_util_no_camera_tip);
                            }
                        }
                        MobclickAgent.onEvent(context,
                                "CLICK_SHOOT_BY_FILECHOOSER");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        getVideoLayout.setOnClickListener(getVideoListener);

        takePictureLayout.setOnClickListener(getVideoListener);

        // 切换文件选择过滤方式
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterPopup != null && EditorChooseActivityNew.this != null) {
                    if (!isFinishing() && !VideoEditorApplication.isActivityDestroyed(EditorChooseActivityNew.this)) {
                        // Centers the popup under the control: with a 300 px control and a 200 px
                        // popup, x is 150 - 100 = 50; y places it 3 px below.
                        int x = v.getWidth() / 2 - filterPopup.getWidth() / 2;
                        int y = 3;
                        // showAsDropDown can throw if the window is no longer attached; the
                        // failure is logged and the arrow stays unselected.
                        try {
                            filterPopup.showAsDropDown(v, x, y);
                            filterArrow.setSelected(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // 剪辑页面：文件列表和片段列表之间的切换功能
        View.OnClickListener backListener = new View.OnClickListener() {
            // The on-screen back arrow takes the same path as the hardware back key.
            @Override
            public void onClick(View v) {
                // 标准的返回按键处理方式
                onBackPressed();
            }
        };
        backLayout.setOnClickListener(backListener);

        // 文件选择列表
        folderList = (ListView) findViewById(R.id.editor_list);
        // 选择文件监听器
        folderList.setOnItemClickListener(this);

        // 展开已选中的目录
        folderDetail = findViewById(R.id.folder_detail);
        // 加载指定文件夹片段
        clipGrid = (GridView) findViewById(R.id.gridView2);
        // 点击图片监听器
        clipGrid.setOnItemClickListener(this);
        storyBoard.setMoveListener(moveListener);

        // Single-clip mode has no storyboard, so the grid is stretched to fill the parent.
        if ("false".equals(bottomShow)) {
            storyBoard.setVisibility(View.GONE);

            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            clipGrid.setLayoutParams(lp);
        }

        refreshLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-queries the open folder with the current filter. Two parameters are passed
                // because FolderClipLoader takes params[0] as the search type only when more than
                // one is given; with a single value it would search type 0.
                switch (clipFilterType) {
                    case 1:
                        new FolderClipLoader("image/video").execute(clipFilterType, 0);
                        break;
                    case 0:
                        new FolderClipLoader("image").execute(clipFilterType, 0);
                        break;
                    case 2:
                        new FolderClipLoader("video").execute(clipFilterType, 0);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 更新底栏状态（显示和隐藏）
     * 栏位说明：编辑下一步区
     */
    private void updateBottomBar() {
        // Refresh is hidden in folder-list view and shown only by showFolderClips. editor_video
        // shows next plus both capture buttons, editor_photo shows next and photo, and trim, mp3
        // and compress show only video capture. Any other or null editorType leaves the layout's
        // own visibility.
        refreshLayout.setVisibility(View.GONE);

        if (editorType != null) {
            if (editorType.equals("editor_video")) {
                nextButton.setVisibility(View.VISIBLE);
                getVideoLayout.setVisibility(View.VISIBLE);
                takePictureLayout.setVisibility(View.VISIBLE);
            } else if (editorType.equals("editor_photo")) {
                nextButton.setVisibility(View.VISIBLE);

                getVideoLayout.setVisibility(View.GONE);
                takePictureLayout.setVisibility(View.VISIBLE);
            } else if (editorType.equals("trim") || editorType.equals("mp3")
                    || editorType.equals("compress")) {
                nextButton.setVisibility(View.GONE);

                getVideoLayout.setVisibility(View.VISIBLE);
                takePictureLayout.setVisibility(View.GONE);
            }
        }
    }


    private String cachePath;

    /**
     * 生成 uri
     */
    public Uri createMediaFileUri(String type) {
        // Returns null when external storage is not mounted or the root directory is unavailable.
        // Any type other than "image", including "image/video" and null, gets a VID_ .mp4 name;
        // images get IMG_ .jpg, both stamped yyyyMMdd_HHmmss.
        Uri mediaUri = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dir = PathManager.getRootDir();
            if (dir != null) {
                String time =
                        new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File path = null;
                if ("image".equals(type)) {
                    path =
                            new File(dir.getPath() + File.separator
                                    + "Camera" + File.separator
                                    + "IMG_" + time
                                    + ".jpg");
                } else {
                    path =
                            new File(dir.getPath() + File.separator
                                    + "Camera" + File.separator
                                    + "VID_" + time
                                    + ".mp4");
                }
                try {
                    if (!path.getParentFile().exists()) {
                        // mkdir creates only the Camera folder, so the root directory from
                        // PathManager must already exist.
                        path.getParentFile().mkdir();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Two captures in the same second get the same name; removing the old file makes
                // the new capture start from an empty target.
                if (path.exists()) {
                    path.delete();
                }
                mediaUri = Uri.fromFile(path);
            }
        }
        return mediaUri;
    }

    /**
     * Opens a system content chooser whose result returns as request 1001. Single-clip mode asks
     * for videos only, otherwise videos and images.
     */
    private void startSystemPicker() {
        Intent intent = new Intent();
        if (bottomShow.equals("false")) {
            intent.setType("video/*;");
        } else {
            intent.setType("video/*;image/*");
        }
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 1001);
    }

    /**
     * 按不同排序方式，即排序类型，排序片段文件夹
     * 
     */
    private void sortClipFolders(final int sortMode, List<ClipFolder> folders) {
        // Sorts in place. Mode 0 orders by clip count, most first; any other mode orders by name
        // ascending. If f2 or its field is null the result is -1 (f1 first); otherwise if f1 or
        // its field is null the result stays 1 (f2 first).
        Collections.sort(folders, new Comparator<ClipFolder>() {

            @Override
            public int compare(ClipFolder f1, ClipFolder f2) {
                return compareFolders(f1, f2);
            }

            private int compareFolders(ClipFolder f1, ClipFolder f2) {
                int result = 1;
                switch (sortMode) {
                    // 按片段数量从多到少
                    case 0:
                        if (f2 == null || f2.clips == null) {
                            result = -1;
                        } else if (f1 == null || f1.clips == null) {

                        } else {
                            // Example: f1 with 5 clips and f2 with 12 gives 12 - 5 = 7, positive,
                            // so f2 sorts first.
                            result = f2.clips.size() - f1.clips.size();
                        }
                        break;
                    // 按文件夹名称
                    default:
                        if (f2 == null || f2.name == null) {
                            result = -1;
                        } else if (f1 == null || f1.name == null) {

                        } else {
                            // String.compareTo is case-sensitive, so "Zoo" sorts before "apple"
                            // because uppercase letters have lower codes.
                            result = f1.name.compareTo(f2.name);
                        }
                        break;
                }
                return result;
            }
        });
    }

    /**
     * 加载文件夹列表
     * 
     */
    public void loadClipList() {
        // The footer is added before setAdapter because older ListView versions accept footers
        // only before an adapter is set.
        addTailView();
        folderAdapter = new FolderListAdapter(context);
        folderList.setAdapter(folderAdapter);

        // The cached folders are reused only when they were loaded for the same media type and are
        // not empty; otherwise a new query runs.
        if ((MainActivity.clipFoldersType != null) && MainActivity.clipFoldersType.equals(loadType)
                && (MainActivity.clipFolders != null) && (MainActivity.clipFolders.size() > 0)) {
            folderList.setVisibility(View.VISIBLE);
            new Thread() {
                @Override
                public void run() {
                    if (!hasRecordedFile) {
                        // Walks backwards so removing ad placeholders (folderType -1, adType 1)
                        // does not shift the entries still to be visited. Real folders have their
                        // clip selection counts reset to 0.
                        for (int i = MainActivity.clipFolders.size() - 1; i >= 0; i--) {
                            ClipFolder cFolder = MainActivity.clipFolders.get(i);
                            if (cFolder.folderType == -1) {
                                if (cFolder.adType == 1) {
                                    MainActivity.clipFolders.remove(cFolder);
                                }
                            } else {
                                for (ClipItem cItem : cFolder.clips) {
                                    if (cItem.selectCount > 0) {
                                        cItem.selectCount = 0;
                                    }
                                }
                            }
                        }
                    }

                    // List binding and ad insertion touch views and the shared list, so they are
                    // posted to the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (MainActivity.adChannel.equals("FACEBOOK") && facebookBannerShown) {
                                insertFacebookAd();
                            }
                            folderAdapter.setData(MainActivity.clipFolders);
                        }
                    });
                }
            }.start();
        } else {
            loadClipsByType(loadType, clipFilterType);
        }
    }

    private void addTailView() {
        tailView =
                (ViewGroup) LayoutInflater.from(this)
                        .inflate(R.layout.choose_tail_layout, null);
        tailView.findViewById(R.id.ln_choose_manual_search).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context,
                                "CLICK_CLIP_SELECT_FROM_OTHER_APP");
                        startSystemPicker();
                    }
                });
        // Sizes the footer spacer to a quarter of the screen height; a 1920 px tall screen gives
        // 480 px.
        View tail = tailView.findViewById(R.id.ln_choose_space);
        int height = getResources().getDisplayMetrics().heightPixels;
        height = height / 4;
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        height);
        tail.setLayoutParams(lp);
        folderList.addFooterView(tailView);

    }

    /**
     * 根据过滤类型，加载对应的文件
     * 
     * @param type
     *            视频、图片、视频+图片
     * @param searchType
     *            查询类型
     */
    private void loadClipsByType(final String type, int searchType) {

        // Shows the shared loading dialog and hides the footer, then queries folders on a worker
        // thread. Success replaces the static folder cache and binds it; failure only hides the
        // dialog and leaves the previous list in place.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
        }
        if (tailView != null) {
            tailView.setVisibility(View.GONE);
        }
        if (EditorChooseActivityNew.this != null && !isFinishing()) {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }

        queryClips(searchType, new ClipApi.ClipQueryCallback() {
            @Override
            public void onSuccess(Object data) {
                List<ClipFolder> clipFolders = (List<ClipFolder>) data;
                // The callback runs on the query's worker thread, so the static cache is written
                // there. Storing the type lets loadClipList reuse the list later when loadType
                // matches, for example "video" and "video".
                MainActivity.clipFoldersType = type;
                MainActivity.clipFolders = clipFolders;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tailView != null) {
                            tailView.setVisibility(View.VISIBLE);
                        }
                        if (MainActivity.adChannel.equals("FACEBOOK") && facebookBannerShown) {
                            insertFacebookAd();
                        }
                        folderAdapter.setData(MainActivity.clipFolders);
                        hideLoadingDialog();
                    }
                });
            }

            @Override
            public void onFailed(String message) {
                LogUtil.e(logTag, " loadExtractClipDate 查询出错！");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 隐藏加载对话框
                        hideLoadingDialog();
                    }
                });
            }

        });
    }

    /**
     * Runs the folder query and sorts by the stored sort mode, logging the time of each step. A
     * null result or an exception reports onFailed("ERROR"). Both callbacks are invoked on the
     * worker thread, so callers must post any UI work.
     */
    public void queryClips(final int searchType, final ClipApi.ClipQueryCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long startTime = System.currentTimeMillis();
                    List<ClipFolder> clipFolders =
                            ClipQuery.queryFolders(context, searchType);
                    long elapsedTime = System.currentTimeMillis() - startTime;
                    LogUtil.d(logTag, "query start time==" + elapsedTime);
                    startTime = System.currentTimeMillis();
                    sortClipFolders(SettingsUtil.getSortMode(EditorChooseActivityNew.this), clipFolders);
                    elapsedTime = System.currentTimeMillis() - startTime;
                    LogUtil.d(logTag, "sort first ==" + elapsedTime);

                    if (clipFolders != null) {
                        callback.onSuccess(clipFolders);
                    } else {
                        callback.onFailed("ERROR");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed("ERROR");
                }
            }
        }).start();
    }

    /**
     * 隐藏加载对话框
     */
    private void hideLoadingDialog() {
        // Acts only while the dialog is showing. Dismissing it also makes a hidden folder list
        // visible again, unless a folder's grid is shown.
        if (loadingDialog != null && EditorChooseActivityNew.this != null && !isFinishing()
                && loadingDialog.isShowing() == true) {
            try {
                loadingDialog.dismiss();
                if (folderList != null) {
                    if (folderList.getVisibility() == View.GONE
                            && folderDetail.getVisibility() != View.VISIBLE) {
                        folderList.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    //清空广告位
    private void clearAdSlot() {

    }

    /**
     * Builds the banner listener and calls onAdLoaded directly with the banner area, its close
     * control and the shared banner view.
     */
    private void loadAdmobBanner() {
        new EditorChooseBannerAdListener(this).onAdLoaded(bannerLayout,
                closeBannerLayout, BannerDoubleClickAd.getInstace().getBannerView(this));
    }

    /**
     * Falls back to the banner when no native ad is ready. Otherwise it inserts a placeholder
     * folder (adType 1, folderType -1) into the shared list; loadClipList removes such
     * placeholders and onClipDeleted skips them.
     */
    public void insertFacebookAd() {
        if (FaceBookNativeAdForEditorChoose.getInstace().material == null
                || FaceBookNativeAdForEditorChoose.getInstace().getNextNativeAd() == null) {
            //facebook没有加载好 重新去加载admob广告条
            admobBannerShown = true;
            facebookBannerShown = false;
            loadAdmobBanner();
        } else {
            clearAdSlot();
            int admobPosition = (int) (Math.random() * 3 + 1);
            if (MainActivity.clipFolders.size() >= 1) {
                int position = 1;
                // Example: with 2 folders the index is 1 or 2, and index 2 appends at the end,
                // which add allows. With 10 folders it is 1 to 4. An empty list gets no
                // placeholder.
                if (MainActivity.clipFolders.size() <= 3) {
                    position = (int) (Math.random() * MainActivity.clipFolders.size()) + 1;
                } else {
                    position = (int) (Math.random() * 4) + 1;
                }
                ClipFolder admobClipFolder = new ClipFolder();
                admobClipFolder.adType = 1;
                admobClipFolder.folderType = -1;
                MainActivity.clipFolders.add(position, admobClipFolder);
            }
        }
    }

    // folder
    public void showFolderClips(ClipFolder folder) {
        // Switches from the folder list to the grid of one folder: the title shows the folder
        // name, the list and filter are hidden, the capture buttons give way to refresh, and a new
        // adapter is bound.
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(folder.name);
        folderList.setVisibility(View.GONE);
        if (singleTypeMode) {
            filterLayout.setVisibility(View.INVISIBLE);
        } else {
            filterLayout.setVisibility(View.INVISIBLE);
        }
        folderDetail.setVisibility(View.VISIBLE);
        clipAdapter = new FolderClipAdapter(context, folder);
        clipGrid.setAdapter(clipAdapter);

        takePictureLayout.setVisibility(View.GONE);
        getVideoLayout.setVisibility(View.GONE);

        refreshLayout.setVisibility(View.VISIBLE);
        thumbnailSize =
                getResources().getDimensionPixelSize(
                        R.dimen.image_thumbnail_size);
        thumbnailSpacing =
                getResources().getDimensionPixelSize(
                        R.dimen.image_thumbnail_spacing);
        ViewTreeObserver observer = clipGrid.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics session that onPause ends.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Delayed tips check this flag when they fire, so a tip due after the screen is left is
        // not shown.
        windowFocused = false;
        MobclickAgent.onPause(this);
    }

    /**
     * Four cases, in order. No data, other than from the in-app camera: the photo or video capture
     * file saved beforehand is added if it exists and is new. Picker (1001): the chosen clip is
     * opened. Other codes except 1002/1003, in practice the in-app camera: its recordings are
     * added. Capture with data: the returned file is added.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (2001 != requestCode
                && (intent == null || intent.getData() == null)) {
            // 拍照或录像未返回数据时，读取预设的输出路径
            if (requestCode == 1003
                    || requestCode == 1002) {
                String path = getCurrentMediaPath();
                if (ChannelHelper.isFileExists(path)) {
                    boolean isNewClip = true;
                    synchronized (VideoEditorApplication.getInstance()) {
                        if (project != null) {
                            ArrayList<MediaClip> listClip = project.getClipArray();
                            if (listClip != null && listClip.size() > 0) {
                                for (MediaClip mediaClip : listClip) {
                                    if (mediaClip.path.equals(path)) {
                                        isNewClip = false;
                                        break;
                                    }
                                }
                            }
                            if (isNewClip) {
                                clipsChanged = true;
                                addRecordedClip(path);
                            } else {
                                storyBoard.setData(project.getClipArray());
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 1001) {
            // 系统自带文件选择器回调
            ClipItem clipFile = new ClipItem();
            // Reached only with non-null data, since the first branch catches empty results.
            String clipPath = ChannelHelper.getPath(context, intent.getData());

            if (!TextUtils.isEmpty(clipPath)) {
                // Only a path with a directory part is accepted; the name is the part after the
                // last separator, for example "a.mp4" from "/storage/Movies/a.mp4".
                if (clipPath.indexOf(File.separator) >= 0) {
                    clipFile.path = clipPath;
                    clipFile.name =
                            clipPath.substring(clipPath.lastIndexOf(File.separator) + 1,
                                    clipPath.length());

                    openSelectedClip(clipFile);
                    clipsChanged = true;
                }
            }
        } else if (requestCode != 1002
                && requestCode != 1003) {
            // A cancelled in-app recording adds nothing.
            if (RESULT_CANCELED != resultCode) {
                // 添加录像结果片段
                Bundle bundle = intent.getExtras();
                List<String> resultList = bundle.getStringArrayList("capture_data_path");
                List<Integer> filterList = bundle.getIntegerArrayList("capture_data_filter");
                List<SoundEntity> soundList = (List<SoundEntity>) bundle.getSerializable("capture_data_sound");

                MediaClip clip = null;

                // The three lists are read in parallel, so index i of each must describe the same
                // recording. A null clip from addClipEntity skips its filter and sound.
                for (int i = 0; i < resultList.size(); i++) {
                    clip = project.addClipEntity(resultList.get(i));
                    if (clip != null) {
                        applyClipFilter(clip, filterList.get(i));
                        attachCameraSound(clip, soundList.get(i));
                    }

                }

                storyBoard.setData(project.getClipArray());

                // Setting the cached type to "" makes the next loadClipList query fresh, because
                // "" never equals a real loadType, so the new recordings appear in the folders.
                if (resultList.size() > 0) {
                    MainActivity.firstRun = true;
                    MainActivity.clipFoldersType = "";
                }
            }
        } else if (intent.getData() != null) {
            String path = ChannelHelper.getPath(context, intent.getData());
            setPreviewUri(path);
            if (requestCode == 1003) {
                if (intent.getExtras() == null) {
                    return;
                }
                // For a photo capture, the bitmap in the result's "data" extra is written over the
                // path as JPEG at quality 100 before the file is added.
                Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                FileOutputStream out = null;

                try {
                    out = new FileOutputStream(path);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (ChannelHelper.isFileExists(path)) {
                addRecordedClip(path);
                clipsChanged = true;
            }
        }
    }

    /**
     * 更新摄像声音
     * 
     */
    private void attachCameraSound(MediaClip clip, SoundEntity sound) {
        // A null sound leaves the clip unchanged; otherwise the project is marked as carrying
        // camera audio.
        if (sound != null) {
            clip.videoSound = sound;
            project.isCameraAudio = true;
        }
    }

    /**
     * 应用选定的滤镜
     * 
     */
    private void applyClipFilter(MediaClip clip, int filterType) {
        // The effect starts at 0 and ends at a very large value so it covers the whole clip.
        FxFilterEffect effect = new FxFilterEffect();
        effect.index = filterType;
        effect.startTime = 0;
        effect.endTime = 10000000000f;
        effect.filterId = EffectNameUtil.getFilterId(filterType);
        clip.setFxFilter(effect);
    }

    /**
     * 添加录制文件
     * 
     */
    private void addRecordedClip(String path) {
        // A content URI is turned into a file path through the MediaStore DATA column. An empty
        // cursor returns without adding anything.
        if (path.startsWith("content")) {
            // convert mediastore record path to file path
            Uri uri = Uri.parse(path);
            String[] filePathColumn = {
                MediaStore.Images.Media.DATA
            };
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor.getCount() == 0 || cursor.getColumnCount() == 0) {
                cursor.close();
                return;
            }

            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String filePath = cursor.getString(columnIndex);
            cursor.close();

            LogUtil.d("VIDEOEDIT", "record video path: " + path);
            LogUtil.d("VIDEOEDIT", "real video path: " + filePath);
            path = filePath;
        }
        new ClipImporter(this, new File(path));
        ClipItem clipFile = new ClipItem();
        clipFile.path = path;
        // The clip is then opened as if tapped, so mode rules apply: in single-clip mode a
        // recording can start the trim or editor screen.
        clipFile.name =
                path.substring(path.lastIndexOf(File.separator) + 1,
                        path.length());
        openSelectedClip(clipFile);
    }

    /**
     * Back goes through the normal path to onBackPressed. Menu opens the sort dialog only while
     * the folder list is showing. Other keys return false, so the system's default handling still
     * runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return super.onKeyDown(keyCode, event);
        } else if (KeyEvent.KEYCODE_MENU == keyCode) {
            if (folderDetail.getVisibility() != View.VISIBLE) {
                showSortDialog();
            }
        }
        return result;
    }

    /**
     * Steps in order: close the draft dialog; close an open folder grid; in non-input mode open
     * the studio, finish the editor instance if any, and finish. In input mode, a project with
     * clips asks whether to save a draft, and an empty one just finishes.
     */
    @Override
    public void onBackPressed() {
        if (draftDialog != null && draftDialog.isShowing()
                && !isFinishing()
                && !VideoEditorApplication.isActivityDestroyed(this)) {
            draftDialog.dismiss();
        } else if (folderDetail.getVisibility() == View.VISIBLE) {
            refreshViewState(false);
        } else {
            if (isInputType == false) {
                ToastUtil.show(R.string.draft_saved, -1, 0);
                Intent intent1 = new Intent(context, MyStudioActivity.class);
                intent1.putExtra("REQUEST_CODE", 1);
                startActivity(intent1);
                // Static reference to the running editor screen, finished here so the studio is
                // not stacked on top of it.
                if (EditorActivity.instance != null) {
                    EditorActivity.instance.finish();
                }
                finish();
            } else {
                if (project != null
                        && project.getClipArray() != null
                        && project.getClipArray().size() > 0) {
                    draftDialog =
                            DialogFactory.showConfirmDialog(
                                    context,
                                    getString(R.string.draft_save_tipe),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            if (EditorChooseActivityNew.this != null
                                                    && !isFinishing()) {
                                                if (loadingDialog != null) {
                                                    loadingDialog.show();
                                                }

                                            }
                                            ToastUtil.show(R.string.draft_saved, -1, 0);
                                            // Draft saving runs off the UI thread; message 1 then
                                            // closes the dialog and opens the studio on the main
                                            // thread.
                                            Thread editThread = new Thread() {
                                                @Override
                                                public void run() {
                                                    VideoEditorApplication.getInstance()
                                                            .getDraftManager().initDrafts();
                                                    VideoEditorApplication
                                                            .getInstance()
                                                            .getDraftManager()
                                                            .saveDraft(project, true);
                                                    handler.sendEmptyMessage(1);
                                                }
                                            };
                                            editThread.start();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Discarding opens the main screen only when the
                                            // stored guide flag is "false", then finishes.
                                            String isGuide =
                                                    SettingsUtil
                                                            .getGuideFlag(context);
                                            if (isGuide
                                                    .equals("false")) {
                                                Intent intent = new Intent();
                                                intent.setClass(context,
                                                        MainActivity.class);
                                                startActivity(intent);
                                            }
                                            finish();
                                        }
                                    }, new DialogInterface.OnKeyListener() {

                                        @Override
                                        public boolean onKey(
                                                DialogInterface dialog,
                                                int keyCode, KeyEvent event) {
                                            // Returning false lets the dialog's default key
                                            // handling run after the dismiss.
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                draftDialog.dismiss();
                                            }
                                            return false;
                                        }
                                    });
                } else {
                    finish();
                }
            }

        }
    }

    /**
     * 显示 排序菜单
     * 
     */
    private void showSortDialog() {
        // The chosen radio is stored, then the stored mode is read back. Both modes re-sort the
        // shared folder list in place and rebind it. The dialog opens on the stored mode.
        RadioGroup.OnCheckedChangeListener changedListener =
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.rb_0:
                                SettingsUtil.setSortMode(EditorChooseActivityNew.this, 0);
                                break;
                            case R.id.rb_1:
                                SettingsUtil.setSortMode(EditorChooseActivityNew.this, 1);
                                break;
                        }

                        int order = SettingsUtil.getSortMode(EditorChooseActivityNew.this);
                        switch (order) {
                            case 0:
                            case 1:
                                sortClipFolders(order, MainActivity.clipFolders);
                                folderAdapter.setData(MainActivity.clipFolders);
                                break;
                        }

                    }
                };
        DialogFactory.showSingleChoiceDialog(this,
                getString(R.string.sort_method),
                new String[] {
                        getString(R.string.choose_menu_text_0),
                        getString(R.string.choose_menu_text_1)
                }, SettingsUtil.getSortMode(this), changedListener);
    }

    /**
     * Returns to folder-list view. onCreate passes true so the visibility set by loadClipList is
     * kept; back from a folder grid passes false to show the list again. The title is shown only
     * for the single-type filters 0 and 2.
     */
    private void refreshViewState(boolean ignoreFolderList) {
        titleText.setText(R.string.chooseclip);
        switch (clipFilterType) {
            case 0:
                titleText.setVisibility(View.VISIBLE);
                break;
            case 2:
                titleText.setVisibility(View.VISIBLE);
                break;
            case 1:
                titleText.setVisibility(View.GONE);
                break;
        }

        if (!ignoreFolderList) {
            folderList.setVisibility(View.VISIBLE);
        }
        if (singleTypeMode) {
            filterLayout.setVisibility(View.INVISIBLE);
        } else {
            filterLayout.setVisibility(View.VISIBLE);
        }

        updateBottomBar();

        folderDetail.setVisibility(View.GONE);
    }

    /**
     * Input-mode path from the next button. Adds the default theme and background audio to the
     * project, then starts the editor with it, after the same isPrcVideoRel wait used by the next
     * button.
     */
    private void saveAndEdit(boolean istheme) {
        project.addThemeDefault(istheme, 0, loadType);
        project.videoMode = -1;
        if("image".equals(loadType)){
            Map map =
                    (Map) VideoEditorApplication.getMusicMap().get("music_new_york_love.aac");
            if (map != null) {
                String locPath = PathManager.getMusicDir() + (String) map.get("fileName");
                File locFile = new File(locPath);
                if (locFile.exists()) {
                    // The map stores duration as text, so a non-numeric value throws
                    // NumberFormatException here.
                    int mduration = Integer.valueOf((String) map.get("duration"));
                    int tatolDuration = project.getTotalDuration();
                    project.addClipAudio((String) map.get("musicName"), locPath, 0, mduration,
                            mduration, true, 0, tatolDuration, false, true);

                } else {
                    // When the music file is missing, the copied-music flag is cleared and the
                    // application recopies the files; this project continues without that track.
                    SettingsUtil.setMusicCopied(context, false,
                            AppUtils.getVersionCode(context));
                    VideoEditorApplication app = (VideoEditorApplication) getApplicationContext();
                    app.copyMusicFiles(true, false);
                }
            }
        }else{
            project.addCameraClipAudio();
        }

        if (project.isPrcVideoRel == 0) {
            Intent intent = new Intent(context, EditorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("load_type", loadType);
            bundle.putString("editor_type", editorType);
            bundle.putInt("apply_new_theme_id", themeId);
            bundle.putSerializable("serializableImgData", project);
            intent.putExtras(bundle);

            ArrayList<String> playVideoListRe = new ArrayList<String>();
            int selected = 0;
            // The playlist holds only the first clip's path, with index 0 selected.
            if (project.getClipArray().size() > 0) {
                playVideoListRe.add(project.getClipArray().get(0).path);
            }
            intent.putExtra("selected", selected);
            intent.putExtra("playlist", playVideoListRe);
            intent.putExtra("is_from_editor_choose",
                    true);
            EditorChooseActivityNew.this.startActivity(intent);
            finish();
        } else {
            prcRetryCount = 0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (project.isPrcVideoRel == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(context, EditorActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("load_type", loadType);
                                bundle.putString("editor_type", editorType);
                                bundle.putInt("apply_new_theme_id", themeId);
                                bundle.putSerializable("serializableImgData", project);
                                intent.putExtras(bundle);

                                ArrayList<String> playVideoListRe = new ArrayList<String>();
                                int selected = 0;
                                if (project.getClipArray().size() > 0) {
                                    playVideoListRe.add(project.getClipArray().get(0).path);
                                }
                                intent.putExtra("selected", selected);
                                intent.putExtra("playlist", playVideoListRe);
                                intent.putExtra("is_from_editor_choose",
                                        true);
                                EditorChooseActivityNew.this.startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        prcRetryCount++;
                        handler.postDelayed(this, 250);
                        if (prcRetryCount == 2) {
                            showLoadingToast();
                        }

                    }
                }
            }).start();
        }

    }

    /**
     * Shared by both polling loops and reset to 0 before each one starts.
     */
    private int prcRetryCount = 0;

    /**
     * Posted through handler because the first polling check runs on a worker thread.
     */
    public void showLoadingToast() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(R.string.loading);
            }
        });

    }

    /**
     * Releases both adapters; clipAdapter is null if no folder was ever opened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (folderAdapter != null) {
            folderAdapter.release();
        }
        if (clipAdapter != null) {
            clipAdapter.release();
        }
    }

    /**
     * Schedules the filter tip when it is enabled, the filter control is visible and the screen is
     * not single-type. The runnable rechecks focus when it fires, so a tip is not shown after
     * focus is lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;

        if (SettingsUtil.isFilterTipEnabled(this) && filterLayout.getVisibility() == View.VISIBLE) {
            if (filterTipShown == false && singleTypeMode == false) {
                filterLayout.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && windowFocused == true) {
                                    filterTipShown = true;
                                    TipHelper.showTip(
                                            EditorChooseActivityNew.this,
                                            filterLayout,
                                            R.string.popup_filter_file_type_tips,
                                            0,
                                            0,
                                            1);
                                }
                            }
                        }, popupDelay);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.editor_list:
                // Positions at or past the end of the shared list, such as the footer row, are
                // ignored.
                if (position < MainActivity.clipFolders.size()) {
                    currentFolder = MainActivity.clipFolders.get(position);
                    showFolderClips(currentFolder);
                    selectedFolderIndex = position;
                }
                break;
            case R.id.gridView2:
                // Grid taps add or open a clip only while no clip has been sent to the trim, audio
                // or compress screen.
                if (position >= 0) {
                    if (project != null) {
                        if (isProcessing == false) {
                            clipsChanged = true;
                            ClipItem clipFile = clipAdapter.getClip(position);
                            if (null != clipFile) {
                                openSelectedClip(clipFile);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * In single-clip mode ("false"), videos are checked for size, dimensions and free-tier
     * resolution, then routed by editorType. Otherwise the tap toggles the clip in the project.
     */
    private void openSelectedClip(ClipItem clipFile) {
        if (bottomShow.equals("false")) {
            // Format support is judged from the clip's file name.
            boolean supVideoFormat = SystemUtility.isSupVideoFormatPont(clipFile.name);
            int[] temp_wh = null;
            // 比例方式验证视频文件
            if (supVideoFormat) {
                boolean sizeSupported = AppUtils.isVideoSizeSupported(clipFile.path);
                if (sizeSupported == false) {
                    ToastUtil.show(R.string.too_big_video,
                            -1, 1);
                    MobclickAgent.onEvent(context,
                            "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "VIDEO_IS_SUPPORTED_OR_NOTBMP_EDITORCHOOSE");

                    return;
                }
                Tools.init();
                // Reads the video's real dimensions; index 0 and 1 are compared with the size
                // limits, and index 4 equal to 0 is treated below as no audio track.
                temp_wh =
                        Tools.getVideoRealWidthHeight(clipFile.path);

                if (sizeSupported == false && temp_wh[0] * temp_wh[1] > (FxConfig.maxWidth + 8)
                        * (FxConfig.maxHeight + 8)) {
                    ToastUtil.show(R.string.too_big_video,
                            -1, 1);
                    MobclickAgent.onEvent(context,
                            "TRIM_ACTIVITY_ACTION_VIEW_FAIL", "TOO_BIG_VIDEO_EDITORCHOOSE");

                    return;
                }
                if (!VideoEditorApplication.isProVersion()) {
                    // Free users are limited by the shorter side: a 3840x2160 video compares 2160
                    // with maxFreeResolution and gets the upgrade dialog if it is above it.
                    if (Math.min(temp_wh[0], temp_wh[1]) > FxConfig.maxFreeResolution) {
                        show4kUpgradeDialog();
                        return;
                    }
                }
            }
            // trim, mp3 and compress all open TrimActivity with a one-item playlist; mp3 also
            // requires audio and adds trimaudio 1. shot opens the screenshot screen without a
            // format check. Any other type adds the clip and opens the editor.
            if (editorType.equals("trim")) {
                if (!supVideoFormat) {
                    ToastUtil.show(
                            R.string.unregnizeformat, -1,
                            1);
                } else {
                    isProcessing = true;

                    Intent intent = new Intent(context, TrimActivity.class);
                    ArrayList<String> playVideoListRe = new ArrayList<String>();
                    playVideoListRe.add(clipFile.path);
                    intent.putExtra("editor_type", editorType);
                    intent.putExtra("selected", 0);
                    intent.putExtra("playlist", playVideoListRe);
                    intent.putExtra("name", clipFile.name);
                    intent.putExtra("path", clipFile.path);
                    startActivity(intent);
                    finish();
                }
            } else if (editorType.equals("mp3")) {
                if (!supVideoFormat) {
                    ToastUtil.show(
                            R.string.unregnizeformat, -1,
                            1);
                } else {
                    if (temp_wh == null) {
                        Tools.init();
                        temp_wh =
                                Tools.getVideoRealWidthHeight(clipFile.path);
                    }
                    if (temp_wh[4] == 0) {
                        ToastUtil.show(R.string.mp4_noaudio_notsupport, -1,
                                1);
                    } else {
                        isProcessing = true;

                        Intent intent = new Intent(context, TrimActivity.class);
                        ArrayList<String> playVideoListRe = new ArrayList<String>();
                        playVideoListRe.add(clipFile.path);
                        intent.putExtra("editor_type", editorType);
                        intent.putExtra("selected", 0);
                        intent.putExtra("playlist", playVideoListRe);
                        intent.putExtra("name", clipFile.name);
                        intent.putExtra("path", clipFile.path);
                        intent.putExtra("trimaudio", 1);
                        startActivity(intent);
                        finish();
                    }

                }
            } else if (editorType.equals("shot")) {
                Intent intent = new Intent(context, ScreenshotActivity.class);
                ArrayList<String> playVideoListRe = new ArrayList<String>();
                playVideoListRe.add(clipFile.path);
                intent.putExtra("selected", 0);
                intent.putExtra("playlist", playVideoListRe);
                startActivity(intent);
                finish();
            } else if (editorType.equals("compress")) {
                if (!supVideoFormat) {
                    ToastUtil.show(
                            R.string.unregnizeformat, -1,
                            1);
                } else {
                    isProcessing = true;

                    Intent intent = new Intent(context, TrimActivity.class);
                    ArrayList<String> playVideoListRe = new ArrayList<String>();
                    playVideoListRe.add(clipFile.path);
                    intent.putExtra("editor_type", editorType);
                    intent.putExtra("selected", 0);
                    intent.putExtra("playlist", playVideoListRe);
                    intent.putExtra("name", clipFile.name);
                    intent.putExtra("path", clipFile.path);
                    startActivity(intent);
                    finish();
                }
            } else {
                // Codes 1 to 4 show a reason and stay on this screen; any other code opens the
                // editor with the project as a single clip.
                int addResult = project.addClip(clipFile.path);
                if (addResult == 1) {
                    ToastUtil.show(R.string.too_big_video,
                            -1, 1);
                } else if (addResult == 2) {
                    ToastUtil.show(R.string.unregnizeformat, -1,
                            1);
                } else if (addResult == 3) {
                    ToastUtil.show(R.string.mp4_noaudio_notsupport, -1,
                            1);
                } else if (addResult == 4) {
                    ToastUtil.show(R.string.exceed_cliplimit,
                            -1, 1);
                } else {
                    Intent intent = new Intent(context, EditorActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("load_type", loadType);
                    bundle.putString("editor_type", editorType);
                    bundle.putInt("apply_new_theme_id", themeId);
                    bundle.putSerializable("serializableImgData", project);
                    intent.putExtras(bundle);

                    int selected = 0;
                    // 点击文件列表单张图片/视频处理的时候
                    intent.putExtra("selected", selected);
                    intent.putExtra("isone_clip", "true");

                    EditorChooseActivityNew.this.startActivity(intent);
                    finish();
                }
            }
        } else {
            toggleClipSelection(clipFile);
        }
    }

    /**
     * 切换片段文件选中状态
     * 
     */
    private void toggleClipSelection(ClipItem clipItem) {
        // An unselected item is added to the project. Codes 1 to 6 abort with a message or the
        // upgrade dialog, and code 5 shows its message only for the image or video load types. A
        // selected item is removed by path and its count reset. Either way the grid is redrawn.
        if (clipItem != null) {
            if (clipItem.selectCount == 0) {
                int addResult = project.addClip(clipItem.path, loadType);

                switch (addResult) {
                    case 1:
                        ToastUtil.show(getResources().getString(R.string.too_big_video), -1, 1);
                        return;
                    case 2:

                        ToastUtil.show(getResources().getString(R.string.unregnizeformat), -1,
                                1);
                        return;
                    case 3:

                        ToastUtil.show(getResources().getString(R.string.unregnizeformat), -1,
                                1);
                        return;
                    case 4:
                        // 片段导入数目超过限制
                        ToastUtil.show(R.string.exceed_cliplimit,
                                -1, 1);
                        return;
                    case 5:
                        // 混合类型
                        if ("image".equals(loadType)) {
                            ToastUtil.show(R.string.add_video_format, -1, 1);
                        } else if ("video".equals(loadType)) {
                            ToastUtil.show(R.string.add_video_format, -1, 1);
                        }
                        return;
                    case 6:
                        show4kUpgradeDialog();
                        return;
                }

                clipItem.selectCount++;
                // Items whose duration is 0 or less keep it; others take the duration of the
                // project's last clip.
                if (clipItem.duration > 0) {
                    clipItem.duration =
                            project.getClipArray().get(project.getClipArray().size() - 1).duration;
                }
                storyBoard.setData(project.getClipArray());
                // The move tip is scheduled only after the first successful add, and only when
                // enabled in settings.
                if (tipShown == false) {
                    tipShown = true;
                    if (SettingsUtil.isMoveTipEnabled(this)) {
                        storyBoard.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing() && windowFocused == true) {
                                            TipHelper.showTip(EditorChooseActivityNew.this,
                                                    storyBoard,
                                                    R.string.long_touch_to_move_position, 0,
                                                    10,
                                                    0);
                                        }
                                    }
                                }, getResources().getInteger(R.integer.popup_delay_time));
                    }
                }
            } else {
                clipItem.selectCount = 0;

                project.deleteClip(clipItem.path);
                storyBoard.setData(project.getClipArray());
            }

            if (clipAdapter != null) {
                clipAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called by the storyboard after a clip is removed. The project is reindexed and the matching
     * grid item's selection count is decremented, so the grid's marks match the storyboard.
     */
    @Override
    public void onClipDeleted(MediaClip delClip) {
        clipsChanged = true;
        if (project != null) {
            project.updateIndex();
        }
        if (clipAdapter != null) {
            if (delClip != null) {
                if (delClip.path != null) {
                    // Example: deleting "/storage/DCIM/Trip/a.mp4" gives folderStr
                    // "/storage/DCIM/Trip". A folder with exactly that path wins. Otherwise the
                    // last folder whose name ends the string, such as "Trip", is the fallback. A
                    // folder with a null path throws inside the try and is skipped.
                    String folderStr =
                            delClip.path.substring(0, delClip.path.lastIndexOf(File.separator));
                    Iterator<ClipFolder> itLocal = folderAdapter.getData().iterator();
                    // 路径完全一致的文件夹
                    ClipFolder folderExact = null;
                    // 路径以文件夹名结尾的文件夹（备选）
                    ClipFolder folderLocal = null;
                    while (itLocal.hasNext()) {
                        ClipFolder folder = itLocal.next();
                        if (folder.folderType == -1) {
                            continue;
                        }
                        try {
                            if (folder.path.equals(folderStr)) {
                                folderExact = folder;
                                break;
                            } else if (folderStr.endsWith(folder.name)) {
                                folderLocal = folder;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    boolean isfindLocal = false;
                    Iterator<ClipItem> clipIt = null;
                    ClipItem localClip = null;
                    if (folderExact != null) {
                        clipIt = folderExact.clips.iterator();
                        while (clipIt.hasNext()) {
                            localClip = clipIt.next();

                            if (localClip.path.equals(delClip.path)) {
                                isfindLocal = true;
                                if (localClip.selectCount > 0) {
                                    localClip.selectCount--;
                                }
                                break;
                            }
                        }
                        // The grid is redrawn only when the updated folder is the one currently
                        // open.
                        if (isfindLocal && folderExact.id.equals(currentFolder.id)) {
                            clipAdapter.notifyDataSetChanged();
                        }
                    }
                    if (!isfindLocal && folderLocal != null) {
                        clipIt = folderLocal.clips.iterator();
                        while (clipIt.hasNext()) {
                            localClip = clipIt.next();

                            if (localClip.path.equals(delClip.path)) {
                                isfindLocal = true;
                                if (localClip.selectCount > 0) {
                                    localClip.selectCount--;
                                }
                                break;
                            }
                        }
                        if (isfindLocal && folderLocal.id.equals(currentFolder.id)) {
                            clipAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The message gains a 1080p line only when FxConfig supports it and always ends with the
     * watermark line. Buying opens the purchase flow with a fixed campaign string.
     */
    public void showProUpgradeDialog() {
        String upgradeToPro = getString(R.string.setting_purchase);
        String strContent =
                getString(R.string.buy_pro_tip_content_new);
        if (FxConfig.support1080p) {
            strContent = strContent + getString(R.string.buy_pro_tip_content_new_2);
        }

        strContent =
                strContent + getString(R.string.buy_pro_tip_content_new_water);
        Dialog dialog =
                DialogFactory.showDialog(
                        this,
                        getString(R.string.app_pro_version),
                        strContent,
                        true, false, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                MobclickAgent.onEvent(context,
                                        "EDITORCHOOSE_CLICK_PRO_BUY");
                                String moneyString = null;
                                moneyString = "utm_source%3Dselectbanner%26utm_medium%3Dbanner";
                                VideoEditorApplication.openPurchase(context, moneyString);
                            }
                        }, null);
        Button bntVip = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        bntVip.setText(upgradeToPro);
        Button bntCancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        bntCancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    /**
     * Shown when a free user picks a video above the free resolution, from openSelectedClip or
     * from add code 6 in toggleClipSelection.
     */
    public void show4kUpgradeDialog() {
        MobclickAgent.onEvent(context,
                "EDITORCHOOSE_4KVIDEO_PRO_CLICK");
        String upgradeToPro = getString(R.string.setting_purchase);
        String titleContent =
                getString(R.string.choose_4k_buypro_title);
        String strContent =
                getString(R.string.choose_4k_buypro_content);

        Dialog dialog =
                DialogFactory.showDialog(
                        this,
                        titleContent,
                        strContent,
                        true, false, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                MobclickAgent.onEvent(context,
                                        "EDITORCHOOSE_4KVIDEO_PRO_BUY");
                                String moneyString = null;
                                moneyString = "utm_source%3D4kbanner%26utm_medium%3Dbanner";
                                VideoEditorApplication.openPurchase(context, moneyString);
                            }
                        }, null);
        Button bntVip = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        bntVip.setText(upgradeToPro);
        Button bntCancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        bntCancel.setTextColor(getResources().getColor(R.color.bt_dialog_cancel_color));
    }

    public void Load_FB_ads() {
    }

    /**
     * After a drag in the storyboard, renumbers the project's clips and marks the project changed.
     */
    private StoryBoardView.OnClipMoveListener moveListener = new StoryBoardView.OnClipMoveListener() {

        @Override
        public void onClipMove(int from, int to) {
            if (project != null) {
                project.updateIndex();
                clipsChanged = true;
            }
        }

    };

    /**
     * 重新查询当前选中文件夹中的片段
     */
    private class FolderClipLoader extends AsyncTask<Integer, Void, List<ClipItem>> {
        /**
         * Start of the background query, used only for the elapsed-time log.
         */
        private long startTime;

        /**
         * The type argument is not kept; the search type comes from execute's parameters. The
         * shared loading dialog is created here if no earlier load made it.
         */
        public FolderClipLoader(String type) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(EditorChooseActivityNew.this);
            }
        }

        /**
         * Shows the loading dialog on the main thread before the background query starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (EditorChooseActivityNew.this != null && !isFinishing() && loadingDialog != null) {
                loadingDialog.show();
            }
        }

        @Override
        protected List<ClipItem> doInBackground(Integer... params) {
            int oldCount = 0;
            // execute(2, 0) searches type 2, while execute(2) alone would search type 0.
            int searchType = params.length > 1 ? params[0] : 0;
            startTime = System.currentTimeMillis();
            List<ClipItem> clips = null;
            try {
                // Re-queries the folder at selectedFolderIndex by name and path; any exception
                // leaves the result null.
                ClipFolder folder = MainActivity.clipFolders.get(selectedFolderIndex);
                String folderName = folder.name;
                String folderPath = folder.path;
                if (folder.clips != null) {
                    oldCount = folder.clips.size();
                }
                List<ClipFolder> folders = ClipQuery.queryFolder(context, searchType, folderName, folderPath);
                if (folders != null && folders.size() > 0 && folders.get(0).clips != null) {
                    int size = folders.get(0).clips.size();
                    // A new list is accepted only if it has at least 20 fewer clips than before:
                    // with 100 old clips the bar is 80, so 85 is kept and 75 is dropped; with 10
                    // old clips any count passes.
                    oldCount -= 20;
                    // 新结果比原有数量少20个以上时不采用
                    if (size >= oldCount) {
                        clips = folders.get(0).clips;
                        Collections.sort(clips, new ClipNameComparator());
                        // In input mode, items whose path is already in the project and that sit
                        // in this folder get selectCount 1, so the grid shows them as chosen.
                        if (isInputType && project != null
                                && project.getClipArray() != null
                                && project.getClipArray().size() > 0) {
                            // 恢复已添加到工程中的片段的选中状态
                            for (MediaClip clip : project.getClipArray()) {
                                if (folderPath.equals(clip.path.substring(0, clip.path.lastIndexOf(File.separator)))) {
                                    for (ClipItem item : clips) {
                                        if (item.path.equals(clip.path) && item.selectCount == 0) {
                                            item.selectCount = 1;
                                        }
                                    }
                                }
                            }
                        }
                        LogUtil.d(logTag, "query start time==" + (System.currentTimeMillis() - startTime));
                        return clips;
                    }
                }
                clips = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return clips;
        }

        /**
         * A non-empty result replaces the folder's clips in the shared list while the index is
         * still in range, and reaches the grid only while the folder list is hidden. An empty or
         * null result keeps the old clips.
         */
        @Override
        protected void onPostExecute(List<ClipItem> result) {
            hideLoadingDialog();
            if (result != null && result.size() > 0) {
                if (MainActivity.clipFolders != null && selectedFolderIndex < MainActivity.clipFolders.size()) {
                    MainActivity.clipFolders.get(selectedFolderIndex).clips = result;
                }
                if (clipAdapter != null && folderList.getVisibility() == View.GONE) {
                    clipAdapter.setData(result);
                }
            } else {
                LogUtil.d(logTag, "查询出错！");
            }
        }

        /**
         * Both cancel callbacks hide the loading dialog so it does not stay on screen.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideLoadingDialog();
        }

        @Override
        protected void onCancelled(List<ClipItem> result) {
            super.onCancelled(result);
            hideLoadingDialog();
        }
    }
}
