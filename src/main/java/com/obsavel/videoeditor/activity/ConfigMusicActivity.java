/*
 * Edits the background music of a video project. The activity gets a serialized MediaDatabase,
 * builds an EditorPlayer and a ClipManager the first time the window gains focus, and draws the
 * sound list on a TimelineView. Player progress arrives as messages on PlaybackHandler, which
 * keeps the timeline, the time label and a bound AudioClipService in step with rendering. Timeline
 * touches flow the other way and seek the player through seekPlayerToMsec and seekPlayerToSeconds.
 * Most edits end by posting message 43, which resyncs the database into the editor. Back restores
 * a deep copy of the original sounds, the confirm button keeps the edits, and both return the
 * database with result code 6.
 */
package com.obsavel.videoeditor.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.video.music.show.R;
import com.obsavel.videoeditor.ClipManager;
import com.obsavel.videoeditor.entity.EditorClip;
import com.obsavel.videoeditor.notification.EffectNameUtil;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.SettingsUtil;
import com.obsavel.videoeditor.tool.TimelineView;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.TipHelper;
import com.obsavel.videoeditor.util.DialogFactory;
import com.obsavel.videoeditor.util.ListUtils;

import hl.productor.player.EditorPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxNativeCleanup;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Acts as both the volume seek bar listener and the timeline listener, so scrolls, thumb drags,
 * touch release and volume changes all arrive directly in this activity.
 */
public class ConfigMusicActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, TimelineView.TimelineListener {
    /**
     * 信息反馈Handler
     */
    private class PlaybackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive before initPlayer has built both objects are dropped.
            if (player == null || editor == null) return;
            switch (msg.what) {
	            case 8: { // 重置媒体数据
	                // initPlayer sends this message with sendMessage, so it is queued.
	                // onWindowFocusChanged sets playerReady before the queue is drained, which
	                // means the editor reloads the database and the play state is set to 1 on this
	                // first reset.
	                if (playerReady) {
	                    editor.loadMediaDatabase(mediaDatabase);
	                    editor.updateState(true, 0);
	                    player.setPlayState(1);
	                }
	                break;
	            }
	            case 3: { // 更新当前播放时间
	                Bundle bundle = msg.getData();
	                // 更新进度条/当前时间
	                float cur_time = bundle.getFloat("cur_time");
	                float total_time = bundle.getFloat("total_time");
	                // Seconds are truncated to whole milliseconds. For example, 12.3456 s becomes
	                // 12345 ms.
	                int curMsec = (int) (cur_time * 1000);
	                int totalMsec = (int) (total_time * 1000);
	                
	                // 播放结束的进度误差处理
	                if (curMsec == (totalMsec - 1)) {
	                    curMsec = totalMsec;
	                }
	                // 移动audio service
	            	if(audioService != null){
	            		audioService.seekTo(curMsec);
	            		audioService.updatePosition(editor, curMsec);
	            	}
	                LogUtil.d(logTag, "FX_STATE_PLAY_UPDATE_CURRENT_TIME=======>" + cur_time + "--->" + curMsec);
	                seekTimeText.setText("" + SystemUtility.getTimeMinSecFormt(curMsec));
	                // A zero time means a restart or a reset. Music stops if the video is not
	                // playing, the cursor and label return to zero, the sound under the cursor is
	                // reselected, and syncAfterPrepared positions the first clip and starts
	                // rendering.
	                if (cur_time == 0) {
	                    if (!player.isPlaying()) {
	                        //初始值情况，视频暂停时停止音效播放
	                    	pauseMusicPlayback();
	                    }
	                    // 更新音乐时间轴位置
	                    timelineView.moveToMsec(0, false);
	                    seekTimeText.setText(SystemUtility.getTimeMinSecFormt(0));
	                    currentSound = timelineView.findCurrentSound(true);
	                    updateSoundControls(currentSound);
	                    syncAfterPrepared(cur_time);
	                } else {                    
	                    //播放情况更新 时间轴
	                    if (player.isPlaying()) {
	                        timelineView.moveToMsec(curMsec, false);
	                        seekTimeText.setText("" + SystemUtility.getTimeMinSecFormt(curMsec));
	                        currentSound = timelineView.findCurrentSound(false);
	                        updateSoundControls(currentSound);
	                    }
	                }
	                // 第一次进来，默认选中
	                if (firstFrame) {
	                    firstFrame = false;
	                    currentSound = timelineView.findCurrentSound(true);
	                    updateSoundControls(currentSound);
	                }
	                //分段进度条 改变时 画面的显示
	                int tmp_cur_clip_index = Integer.valueOf(editor.getClipIndex(cur_time));
	                if (lastClipIndex != tmp_cur_clip_index) {
	                    ArrayList<EditorClip> clipList = editor.getTimeline().getClipList();
	                    // Both indices are checked against the current clip list size before get
	                    // is called.
	                    if (lastClipIndex >= 0 && clipList.size() - 1 >= lastClipIndex &&
	                            tmp_cur_clip_index >= 0 && clipList.size() - 1 >= tmp_cur_clip_index) {
	                        EditorClip lastPLayedClip = clipList.get(lastClipIndex);
	                        EditorClip nextPlayClip = clipList.get(tmp_cur_clip_index);
	                        if (lastPLayedClip.type == MediaType.Video && nextPlayClip.type == MediaType.Image) {
	                        	player.stopVideo();
	                        	// 播放的标识
	                            player.updatePlayFlag();
	                        } else if (lastPLayedClip.type == MediaType.Image && nextPlayClip.type == MediaType.Image) {
	                        	// 播放的标识
		                        player.updatePlayFlag();
	                        }
	                    }
	                    lastClipIndex = tmp_cur_clip_index;
	                }
	                break;
	            }
	            case 25: { // 视频准备完成
	                Bundle bundle = msg.getData();
	                boolean isDumpFrameEnough = bundle.getBoolean("state");
	                // The render time is read now. syncAfterPrepared uses it to seek the prepared
	                // video inside its clip and to start the render thread.
	                syncAfterPrepared(player.getRenderTime());
	                break;
	            }
	            case 0: { // 播放结束
	            	// When playback ends, the player is stopped and the preview button is shown
	            	// again so the user can replay.
	            	player.stopPlayback();
	                previewButton.setVisibility(View.VISIBLE);
	                break;
	            }
	            case 43: { // 刷新整个时间轴
	        		// musicSyncing stops a nested refresh from re-entering the sync. It is set and
	        		// cleared around a synchronous call on this thread.
	        		if(!musicSyncing && editor != null){
	        			musicSyncing = true;
	        			editor.syncMediaDatabase(mediaDatabase);
	                musicSyncing = false;
	                }
	                break;
	        	}
	            default:
	                break;
			} // switch
        } // handle
    };

    /**
     * One listener shared by every button. It dispatches on the view id, and several branches
     * refuse to act while the player is playing.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.conf_preview_container:
                // Tapping the preview area only pauses playback. It never starts it.
                if (player != null && player.isPlaying()) {   
                    switchPreviewState(true);
                }
                break;
            case R.id.conf_btn_preview:
                if (player != null) {
                    // 刷新整个时间轴
                    Message msg = new Message();
                    msg.what = 43;
                    playbackHandler.sendMessage(msg);
                    // 更新播放状态
                    if (!player.isPlaying()) {
                        // 预览 暂停->播放
                        switchPreviewState(false);
                    }
                }
                break;
            case R.id.bt_video_sound_mute:
                if (player != null) {
                    //step 1 :更新状态
                    //step 2 :保存上一次的状态
                    //step 3 :关闭所有音效 取消播放
                	muteButton.setEnabled(false);
                	muteButton.postDelayed(new Runnable() {
						@Override
						public void run() {
                        	muteButton.setEnabled(true);
						}
					}, 1 * 1000);
                	// 停止播放
                	if (player.isPlaying()) {
                        // 预览 播放->暂停
                        switchPreviewState(true);
                    }
                	// 更新预览进度
                	player.setRenderTime(0);
                	player.updatePlayFlag();
                	
                    // Sound
                    ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
                    if (sounds != null && sounds.size() > 0) {
                        // The first entry's volume is remembered only if it is nonzero, so muting
                        // again keeps the earlier value. Example: the first volume is 60, so
                        // savedVolume becomes 60, muting sets every entry to 0, and unmuting sets
                        // every entry back to 60.
                        int firstVolume = sounds.get(0).musicset_video;
                        if (firstVolume != 0) {
                            savedVolume = firstVolume;
                        }
                        for (int i = 0; i < sounds.size(); i++) {
                            SoundEntity entity = sounds.get(i);
                            // isSelected is read before the toggle below, so "not selected" means
                            // this tap mutes.
                            if (!muteButton.isSelected()) {
                                entity.musicset_video = 0;
                            } else {
                                entity.musicset_video = savedVolume;
                            }
                        }
                    }
                    //voice
                    List<SoundEntity> voices = mediaDatabase.getVoiceList();
                    // The voice list is processed after the sound list, so when both are
                    // non-empty, the first nonzero voice volume is the value kept in savedVolume.
                    if (voices != null && voices.size() > 0) {
                        int firstVolume = voices.get(0).musicset_video;
                        if (firstVolume != 0) {
                            savedVolume = firstVolume;
                        }
                        for (int i = 0; i < voices.size(); i++) {
                            SoundEntity entity =voices.get(i);
                            if (!muteButton.isSelected()) {
                                entity.musicset_video = 0;
                            } else {
                                entity.musicset_video = savedVolume;
                            }
                        }
                    }
                    // 改变状态
                    muteButton.setSelected(!muteButton.isSelected());
                    
        			// The sync runs on a background thread, and nothing happens when it completes.
        			new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(
								Void... params) {
			        		// 同步数据
			        		editor.syncMediaDatabase(mediaDatabase);
							return null;
						}

        				@Override
        				protected void onPostExecute(Void result) {
        				}
        			}.execute();
                }
                break;
                
            case R.id.conf_del_music:
                if (player != null) {
                    // 停止播放
					if (player.isPlaying()) {
						ToastUtil.show(R.string.voice_info1);
						break;
					}
                    // 删除一个音乐
                    timelineView.deleteSound(currentSound);
                    currentSound = timelineView.findCurrentSound(false);
                    updateSoundControls(currentSound);
                    // A refresh is posted only when no sounds and no voices remain. When the voice
                    // list is null, only the sound list is checked.
                    boolean isNoVoice = false;
                    if(mediaDatabase.getVoiceList() != null){
                    	if(mediaDatabase.getVoiceList().size()==0 && 
                        		mediaDatabase.getSoundList().size()==0){
                        	isNoVoice = true;
                        }
                    }else{
                    	if(mediaDatabase.getSoundList().size()==0){
                    		isNoVoice = true;
                    	}
                    }
                    if(isNoVoice){
                    	// 刷新时间轴
                        Message msg = new Message();
                        msg.what = 43;
                        playbackHandler.sendMessage(msg);
                    }
                }
                break;
            case R.id.conf_add_music:
                if (player != null) {
                    // 停止播放
					if (player.isPlaying()) {
						ToastUtil.show(R.string.voice_info1);
						break;
					}
					// Asks the database whether there is room for new music at the cursor, given
					// the timeline length, before opening the picker.
					if(!mediaDatabase.requestMusicSpace(
						      timelineView.getMsecForTimeline(), 
						      timelineView.getDurationMsec())){
		                ToastUtil.show(R.string.timeline_not_space);
		                break;
		            }
                    // The picker is started with request code 1. Its answer is handled in
                    // onActivityResult, which switches on the result code.
                    Intent intent = new Intent(ConfigMusicActivity.this, MusicActivityNew.class);
                    intent.putExtra("REQUEST_CODE", 1);
                    intent.putExtra("RESULT_CODE", 1);
                    if (mediaDatabase.getSoundList() != null) {
                        Bundle extras = new Bundle();
                        extras.putSerializable("soundList", mediaDatabase.getSoundList());
                        intent.putExtras(extras);
                    }
                    if (editor != null) {
                        // The render time and its clip index use the same extra keys that onCreate
                        // reads back.
                        float curPlayTime = player.getRenderTime();
                        LogUtil.d(logTag, "dev conf_add_music===>" + curPlayTime);
                        intent.putExtra("editorRenderTime", curPlayTime);
                        int tmpClipIdx = editor.getClipIndex(curPlayTime);
                        intent.putExtra("editorClipIndex", tmpClipIdx);
                    }
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.rl_back:
                exitEditor(false);
                break;
            case R.id.rl_next:
                exitEditor(true);
                break;
            default:
                break;
            }
        }
    }

    private final String logTag = "ConfigMusicActivity";
    // 视频播放控制
    private ClipManager editor;
    // 时间轴编辑
    private TimelineView timelineView;
    private Button setAudioButton;
    private Button muteButton;
    private Button previewButton;

    private Button durationButton;
    private TextView seekTimeText;
    private TextView lengthText;
    private ImageButton addMusicButton;
    private ImageButton deleteMusicButton;
    private ImageButton cancelMusicButton;

    private LinearLayout volumeLayout;
    private TextView videoVolumeText;
    private TextView musicVolumeText;
    private SeekBar volumeSeekBar;
    
	private RelativeLayout backButton;
	private RelativeLayout nextButton;
  
    //  播放相关
    private EditorPlayer player;
    private FrameLayout previewFrame;
    private boolean playerReady;
    private Handler playbackHandler;

    private int savedVolume = 0;

    //音乐数据
    private AudioClipService audioService = null;
    /**
     * Set by the runnable posted in initPlayer. While it is 0, seekPlayerToMsec ignores every
     * seek.
     */
    private int totalDurationMsec;

    /**
     * Clip index from the previous time update. A value of -1 means no update has arrived yet.
     */
    int lastClipIndex = -1;
    /**
     * Set only around the synchronous sync in message 43.
     */
    public boolean musicSyncing = false;//判断同步是否在进行中
    
    private SoundEntity currentSound;
    private MediaDatabase mediaDatabase;
    /**
     * Deep copy of the sounds at entry. exitEditor(false) puts it back.
     */
    private ArrayList<SoundEntity> originalSoundList;
    private int popupDelayMs = 0;   // 提示框显示的延迟

    private RelativeLayout glViewContainer;

    /**
     * Preview size in pixels. It comes from the intent, and falls back to the size measured by a
     * previous instance.
     */
    static public int glWidth = 0;
    static public int glHeight = 0;
    private FrameLayout previewContainer;
    /**
     * Measured in initPlayer and returned to EditorActivity when the screen closes.
     */
    private static int configGlWidth;
    private static int configGlHeight;
    public static int screenWidth;
	public static int screenHeight;

	// editor恢复预览相关
	private float editorRenderTime = 0;
	private int clipIndex = 0;
	
	// activity活动状态控制
	public static boolean editingActive = true;
	private boolean firstFrame = true;
	boolean firstFocus = true;

	private TextView titleText;

	private String loadType;

	/**
	 * Set by onRestart, so the photo-movie tip appears only on the first resume.
	 */
	private boolean restarted;

	/**
	 * Follows window focus. Delayed tips check it so they are skipped once the window is hidden.
	 */
	private boolean isResumedVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_music);
        LogUtil.d(logTag, "dev onCreate===>");
        
        //获取传递的数据
        Intent getIntent = getIntent();
        
        // The intent must carry the database, because it is dereferenced right after this.
        mediaDatabase = (MediaDatabase) getIntent.getSerializableExtra("serializableImgData");
        loadType = getIntent.getStringExtra("load_type");
        // When the intent carries no size, the static value from a previous instance is used.
        glWidth = getIntent.getIntExtra("glWidthEditor", configGlWidth); 
        glHeight = getIntent.getIntExtra("glHeightEditor", configGlHeight); 
        editorRenderTime = getIntent.getFloatExtra("editorRenderTime", 0);
        clipIndex = getIntent.getIntExtra("editorClipIndex", 0);
        
        originalSoundList = new ArrayList<SoundEntity>();
        if(mediaDatabase.getSoundList()!=null){
        	// A deep copy, so editing entities later cannot change this backup.
        	originalSoundList.addAll(ListUtils.deepCopy(mediaDatabase.getSoundList()));
        }

        // The screen size must be known before initViews, which makes the preview frame a square
        // as wide as the screen.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // 界面元素-从XML文件中装载
        initViews();
        
        // Read after initViews and used as the delay for tip popups.
        popupDelayMs=getResources().getInteger(R.integer.popup_delay_time);
    }
    
    // 初始化界面控件
    private void initViews() {
        // 声明所有界面控件1
        previewFrame = (FrameLayout) findViewById(R.id.conf_preview_container);
        previewButton = (Button) findViewById(R.id.conf_btn_preview);
        setAudioButton = (Button) findViewById(R.id.conf_set_audio);
        muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
        // The mute button is hidden but still gets a click listener below.
        muteButton.setVisibility(View.INVISIBLE);
        durationButton = (Button) findViewById(R.id.bt_duration_selection);
        seekTimeText = (TextView) findViewById(R.id.conf_text_seek);
        lengthText = (TextView) findViewById(R.id.conf_text_length);
        addMusicButton = (ImageButton) findViewById(R.id.conf_add_music);
        deleteMusicButton = (ImageButton) findViewById(R.id.conf_del_music);
        cancelMusicButton = (ImageButton) findViewById(R.id.conf_cancel_music);
        
        volumeLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
        videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
        musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
        volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);
        timelineView = (TimelineView) findViewById(R.id.conf_timeline_view);
        // 初始化默认值
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        previewFrame.setLayoutParams(params);
        // 绑定事件响应回调Listener
        glViewContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
        previewContainer = (FrameLayout)findViewById(R.id.fl_preview_container_common);
        
        ButtonClickListener btnListener = new ButtonClickListener();
        // 声明所有界面控件2:返回、下一步、标题
        backButton = (RelativeLayout) findViewById(R.id.rl_back);
        backButton.setOnClickListener(btnListener);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        nextButton = (RelativeLayout) findViewById(R.id.rl_next);
        nextButton.setOnClickListener(btnListener);
        findViewById(R.id.iv_next_tick).setVisibility(View.VISIBLE);
        titleText= (TextView) findViewById(R.id.tv_title);
        titleText.setText(getResources().getText(R.string.toolbox_multi_music));
		previewFrame.setOnClickListener(btnListener);
        previewButton.setOnClickListener(btnListener);
        addMusicButton.setOnClickListener(btnListener);
        deleteMusicButton.setOnClickListener(btnListener);
		cancelMusicButton.setOnClickListener(btnListener);
		volumeSeekBar.setOnSeekBarChangeListener(this);
		muteButton.setOnClickListener(btnListener);
        
        // 变量参数初始化
        addMusicButton.setEnabled(false);
        volumeSeekBar.setEnabled(false);
        deleteMusicButton.setEnabled(false);
        playbackHandler = new PlaybackHandler();
        timelineView.setOnTimelineListener(this);
        seekTimeText.setText("" + SystemUtility.getTimeMinSecFormt(0));
        
		durationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 编辑声音轴片段的时长
				showDurationDialog();
			}
		});
    }
    
	@Override
	protected void onRestart() {
		super.onRestart();
		restarted = true;
	}

    // 系统事件函数
    @Override
    protected void onPause() {
        super.onPause();
        isResumedVisible = false;
        com.umeng.analytics.MobclickAgent.onPause(this);
        //player暂停
        if(player != null && player.isPlaying() ){
        	pausedForResume = true;
    		player.pause();
        	player.pauseRender();
        	pauseMusicPlayback();
        }else{
        	pausedForResume = false;
        }
    }
    
	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		// Playback resumes 800 ms after resume, so the player and the music restart together after
		// the delay.
		if(pausedForResume){
			pausedForResume = false;
			playbackHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					player.play();
					startMusicPlayback();
					previewButton.setVisibility(View.GONE);
				}
			}, 800);
		}
		// The photo-movie tip appears only on a first resume, only for an "image" load type, and
		// only when the setting allows it.
		if(!restarted && "image".equals(loadType)){
			if(SettingsUtil.isShowPhotoMovieMusicTip(this)){
				timelineView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!isFinishing() && isResumedVisible){
							TipHelper.showTip(ConfigMusicActivity.this,timelineView,
									R.string.default_music_tip_photomovie , 0, 10, 0);
						}						
					}					
				}, popupDelayMs);
			}
		}     
		// Undoes the setRenderActive(false) done in onStop.
		if(player != null){
			player.setRenderActive(true);
		}
	}
    boolean pausedForResume=false;
	/**
	 * 同步多个FX状态到当前activity
	 * @param renderTime
	 */
    private void syncAfterPrepared(float renderTime){
		if (player == null || editor == null) {
			return;
		}
    	int tmp_cur_clip_index = editor.getClipIndex(renderTime);
		ArrayList<EditorClip> clipList = editor.getTimeline().getClipList();
		if (clipList != null) {
			LogUtil.d("ClearVideoPath",
					"EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
							+ tmp_cur_clip_index);
			// The index from getClipIndex is used without a bounds check.
			EditorClip nextPlayClip = clipList.get(tmp_cur_clip_index);
			if (nextPlayClip.type != MediaType.Image) {
				float ofsetTime = player.getRenderTime()
						- nextPlayClip.gVideoClipStartTime
						+ nextPlayClip.trimStartTime;
				LogUtil.d("ConfigMusicActivity", "prepared===" + player.getRenderTime() + "===" + nextPlayClip.gVideoClipStartTime + "===" + nextPlayClip.trimStartTime);
				if (ofsetTime > 0.1) {
					final float finalOfsetTime = ofsetTime;
					playbackHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							LogUtil.d("Seek",
									"seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
							// Seeks 10 ms past the computed position.
							player.seekVideoTo((int) (finalOfsetTime * 1000) + 10);
						}
					}, 0);

				}
				// 打开渲染的线程
				playbackHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(player != null){
							player.startRender();
						}
					}
				}, 0);
			}
		}
    }
 
    // 时间轴控制回调函数Start
    @Override
    public void onTimelineScroll(int timelineMsec) {
        // Converts the timeline scroll position to milliseconds. Seeking mode stays on until
        // onTouchTimelineUp clears it 200 ms after release.
        int seekTime = timelineView.toTimelineMsec((float) timelineMsec);
        LogUtil.d(logTag, "================>" + seekTime);
        seekTimeText.setText("" + SystemUtility.getTimeMinSecFormt(seekTime));
        if (player != null) {
            player.setSeeking(true);
        }
        seekPlayerToMsec(seekTime);
    }
    
    private void seekPlayerToMsec(int seekTime) {
    	// Seeks only while paused and after the total duration is known. Seeking to the exact end
    	// is moved back one millisecond. For example, 20000 ms in a 20000 ms timeline becomes
    	// 19999 ms, so the time still falls inside the last clip.
    	if (player != null && editor != null && !player.isPlaying() && totalDurationMsec != 0) {
    		//时间轴最后一帧回退1毫秒预览
    		if(seekTime == totalDurationMsec){
    			seekTime = seekTime-1;
    		}
    		float time = seekTime/1000.0f;
    		player.setRenderTime(time);
    		// Play state -1 is set on every seek where the state is not already -1.
    		if(player.getPlayState() != -1){//拖动时间轴要停止倒车播放
        		player.setPlayState(-1);//状态设置为正常播放
        	}  
            //计算当前时间在那一个片段
            ArrayList<EditorClip> clipArray = editor.getTimeline().getClipList();
            if (clipArray != null) {
                int cur_clip_index = editor.getClipIndex(time);
                EditorClip curClip = clipArray.get(cur_clip_index);
                // Only video clips need a decoder seek. Example: time 8.0 s, clip start 6.0 s,
                // trim 2.0 s gives a seek to 4000 ms. Negative offsets are skipped.
                if (curClip.type == MediaType.Video) {
                    //区间时间
                    float initTime = time - curClip.gVideoClipStartTime;
                    //片段原始时间
                    float initClipTm = initTime + curClip.trimStartTime;
                    //定位视频播放时间
                    if (initClipTm >= 0) {
                        player.seekVideoTo((int) (initClipTm * 1000));
                    }
                }
            }
        }
    } 
    
    /**
     * Sets the render time and, for a video clip, seeks the decoder. It returns the clip index, or
     * 0 when there is no player. It needs the editor to exist whenever the player does, which
     * initPlayer ensures.
     */
    private int seekPlayerToSeconds(float seconds) {
    	if (player == null) {
    		return 0;
    	}
		 //更新预览进度
        player.setRenderTime(seconds);
        //计算当前时间在那一个片段
        int clipIndex = editor.getClipIndex(seconds);
        MediaClip clip = mediaDatabase.getClip(clipIndex);
        if(clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE){
        	//区间时间
        	float offsetTime = seconds - editor.getClipStartTime(clipIndex);
        	//片段原始时间
        	int initClipTmMsec = clip.getTrimStartTime() + (int)(offsetTime * 1000);
            //定位视频播放时间
            player.seekVideoTo(initClipTmMsec);
        }
        return clipIndex;
    }
    @Override
    public void onSoundChanged(SoundEntity timeline) {
        // The argument is ignored, and the controls are refreshed from currentSound.
        updateSoundControls(currentSound);
    }

    @Override
    public void onTimelineTouchStart(TimelineView timelineView) {        
        // Pauses the video and the music directly instead of calling switchPreviewState, so the
        // selection is not recomputed here. The duration button is hidden while the timeline is
        // touched.
        if (player != null) {
            // 停止播放
            if (player.isPlaying()) {
                // 预览 播放->暂停
                player.pause();
                if(audioService != null){
                	audioService.pausePlay();
                }
                previewButton.setVisibility(View.VISIBLE);
            }
            // 隐藏音乐设置区域
            durationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onThumbMove(final int viewIndex, SoundEntity sound) {  
    	float renderTime = 0.0f;
        // Thumb 0 is the start edge and any other index is the end edge. Sound times are in
        // milliseconds.
        if (viewIndex == 0) {
        	renderTime = (float)sound.gVideoStartTime/1000;
        }else{
        	renderTime = (float)sound.gVideoEndTime/1000;
        }
    	seekTimeText.setText(SystemUtility.getTimeMinSecFormt((int)(renderTime*1000)));
    	seekPlayerToSeconds(renderTime);
    }

    @Override
    public void onTouchThumbUp(int viewIndex, SoundEntity sound) {
        if (player != null) {
        	
        	float renderTime = 0.0f;
            if (viewIndex == 0) {
                // For the start thumb, the player is first moved to the sound's start.
                int startClipIndex = seekPlayerToSeconds(sound.gVideoStartTime / 1000f);
                EditorClip clip = editor.getClip(startClipIndex);
                if (clip != null) {
                    // 判断是否是第一个声效，否则不处理预览**
                	if (clip.type == MediaType.Video && mediaDatabase.getSoundList().indexOf(sound) == 0) {
                		int cursorTime = FxNativeCleanup.getCurPlayingTime();
                		LogUtil.d("Music", "ConfigMusicActivity onTouchThumbUp curPlayingTime:" +cursorTime + " render_time:" + (player.getRenderTime()*1000));
                		// Converts the native playing time to timeline time. Example: clip start
                		// 4.0 s, trim 1.0 s and a native time of 3200 ms give 6200 ms.
                		int mpegRenderTime = (int)((clip.gVideoClipStartTime - clip.trimStartTime)*1000) + cursorTime ;	
                		LogUtil.d("Music", "ConfigMusicActivity onTouchThumbUp render_time:" +mpegRenderTime );
                		// A start at or past the sound's end is pulled back 500 ms before that
                		// end.
                		if(mpegRenderTime >= sound.gVideoEndTime ){
                			mpegRenderTime = sound.gVideoEndTime - 500 ;	
                		}
                		// Starts of 20 ms or less are snapped to zero.
                		if(mpegRenderTime <= 20 ){//时间轴在视频最后时，起点起点时间跳到末尾的时候会有一个小空隙（缩放问题）
                			mpegRenderTime = 0;
                		}
                		player.setRenderTime(mpegRenderTime / 1000f);
                		sound.gVideoStartTime = mpegRenderTime;	
                		
                		seekPlayerToSeconds(sound.gVideoStartTime/1000f);
                	}
                }
                renderTime = sound.gVideoStartTime / 1000f;

            } else {
            	renderTime = sound.gVideoEndTime / 1000f;
                // 结束,更新渲染起始时间
            	seekPlayerToSeconds(sound.gVideoEndTime/1000f);
            }
            // The duration button is shown again, and the cursor and label move to the released
            // edge.
            durationButton.setVisibility(View.VISIBLE);
            timelineView.setTimelineByMsec((int)(renderTime*1000));
            seekTimeText.setText(SystemUtility.getTimeMinSecFormt((int)(renderTime*1000)));
        }
    }
 
    @Override
    public void onTouchTimelineUp(boolean isPlayChangeState,float time) {
    	// The selection follows where the touch ended. Seeking mode is cleared after 200 ms.
    	updateSoundControls(timelineView.getCurSoundEntity());
    	playbackHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				player.setSeeking(false);
			}
        },200);	
    }
    // 时间轴控制回调函数end
    
    // 系统事件函数
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leaves without keeping the edits, the same as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitEditor(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.d(logTag, "dev onSaveInstanceState===>");
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Holds a picked sound until both the player and the editor exist. It is added either here in
     * onActivityResult or 800 ms after first focus.
     */
    private SoundEntity pendingSound = null;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(logTag, "dev onActivityResult>> resultCode:" + resultCode);
        // The branch depends on the result code, not the request code.
        switch (resultCode) {
            case RESULT_CANCELED://music Activity
            case 2:
                pendingSound = null;
                // A canceled result with no data still counts as a pick when the picker left a
                // static selection. In that case its saved clip index, render time and sound list
                // are restored.
                if (resultCode == RESULT_CANCELED && data == null  && MusicActivityNew.selectedSound != null) {
                	pendingSound = MusicActivityNew.selectedSound ;
                	clipIndex = MusicActivityNew.savedClipIndex;
                	editorRenderTime = MusicActivityNew.savedRenderTime;
                	if(mediaDatabase != null) {
        				mediaDatabase.setSoundList(MusicActivityNew.savedSoundList);
        			}
				}else
                if (data != null){
                	pendingSound = (SoundEntity) data.getSerializableExtra("item");
                }   
                // The static hand-off fields are cleared so a later result cannot reuse them.
                MusicActivityNew.selectedSound = null ;
                MusicActivityNew.savedSoundList = null ;
                if (pendingSound != null) {
                	if (editor != null && player != null) {
                		addSoundEntity(pendingSound);
                		pendingSound = null;
                	}
                	//可能editor未初始化，延时执行
                	Message msg = new Message();
                	msg.what = 43;
                	playbackHandler.sendMessage(msg);     
                }                                		
                break;
            case 12: {
                // 主动取消/更新音乐
                if (data != null) {
					boolean cancelAdd = data.getBooleanExtra("cancelMusic", false);
					// The cancel flag clears the music on the timeline and returns without a
					// refresh.
					if(cancelAdd){
						timelineView.cancelMusic();
						return;
					}
                	pendingSound = (SoundEntity) data.getSerializableExtra("item");
                	if (pendingSound != null) {
                		if (editor != null && player != null) {
                			addSoundEntity(pendingSound);
                			pendingSound = null;
                		}
                		//可能editor未初始化，延时执行
                    	Message msg = new Message();
                    	msg.what = 43;
                    	playbackHandler.sendMessage(msg);
                	}
                }
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * 在当前播放位置添加声音实体到时间轴
     */
    public void addSoundEntity(SoundEntity entity) {
        // Adds at the player's current render time.
        if (entity == null || mediaDatabase == null || editor == null || player == null) {
        	return;
        }
        // The timeline may not have the database yet when the add runs before initPlayer's posted
        // init.
        if (timelineView.getMediaDatabase() == null) {
            timelineView.setMediaDatabase(mediaDatabase);
        }
        // 计算起点的时间轴位置
        int editClipIndex = editor.getClipIndex(player.getRenderTime());
        // The timeline cursor is moved to the render time before addSound, so the cursor matches
        // the player when the sound is placed.
        timelineView.setTimelineByMsec((int)(player.getRenderTime() * 1000));
        EditorClip clip = editor.getClip(editClipIndex);
        if (timelineView.addSound(entity, clip)) {
        	seekTimeText.setText(SystemUtility.getTimeMinSecFormt(entity.gVideoStartTime));
        	
        	if (audioService != null) {
            	// The audio service is given the updated list so it plays the new sound.
            	audioService.setSoundList(mediaDatabase.getSoundList());
            }
                    	
        	currentSound = timelineView.findCurrentSound(true);
            updateSoundControls(currentSound);
            if(SettingsUtil.isShowTapClipTip(this)){
		        timelineView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!isFinishing()  && isResumedVisible){
							TipHelper.showTip(ConfigMusicActivity.this,timelineView,
									R.string.popup_tap_clip_tips, 0, 10, 0);
						}
						
					}
		        }, popupDelayMs);
            }
        } else {
            // When the add fails, a toast is shown, and a summary of the duration, the cursor and
            // each sound's start and end is printed and sent as an analytics event.
            ToastUtil.show(R.string.timeline_not_space);
			String tag = "dura="+totalDurationMsec+" - cur="+timelineView.getMsecForTimeline()+"{";
			for (int i = 0; i < mediaDatabase.getSoundList().size(); i++) {
				SoundEntity sound = mediaDatabase.getSoundList().get(i);
				tag += "g0="+sound.gVideoStartTime + "-g1="+sound.gVideoEndTime+" | ";
			}
			tag += "}";
			System.out.println("===="+tag);
			com.umeng.analytics.MobclickAgent.onEvent(this, "CONFIG_MUSIC_NO_SPACE_NEW", tag);
        }
    }
    
    private void exitEditor(boolean result) {
		// Back restores the original sounds. Confirm calls upCameraClipAudio.
		if (!result) {
			mediaDatabase.setSoundList(originalSoundList);
		} else {
			mediaDatabase.upCameraClipAudio();
		}
		if (player != null) {
			// The player is stopped and released before its GL view is removed from the container.
			player.stopVideo();
			player.release();
		}
		glViewContainer.removeAllViews();
		unbindAudioService();
        Intent intent = new Intent(ConfigMusicActivity.this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);

        // 改变启动类型 
        intent.putExtra("isConfigTextEditor", true);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
		intent.putExtra("glWidthConfig", configGlWidth);
		intent.putExtra("glHeightConfig", configGlHeight);
		// Result code 6 returns the database and the measured preview size to EditorActivity.
		setResult(6, intent);
		finish();
    }
    
    /**
     * 预览状态控制
     * 
     * @param isStopped
     *            当前状态 true :停止 false:播放
     */
    private void switchPreviewState(boolean isStopped) {
        // When stopping, music pauses before the video and the sound under the cursor is
        // reselected. When playing, the selection is reset, music starts before the video, and the
        // play state is set to -1.
        if (isStopped) {
            // 底层播放状态更新
        	pauseMusicPlayback();
            player.pause();
            
            // 更新播放状态显示
            previewButton.setVisibility(View.VISIBLE);
            currentSound = timelineView.findCurrentSound(true);
            updateSoundControls(currentSound);
        } else {
            previewButton.setVisibility(View.GONE);
            // 隐藏时长按钮
            durationButton.setVisibility(View.GONE);
            //播放前重置timeLine为第一个选中状体
            timelineView.resetSelection();
        	startMusicPlayback();
            player.play();
            if(player.getPlayState() != -1){//拖动时间轴要停止倒车播放
        		player.setPlayState(-1);//状态设置为正常播放
        	}
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// exitEditor releases the player on back and confirm; a destroy without it releases it here.
    	if (player != null && !isFinishing()) {
    		player.release();
    	}
    	// Safe to repeat, because unbindAudioService does nothing once audioService is null.
    	unbindAudioService();
    }
    
    
    // 音效控制代码 start
    
    private ServiceConnection serviceConnection = new ServiceConnection() {
    	@Override
        public void onServiceDisconnected(ComponentName name) {
    		// Only the reference is cleared here.
    		audioService = null;    		
    		LogUtil.d(logTag, "onServiceDisconnected=============断开绑定============");
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.d(logTag,"onServiceConnected =============绑定成功============");
			audioService = ((AudioClipService.AudioClipBinder)service).getService();
			if(audioService != null){
				audioService.setSoundList(mediaDatabase.getSoundList());
				LogUtil.d(logTag,"onServiceConnected====>" + timelineView.getMsecForTimeline() );
				
				audioService.startPlay();
			}
		}
 
    };
    
    private void bindAudioService(){
    	// Binds only while no service reference is held.
    	if(audioService == null){
    		bindService(new Intent(this, AudioClipService.class), serviceConnection, Context.BIND_AUTO_CREATE);	    	
    	}
    }
    
	private void unbindAudioService() {
		// Releases the service, clears the reference and then unbinds. Exceptions are printed and
		// ignored.
		if (audioService != null) {
			try {
				audioService.release();
				this.audioService = null;
				unbindService(serviceConnection);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
    
    /**
     * Starts the music, or binds the service first if it is not yet connected. The connection
     * callback then starts playback.
     */
    private synchronized void startMusicPlayback(){
    	if(audioService != null){
    		audioService.startPlay();
    	}
    	else{
    		bindAudioService();
    	}
    }
    
    private synchronized void pauseMusicPlayback(){
    	if(audioService != null){
    		audioService.pausePlay();
    	}
    }
    // 音乐控制代码 end

	private void updateSoundControls(SoundEntity sound) {
		
        // With no sound, only the add button is shown. Otherwise the volume split is shown: for
        // example, musicset_video 30 shows video 30% and music 70%. The first call also enables
        // the add button.
        currentSound = sound;
        if (sound != null) {
            addMusicButton.setVisibility(View.GONE);
            deleteMusicButton.setVisibility(View.VISIBLE);
            volumeLayout.setVisibility(View.VISIBLE);
            volumeSeekBar.setProgress(sound.musicset_video);            
            videoVolumeText.setText(sound.musicset_video + "%");
            musicVolumeText.setText((100-sound.musicset_video) + "%");
            durationButton.setVisibility(View.VISIBLE);
        } else {
            addMusicButton.setVisibility(View.VISIBLE);
            deleteMusicButton.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.GONE);
            durationButton.setVisibility(View.GONE);
        }
        if (!addMusicButton.isEnabled()) {
            addMusicButton.setEnabled(true);
        }
	}
	
	private void initPlayer() {
    	// Any earlier player is removed from the container and released before a new one is built.
    	if(player != null){
    		glViewContainer.removeView(player.getView());
    		player.release();
    		player = null;
    	}
    	EffectNameUtil.reset();
    	editor = null;
		player = new EditorPlayer(this, playbackHandler);		
		
		// The player view and the preview container are sized to glWidth by glHeight.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(glWidth, glHeight);
		player.getView().setLayoutParams(params);
		EffectNameUtil.setSize(glWidth, glHeight);
		
		player.getView().setVisibility(View.VISIBLE);
		glViewContainer.removeAllViews();
		glViewContainer.addView(player.getView());
		
		previewContainer.setLayoutParams(new android.widget.FrameLayout.LayoutParams(glWidth, glHeight, Gravity.CENTER));
		
        LogUtil.d("OpenGL", "changeGlViewSizeDynamic width:"+glWidth+" height:"+glHeight);
		// A view that is not laid out yet reports 0, so the requested size is used instead.
		configGlWidth = player.getView().getWidth() == 0 ? glWidth :player.getView().getWidth();
		configGlHeight = player.getView().getHeight() == 0 ? glHeight :player.getView().getHeight();
		if(editor == null){			   
			// The render time and a one-clip range are set before the ClipManager is built.
			player.setRenderTime(editorRenderTime);	
			player.setClipRange(clipIndex, clipIndex + 1);
			editor = new ClipManager(this, player, playbackHandler);	
			// The reset message is queued before the runnable below, so the database is reloaded
			// before the total duration is read.
			Message msg = new Message();
			msg.what = 8;
			playbackHandler.sendMessage(msg);

			playbackHandler.post(new Runnable() {
				@Override
				public void run() {
					if (editor.getTimeline() != null) {
						float duration = editor.getTimeline().getTotalDuration();
						LogUtil.d(logTag, "视频片段的总时间：" + duration);
						// Example: 12.5 s gives 12500 ms, which sizes the timeline and the length
						// label.
						totalDurationMsec = (int) (duration * 1000);
						timelineView.init(mediaDatabase, totalDurationMsec);
						lengthText.setText(""+ SystemUtility.getTimeMinSecFormt((int) (duration * 1000)));
						LogUtil.d("FX_STATE_PLAY_RESET_MEDIABASE",
								"changeGlViewSizeDynamic--->" + duration);
					}
					volumeSeekBar.setEnabled(true);
					deleteMusicButton.setEnabled(true);
				}
			});
		}
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only the first focus builds the player. Later focus changes only update
		// isResumedVisible.
		isResumedVisible = hasFocus;
		if(firstFocus){
			firstFocus = false;
			initPlayer();
			playerReady = true;
			playbackHandler.post(new Runnable() {	 
				@Override
				public void run() {
					// Runs after the queued reset. It seeks the video inside clipIndex to
					// editorRenderTime, places the cursor and selects the sound under it.
					MediaClip clip = mediaDatabase.getClip(clipIndex);
    				if(clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE){
    					float offsetTime = editorRenderTime - editor.getClipStartTime(clipIndex);
    					// Example: render time 7.0 s, clip start 5.0 s and trim 1000 ms give a
    					// seek to 3000 ms.
    					int initClipTmMsec = clip.getTrimStartTime() + (int)(offsetTime * 1000);
    					player.seekVideoTo(initClipTmMsec);
    				}
                    timelineView.moveToMsec((int)(editorRenderTime*1000), false);
                    seekTimeText.setText(SystemUtility.getTimeMinSecFormt((int)(editorRenderTime*1000)));
                    currentSound = timelineView.findCurrentSound(false);
                    updateSoundControls(currentSound);
                    
                    if (pendingSound != null) {        			
            			// A pending pick is added 800 ms later.
            			playbackHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								addSoundEntity(pendingSound);
								pendingSound = null;
								
							}
						}, 800);
            		}
				}
			});	
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is the video's share, and the music gets the rest. Example: progress 30 gives
		// music 70 and a service volume of 0.7.
		int volumeNew = 100 - progress;
		// 100 is pushed back to 99, and setProgress calls this method again with 99. The music
		// share therefore never drops below 1.
		if(progress == 100){
			volumeSeekBar.setProgress(progress-1);
			return;
		}
		videoVolumeText.setText(progress + "%");
		musicVolumeText.setText(volumeNew + "%");	
		
		// Depending on the FxConfig flag, either only the selected sound changes, or every sound
		// and voice changes.
		if(FxConfig.singleSoundVolume){
			if (currentSound != null) {
			    currentSound.musicset_video = progress;
			}
		}else{
		    ArrayList<SoundEntity> sounds = mediaDatabase.getSoundList();
			if (sounds != null) {
			    int len = sounds.size();
			    for (int i = 0; i < len; i++) {
			        SoundEntity entity = sounds.get(i);
			        if (entity != null) {
			        	entity.musicset_video = progress;
			        }
			    }
			}
			ArrayList<SoundEntity> voices = mediaDatabase.getVoiceList();
			if (voices != null) {
				int len = voices.size();
				for (int i = 0; i < len; i++) {
					SoundEntity entity = voices.get(i);
					if (entity != null) {
						entity.musicset_video = progress;
					}
				}
			}
		}
		if(audioService != null){
			audioService.setVolume(volumeNew/100.0f, volumeNew/100.0f);
		}
		// A zero video share shows a toast.
		if (progress == 0) {
			ToastUtil.show(R.string.video_mute_tip);
		}
		// A refresh is posted on every change, including programmatic setProgress calls from
		// updateSoundControls.
		Message msg = new Message();
    	msg.what = 43;
    	playbackHandler.sendMessage(msg);
    }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	@Override
    public void onStop() {
        super.onStop();
        LogUtil.d(logTag, "ConfigMusicActivity stopped");
        // Rendering is turned off, and onResume turns it back on. The render thread is also
        // released when FxConfig asks for it.
        if (player != null) {
        	// 关闭渲染的线程
            player.setRenderActive(false);

            if(true == FxConfig.releaseRenderThreadOnStop){            	
                if(player != null && player.getView() != null) {
                		HLRenderThread.release();
                	}
            }            
        }
        
    }
    
    private void showDurationDialog() {
		// Opens only when a sound is selected and playback is paused. The dialog gets the total
		// length in milliseconds, the current position, and the sound's start and end.
		if (player != null && editor != null && currentSound != null) {
			if (player.isPlaying()) {
				ToastUtil.show(R.string.voice_info1);
			} else {
				View.OnClickListener rightClick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag holds the new start and end in milliseconds. If both changed,
						// both are set and the cursor moves to the start. If only the end changed,
						// the cursor moves to the end. If only the start changed, the cursor moves
						// to the start.
						int[] time = (int[]) v.getTag();
						if (time[1] != currentSound.gVideoEndTime
								&& time[0] != currentSound.gVideoStartTime) {
							// duration change
							currentSound.gVideoEndTime = time[1];
							currentSound.gVideoStartTime = time[0];
							timelineView.moveToMsec(
									currentSound.gVideoStartTime,
									true);
						} else if (time[1] != currentSound.gVideoEndTime) {
							// length change                			
							currentSound.gVideoEndTime = time[1];
							timelineView.moveToMsec(
									currentSound.gVideoEndTime,
									true);
						} else if (time[0] != currentSound.gVideoStartTime) {
							// offset change                			
							currentSound.gVideoStartTime = time[0];
							timelineView.moveToMsec(
									currentSound.gVideoStartTime,
									true);
						}
					}
				};
					int pos = (int)(player.getRenderTime()*1000);
					DialogFactory.showMusicDurationDialog(this, rightClick, null,
							(int)(editor.getTimeline().getTotalDuration()*1000), pos, currentSound.gVideoStartTime, currentSound.gVideoEndTime);
			}
		}
	}
    
}
