/*
 * Previews one video and lets the user pick a visual effect, then hands the chosen effect mode
 * back to the caller. onCreate reads the intent extras, builds a 32-entry effect strip, creates
 * the message handler and a one-item path list, and then sets up two surfaces. When either surface
 * is created, its callback starts an AbsMediaPlayer on it. Each player callback becomes a message
 * with a code from 16385 to 16391. handleMessage processes it on the main thread: it sets the
 * prepared flag, starts playback once, seeks back near the end, and updates the time labels and
 * seek bar. The buttons, the seek bar, the surface callbacks and the handler all share
 * mediaPlayer, prepared and started.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.video.music.show.R;
import com.obsavel.videoeditor.notification.EffectNameUtil;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.SlidingLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.stagex.danmaku.helper.SystemUtility;
import org.stagex.danmaku.player.AbsMediaPlayer;
import org.stagex.danmaku.player.AbsMediaPlayer.OnBufferingUpdateListener;
import org.stagex.danmaku.player.AbsMediaPlayer.OnCompletionListener;
import org.stagex.danmaku.player.AbsMediaPlayer.OnErrorListener;
import org.stagex.danmaku.player.AbsMediaPlayer.OnInfoListener;
import org.stagex.danmaku.player.AbsMediaPlayer.OnPreparedListener;
import org.stagex.danmaku.player.AbsMediaPlayer.OnProgressUpdateListener;
import org.stagex.danmaku.player.AbsMediaPlayer.OnVideoSizeChangedListener;
import org.stagex.danmaku.player.DefMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayer;
import org.stagex.danmaku.player.VlcMediaPlayerv6;

/**
 * The class registers itself for every player callback. Its own onClick, onTouch and seek bar
 * methods do nothing, because the working click and seek handlers are the anonymous listeners
 * built in initViews.
 */
public class FxActivity extends BaseActivity implements
        OnClickListener, OnTouchListener, OnSeekBarChangeListener, OnBufferingUpdateListener, OnCompletionListener, OnErrorListener, OnInfoListener, OnPreparedListener, OnProgressUpdateListener, OnVideoSizeChangedListener {

    /**
     * Intent extra key for the file path; initVideoList makes that path the only entry of
     * videoPaths.
     */
    private static String PATH_EXTRA = "path";
    private String title;
    private Context context;
    private String filePath;
    TextView timeCurrentText, timeTotalText;
    private SeekBar progressBar;
    private Button playButton;
    private ImageView magicButton;
    private LinearLayout bottomPanel;
    /**
     * Starts from the "fxmode" extra, changes on each strip selection below position 32, and the
     * OK button sends it back as "filtermode".
     */
    private int fxMode = 0;
    private Button okButton, backButton;
    private SlidingLayout effectSlidingLayout;
    /**
     * One map per strip position: "drawable" holds a resource id as text and "text" holds the
     * label.
     */
    List<HashMap<String, String>> effectItems;
    private EffectAdapter effectAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_activity);
        this.context = this;
        uiHandler = new Handler();
        // The init order matters: initEffectList reads context, fxMode and effectSlidingLayout set
        // earlier, initVideoList reads filePath from initViews, and the surface callbacks read
        // videoPaths from initVideoList.
        initViews();
        initEffectList();
        initHandler();
        initVideoList();
        initSurfaces();

        // currentIndex is 0 after initVideoList, so this is the path from the intent.
        String uri = videoPaths.get(currentIndex);
        LogUtil.d("cxs", "uri=" + uri);

        // With true, selectSurface always shows vlcSurfaceView and hides defSurfaceView, whatever
        // the extension.
        selectSurface(uri, true);
        // Passes the starting mode through the same Tools.setFxMode call that a strip selection
        // makes, so the preview begins with it.
        Tools.setFxMode(fxMode);
    }

    public void initViews() {
        title = getIntent().getStringExtra("name");
        filePath = getIntent().getStringExtra(PATH_EXTRA);
        // Integer.parseInt throws NumberFormatException if the "fxmode" extra is missing (null) or
        // not a whole number.
        fxMode = Integer.parseInt(getIntent().getStringExtra("fxmode"));
        new SimpleDateFormat("MMddHHmm").format(new Date());
        createProgressDialog(this, "正在剪切...");
        backButton = (Button) findViewById(R.id.bt_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okButton = (Button) findViewById(R.id.btn_fx_ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setResult hands this intent back to the starting activity with result code 3,
                // carrying the current fxMode under "filtermode".
                Intent intent = new Intent(FxActivity.this,
                        EditorActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("filtermode", fxMode);
                intent.putExtras(bundle);
                setResult(3, intent);
                finish();
            }
        });
        timeCurrentText = (TextView) findViewById(R.id.tx_bar_1);
        timeTotalText = (TextView) findViewById(R.id.tx_bar_2);
        progressBar = (SeekBar) findViewById(R.id.SeekBar01);
        progressBar.setProgress(0);

        // Only user drags seek. The handler's own setProgress calls have fromUser false, so
        // progress updates never trigger a seek. Progress is in the same units the player reports,
        // because the handler sets max to duration and progress to currentTime.
        progressBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    LogUtil.d("cxs", "progress=" + progress);
                }
            }
        });
        playButton = (Button) findViewById(R.id.img_video);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPlaying decides the toggle: a playing player is paused and gets the play
                // image, otherwise it is started and gets the pause image.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    playButton
                            .setBackgroundResource(R.drawable.btn_preview_play_select);
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                    playButton
                            .setBackgroundResource(R.drawable.btn_preview_pause_select);
                    handleMode(4);
                }
            }
        });

        bottomPanel = (LinearLayout) findViewById(R.id.ln_editor_bottom);
        magicButton = (ImageView) findViewById(R.id.img_magic);
        magicButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the effect panel between GONE and VISIBLE and attaches the matching
                // slide-in or slide-out animation each time.
                if (bottomPanel.getVisibility() == View.GONE) {
                    bottomPanel.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(context,
                            R.anim.editor_bottom_in);

                    bottomPanel.setAnimation(animation);
                } else {
                    bottomPanel.setVisibility(View.GONE);
                    Animation animation = AnimationUtils.loadAnimation(context,
                            R.anim.editor_bottom_out);
                    bottomPanel.setAnimation(animation);
                }
            }
        });
        effectSlidingLayout = (SlidingLayout) findViewById(R.id.ln_editor_sliding);
        effectSlidingLayout
                .setOnSelectOnclickListener(new SlidingLayout.OnSelectListener() {
                    @Override
                    public void onSelect(View view, int position) {
                        LogUtil.d("cxs", "slidingLayout " + position);
                        // Positions 0 to 31 match the 32 entries built in initEffectList. The
                        // position is mapped to a mode through EffectNameUtil, and both Tools and
                        // fxMode receive that same mode.
                        if (position < 32) {
                            Tools.setFxMode(EffectNameUtil.getEffectMode(position));
                            fxMode = EffectNameUtil.getEffectMode(position);
                        }
                    }
                });
    }

    /**
     * Builds one strip item for each position 0 to 31, then selects the position whose mode equals
     * fxMode.
     */
    public void initEffectList() {
        effectItems = new ArrayList<HashMap<String, String>>();
        int length = 32;
        for (int i = 0; i < length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            // Items are keyed by mode, not position: getEffectValue with 1 gives a drawable id and
            // with 2 gives a string resource id for the label.
            int mode = EffectNameUtil.getEffectMode(i);
            // The id is stored as text because the map holds strings; getView parses it back with
            // Integer.valueOf.
            map.put("drawable", String.valueOf(EffectNameUtil.getEffectValue(
                    mode, 1)));
            map.put("text", context.getResources().getString(
                    EffectNameUtil.getEffectValue(mode, 2)));
            effectItems.add(map);
        }

        effectAdapter = new EffectAdapter(context);
        effectAdapter.setItems(effectItems);

        // Removes any existing child views before the adapter fills the strip.
        effectSlidingLayout.removeAllViews();
        effectSlidingLayout.setAdapter(effectAdapter);
        // Example: if fxMode equals getEffectMode(5), the loop stops at i = 5 and item 5 is
        // selected. A mode that no position maps to leaves position 0.
        int position = 0;
        for (int i = 0; i < length; i++) {
            if (fxMode == EffectNameUtil.getEffectMode(i)) {
                position = i;
                break;
            }
        }
        effectSlidingLayout.setSelectedIndex(position);
    }

    /**
     * items starts null, so setItems must run before the strip asks for the count or a view.
     */
    public class EffectAdapter extends BaseAdapter {
        private List<HashMap<String, String>> items;
        private final Context context;

        public EffectAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getItemMap(i);
        }

        public Map<String, String> getItemMap(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void setItems(List<HashMap<String, String>> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh item view is inflated on every call; the recycled view passed in is
            // overwritten, not reused.
            view = LayoutInflater.from(context).inflate(
                    R.layout.editor_slidingview_item, null);
            ImageView itemImage = (ImageView) view
                    .findViewById(R.id.itemImage);

            TextView itemText = (TextView) view.findViewById(R.id.itemText);
            Map<String, String> item = getItemMap(i);
            // Parses the stored drawable id back to an int and uses it as the item's background.
            itemImage.setBackgroundResource(Integer.valueOf(item.get("drawable")));
            itemText.setText(item.get("text"));
            return view;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private int timeoutMs = 5000;
    private int savedPosition = 0;

    // player stuff
    private SurfaceView defSurfaceView;
    private SurfaceHolder defSurfaceHolder;
    private SurfaceView vlcSurfaceView;
    private SurfaceHolder vlcSurfaceHolder;
    /**
     * The single live player. startPlayer sets it and releasePlayer clears it; most readers
     * (buttons, seek bar, handler, onStop) check for null first.
     */
    private AbsMediaPlayer mediaPlayer = null;
    private ArrayList<String> videoPaths = null;
    /**
     * Stays -1 until initVideoList sets it to 0.
     */
    private int currentIndex = -1;
    private ArrayList<String> pendingPaths = null;
    /**
     * prepared is set by a prepared message or a vlc error message; started ensures
     * startPlaybackIfReady calls start only once per player.
     */
    private boolean prepared = false;
    private boolean started = false;
    private boolean autoPlay = true;
    private int extraCounter = 0;
    /**
     * currentTime and duration stay -1 until the first progress message carries a non-negative
     * value.
     */
    private int currentTime = -1;
    private int duration = -1;
    /**
     * Created in initHandler on the main thread, so handleMessage runs there and can update views.
     */
    private Handler messageHandler;
    private Handler uiHandler;

    private boolean enabled = true;
    /**
     * Passed to adjustVideoSize; mode 0 sizes the surface to the video's own aspect ratio.
     */
    private int videoScaleMode = 0;
    private AudioClipService audioService = null;


    /**
     * Compares exact class names, so a subclass of DefMediaPlayer does not count. player must be
     * non-null because getClass is called on it.
     */
    private static boolean isDefPlayer(Object player) {
        return (player.getClass().getName().compareTo(
                DefMediaPlayer.class.getName()) == 0);
    }

    /**
     * Matches either VlcMediaPlayer or VlcMediaPlayerv6 by exact class name.
     */
    private static boolean isVlcPlayer(Object player) {
        return (player.getClass().getName().compareTo(
                VlcMediaPlayer.class.getName()) == 0
                || player.getClass().getName().compareTo(
                VlcMediaPlayerv6.class.getName()) == 0);
    }

    /**
     * Every later lookup uses videoPaths.get(currentIndex), which always reads this single path
     * from the intent.
     */
    protected void initVideoList() {
        getIntent().getAction();
        currentIndex = 0;
        videoPaths = new ArrayList<String>();
        videoPaths.add(filePath);
        if (videoPaths == null || videoPaths.size() == 0) {
            finish();
        }
    }

    // start play handler; player callbacks arrive here as messages 16385..16391
    protected void initHandler() {
        messageHandler = new Handler() {
            public void handleMessage(Message message) {
                // Code 16388 (info) has no case, so info messages are received and ignored.
                switch (message.what) {
                    case 16385: // buffering update
                        if (prepared) {
                        }
                        break;
                    case 16386: // completion
                        // Moves the player back to 0 after completion, but only once playback has
                        // been started.
                        if (started && mediaPlayer != null) {
                            mediaPlayer.seekTo(0);
                        }
                        break;
                    case 16387: // error
                        // An error from the default player reruns selectSurface with true, which
                        // hides defSurfaceView and shows vlcSurfaceView. The break then skips
                        // startPlaybackIfReady.
                        if (isDefPlayer(message.obj)) {
                            String uri = videoPaths.get(currentIndex);
                            selectSurface(uri, true);
                            break;
                        } else if (isVlcPlayer(message.obj)) {
                            // An error from a vlc player marks it prepared and hides its surface,
                            // then goes on to startPlaybackIfReady.
                            prepared = true;
                            vlcSurfaceView.setVisibility(View.GONE);
                        }
                        startPlaybackIfReady();
                        break;
                    case 16389: // prepared
                        // Both player kinds only set prepared here; startPlaybackIfReady then
                        // starts the player if it has not been started yet.
                        if (isDefPlayer(message.obj)) {
                            prepared = true;
                        } else if (isVlcPlayer(message.obj)) {
                            prepared = true;
                        }
                        startPlaybackIfReady();
                        break;
                    case 16390: // progress update
                        if (mediaPlayer != null) {
                            int time, remaining;
                            // arg2 carries the duration and arg1 the current time (see
                            // onProgressUpdate). A negative value is skipped, so the last known
                            // value stays on screen.
                            time = message.arg2;
                            if (time >= 0) {
                                duration = time;
                                timeTotalText
                                        .setText(SystemUtility
                                                .getTimeMinSecFormt(duration));
                                progressBar.setMax(duration);
                            }
                            time = message.arg1;
                            if (time >= 0) {
                                currentTime = time;
                                timeCurrentText
                                        .setText(SystemUtility
                                                .getTimeMinSecFormt(currentTime));
                                progressBar.setProgress(currentTime);
                            }
                            LogUtil.d("VIDEOEDIT", "curtime:" + currentTime
                                    + "duration:" + duration);
                            // Example: duration 10000 and currentTime 9600 give remaining 400,
                            // which is under 500, so the player seeks back to 0.
                            remaining = duration - currentTime;
                            if (remaining < 500) {
                                mediaPlayer.seekTo(0);
                            }

                        }
                        break;
                    case 16391: // video size changed
                        // The surface is chosen by the player's class; any player that is not a
                        // DefMediaPlayer uses vlcSurfaceView.
                        AbsMediaPlayer player = (AbsMediaPlayer) (message.obj);
                        SurfaceView surfaceView;
                        if (isDefPlayer(player)) {
                            surfaceView = defSurfaceView;
                        } else {
                            surfaceView = vlcSurfaceView;
                        }
                        adjustVideoSize(player, surfaceView, videoScaleMode);
                        break;
                }
            }
        };
    }

    /**
     * The extension check chooses the non-default player for .flv, .hlv, .m3u8, .mkv, .rm and
     * .rmvb. useVlc true overrides the check, and both shown callers pass true.
     */
    protected void selectSurface(String uri, boolean useVlc) {
        boolean useDefPlayer = true;
        int index = uri.lastIndexOf('.');
        if (index != -1) {
            // Example: "clip.MKV" gives index 4 and ext ".mkv" after toLowerCase, which matches
            // the list. A path with no dot keeps the default choice.
            String ext = uri.substring(index).toLowerCase();
            if (ext.compareTo(".flv") == 0 || ext.compareTo(".hlv") == 0
                    || ext.compareTo(".m3u8") == 0 || ext.compareTo(".mkv") == 0
                    || ext.compareTo(".rm") == 0 || ext.compareTo(".rmvb") == 0) {
                useDefPlayer = false;
            }
        }
        if (useVlc) {
            useDefPlayer = false;
        }

        // Afterwards exactly one of the two surfaces is visible.
        defSurfaceView.setVisibility(useDefPlayer ? View.VISIBLE : View.GONE);
        vlcSurfaceView.setVisibility(useDefPlayer ? View.GONE : View.VISIBLE);
    }

    protected void initSurfaces() {
        // init vlc player
        vlcSurfaceView = (SurfaceView) findViewById(R.id.player_surface_vlc);
        vlcSurfaceHolder = vlcSurfaceView.getHolder();
        vlcSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        // Each surface creates its own player in surfaceCreated and releases it in
        // surfaceDestroyed, so a player's life follows its surface.
        vlcSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                String uri = videoPaths.get(currentIndex);
                startPlayer(false, uri, vlcSurfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                if (vlcSurfaceView.getVisibility() == View.VISIBLE) {
                }
                // surfaceChanged follows surfaceCreated, so startPlayer has already set
                // mediaPlayer for this surface.
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.v("emmaplayer", "destroyMediaPlayer\n");
                // false identifies the vlc surface; releasePlayer does nothing if the live player
                // is the default kind.
                releasePlayer(false);
            }
        });

        vlcSurfaceView.setOnTouchListener(this);
        defSurfaceView = (SurfaceView) findViewById(R.id.player_surface_def);
        defSurfaceView.setOnTouchListener(this);

        defSurfaceHolder = defSurfaceView.getHolder();
        // The default player's surface uses the push-buffer type, while the vlc surface uses the
        // normal type.
        defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        defSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                String uri = videoPaths.get(currentIndex);
                startPlayer(true, uri, defSurfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                releasePlayer(true);
            }
        });
    }

    // seekbar
    public void onProgressChanged(SeekBar seekbar, int progress,
                                  boolean fromUser) {
    }

    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    public void onStopTrackingTouch(SeekBar seekbar) {
    }

    public void onClick(View view) {
    }

    /**
     * Returning false leaves touches on both surfaces to their normal view handling.
     */
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    /**
     * Each player callback only packs its arguments into a Message and posts it, so all state
     * changes happen in handleMessage on the main thread.
     */
    public void onBufferingUpdate(AbsMediaPlayer player, int percent) {
        Message message = new Message();
        message.obj = player;
        message.what = 16385;
        message.arg1 = percent;
        messageHandler.sendMessage(message);
    }

    public void onCompletion(AbsMediaPlayer player) {
        Message message = new Message();
        message.obj = player;
        message.what = 16386;
        messageHandler.sendMessage(message);
    }

    public boolean onError(AbsMediaPlayer player, int what, int extra) {
        Message message = new Message();
        message.obj = player;
        message.what = 16387;
        message.arg1 = what;
        message.arg2 = extra;
        messageHandler.sendMessage(message);
        return true;
    }

    public boolean onInfo(AbsMediaPlayer player, int what, int extra) {
        Message message = new Message();
        message.obj = player;
        // This code has no case in handleMessage, so info events are posted but ignored.
        message.what = 16388;
        message.arg1 = what;
        message.arg2 = extra;
        messageHandler.sendMessage(message);
        return true;
    }

    public void onPrepared(AbsMediaPlayer player) {
        Message message = new Message();
        message.obj = player;
        message.what = 16389;
        messageHandler.sendMessage(message);
    }

    public void onProgressUpdate(AbsMediaPlayer player, int time, int duration) {
        Message message = new Message();
        message.obj = player;
        message.what = 16390;
        // time goes in arg1 and duration in arg2, the layout the 16390 case reads.
        message.arg1 = time;
        message.arg2 = duration;
        messageHandler.sendMessage(message);
    }

    public void onVideoSizeChangedListener(AbsMediaPlayer player, int width,
                                           int height) {
        Message message = new Message();
        message.obj = player;
        message.what = 16391;
        // Width and height are posted, but the 16391 case reads the size back from the player
        // instead.
        message.arg1 = width;
        message.arg2 = height;
        messageHandler.sendMessage(message);
    }

    /**
     * Starts each player at most once: it needs a prepared player, and releasePlayer clears started
     * for the next one.
     */
    protected void startPlaybackIfReady() {
        if (!started && prepared && mediaPlayer != null) {
            mediaPlayer.start();
            started = true;
        }
    }

    /**
     * Does nothing until the player reports a positive width and height. It then fixes the surface
     * buffer to the video size and resizes the view from the screen size and scaleMode.
     */
    protected void adjustVideoSize(AbsMediaPlayer player,
                                   SurfaceView surfaceView, int scaleMode) {
        int width = player.getVideoWidth();
        int height = player.getVideoHeight();

        if (width > 0 && height > 0) {
            SurfaceHolder holder = surfaceView.getHolder();
            holder.setFixedSize(width, height);

            ViewGroup.LayoutParams lp;
            int screenWidth;
            int screenHeight;
            int surfaceWidth;
            int surfaceHeight;
            int surfaceAspectRatioN;
            int surfaceAspectRatioM;
            double targetAspectRatio;
            double displayAspectRatio;

            screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            screenHeight = getWindowManager().getDefaultDisplay().getHeight();
            surfaceWidth = screenWidth;
            surfaceHeight = screenHeight;
            surfaceAspectRatioN = -1;
            surfaceAspectRatioM = -1;
            // Modes 0, 3, 4 and 5 set a target ratio, and mode 2 uses the video's pixel size. Any
            // other mode keeps the full screen size.
            switch (scaleMode) {
                case 0:
                    // aspect ratio of the video
                    surfaceAspectRatioN = width;
                    surfaceAspectRatioM = height;
                    break;
                case 2:
                    // original video size
                    surfaceWidth = width;
                    surfaceHeight = height;
                    break;
                case 3:
                    surfaceAspectRatioN = 4;
                    surfaceAspectRatioM = 3;
                    break;
                case 4:
                    surfaceAspectRatioN = 16;
                    surfaceAspectRatioM = 9;
                    break;
                case 5:
                    surfaceAspectRatioN = 16;
                    surfaceAspectRatioM = 10;

                    break;
            }
            if (surfaceAspectRatioN > 0 && surfaceAspectRatioM > 0) {
                displayAspectRatio = (double) screenWidth / screenHeight;
                targetAspectRatio = (double) surfaceAspectRatioN
                        / surfaceAspectRatioM;
                // Example: a 1280x720 screen (ratio 1.78) in mode 3 (1.33) takes the first branch:
                // height 720, width 720*4/3 = 960. A 720x1280 screen showing 1920x1080 video in
                // mode 0 takes the else branch: width 720, height 720*1080/1920 = 405.
                if (displayAspectRatio > targetAspectRatio) {
                    surfaceHeight = screenHeight;
                    surfaceWidth = screenHeight * surfaceAspectRatioN
                            / surfaceAspectRatioM;
                } else {
                    surfaceWidth = screenWidth;
                    surfaceHeight = screenWidth * surfaceAspectRatioM
                            / surfaceAspectRatioN;
                }
            }
            lp = surfaceView.getLayoutParams();
            lp.width = surfaceWidth;
            lp.height = surfaceHeight;
            surfaceView.setLayoutParams(lp);
            surfaceView.invalidate();
        }
    }

    /**
     * Assigns mediaPlayer a new player of the requested kind, registers this activity for all
     * seven callbacks, and prepares asynchronously. Playback starts later, when the prepared
     * message reaches startPlaybackIfReady.
     */
    protected void startPlayer(boolean isDefPlayer, String uri,
                               SurfaceHolder holder) {
        mediaPlayer = AbsMediaPlayer.getMediaPlayer(isDefPlayer);

        // Listeners are set before prepareAsync so the prepared or error callback reaches this
        // activity.
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnProgressUpdateListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.reset();
        mediaPlayer.setDisplay(holder);
        mediaPlayer.setDataSource(uri);
        mediaPlayer.prepareAsync();
        mediaPlayer.setFrameGrabMode(0);
    }

    private String tempName1 = null;
    private String tempName2 = null;
    private String tempName3 = null;
    private String tempName4 = null;
    private int tempCount1 = 0;
    private int tempCount2 = 0;
    private int tempCount3 = 0;

    private void handleMode(int msg) {
        switch (msg) {

        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Releases only when the live player's kind matches the surface being destroyed, so destroying
     * the other surface leaves it running. Clearing started lets the next player start.
     * mediaPlayer must be non-null here, since isDefPlayer calls getClass on it.
     */
    protected void releasePlayer(boolean isDefPlayer) {
        LogUtil.d("TEST", "$$$ destroyMediaPlayer");
        if (isDefPlayer == isDefPlayer(mediaPlayer)) {
            mediaPlayer.setDisplay(null);
            mediaPlayer.release();
            mediaPlayer = null;
            started = false;
        }
    }

    /**
     * Pauses the player but keeps it; release happens only in surfaceDestroyed.
     */
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Builds a cancelable horizontal dialog with the given message and progress 100 but does not
     * show it; the caller must call show.
     */
    static public ProgressDialog createProgressDialog(Activity c, String message) {
        ProgressDialog pd = new ProgressDialog(c);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setTitle("提示");
        pd.setMessage(message);
        pd.setIcon(android.R.drawable.ic_menu_upload);
        pd.setIndeterminate(false);
        pd.setProgress(100);
        pd.setCancelable(true);
        return pd;
    }
}
