/*
 * Lets the user record voice-over takes and add audio files against a video timeline, with a live
 * preview player and per-entry volume. The first window focus builds the EditorPlayer and
 * ClipManager. From then on PreviewHandler drives the screen on the UI thread: playback progress
 * keeps the VoiceTimelineView, the time label and the VoiceClipService in step, and record
 * messages extend or finalise a take. Holding the record button starts the recorder and a
 * background thread that sends a tick every recordIntervalMs until the video end; releasing the
 * button, or reaching the end, moves the state to done. Voice entries live in the shared
 * MediaDatabase: a deep copy taken in onCreate is restored when the user backs out, and exitEditor
 * hands the database back to EditorActivity with result code 6.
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
import android.view.MotionEvent;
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
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.VoiceTimelineView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.TipHelper;
import com.obsavel.videoeditor.tool.RecordStatus;
import com.obsavel.videoeditor.paintutil.TimeUtil;
import com.obsavel.videoeditor.util.DialogFactory;
import com.obsavel.videoeditor.util.ListUtils;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;
import hl.productor.player.EditorPlayer;

import java.util.ArrayList;
import java.util.List;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * Acts as its own volume SeekBar listener and as the timeline's listener, so timeline seeks, drags
 * and entity changes all arrive in this class.
 */
public class ConfigVoiceActivity extends BaseActivity implements
		SeekBar.OnSeekBarChangeListener, VoiceTimelineView.TimelineListener {
	private static final String tag = "ConfigVoiceActivity";
	// 播放器画布的宽,返回视频编辑界面时传回
	private static int glViewWidth;
	// 播放器画布的高,返回视频编辑界面时传回
	private static int glViewHeight;
	private FrameLayout previewContainer;
	private FrameLayout previewTouchArea;
	private Button previewButton;
	private RelativeLayout backButtonLayout;
	private RelativeLayout nextButtonLayout;
	private ImageButton addMusicButton;
	private ImageButton deleteMusicButton;
	private Button setAudioButton;
	private Button muteButton;
	private TextView lengthText;
	private TextView seekTimeText;
	private Button durationSelectionButton;
	private VoiceTimelineView timelineView;
	private LinearLayout volumeSeekLayout;
	private TextView videoVolumeText;
	private TextView musicVolumeText;
	private SeekBar volumeSeekBar;
	private RelativeLayout glViewContainer;
	private TextView titleText;
	private Button addAudioButton;
	private MediaDatabase mediaDatabase;
	private SoundEntity currentSoundEntity;
	private VoiceClipService voiceService = null;

	/**
	 * Filled from the display metrics in onCreate; initViews uses screenWidth as the preview
	 * container's height, which gives a square preview area.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	/**
	 * Read from the launching intent, falling back to the last static glViewWidth/glViewHeight;
	 * rebuildPlayer sizes both the player view and the touch area with them.
	 */
	public static int editorGlWidth = 0;
	public static int editorGlHeight = 0;
	public static boolean isPlaybackEnabled = true;
	/**
	 * A deep copy of the voice list as it was on entry; exitEditor(false) puts it back so that
	 * changes are discarded.
	 */
	private ArrayList<SoundEntity> backupVoiceList;

	/**
	 * Holds the last non-zero musicset_video value, so that the mute toggle can restore it after
	 * setting every entry to zero.
	 */
	private int lastMusicVolume = 0;
	private EditorPlayer editorPlayer;
	private ClipManager clipManager;
	private PreviewHandler previewHandler;
	/**
	 * Stays zero until the runnable posted by rebuildPlayer reads the timeline's total duration;
	 * seekVideoToTimeline does nothing while it is zero, and the recording thread stops once
	 * recordTimeMsec reaches it.
	 */
	private int videoDurationMsec;

	/* 录制状态 */
	private final int idleState = 2457;
	/**
	 * The recording and done states double as PreviewHandler message codes, so a recording tick is
	 * sent as recordingState and finishing a take is sent as recordDoneState.
	 */
	private final int recordingState = 2458;
	private final int recordDoneState = 2459;
	/**
	 * Volatile because the recording thread's loop reads it while the UI thread changes it.
	 */
	private volatile int recordState = idleState;
	/**
	 * Starts at the player's render time in ms and grows by recordIntervalMs per tick. It decides
	 * when the loop reaches the video end and is otherwise only logged.
	 */
	private int recordTimeMsec;
	private int recordIntervalMs = 100;
	/**
	 * Wall-clock start of the take; the done handler passes the elapsed time to finishRecord.
	 */
	private long recordStartTime = 0;
	/**
	 * The timeline position where the take began; a take that is too short scrolls the timeline
	 * and the video back to it.
	 */
	private int recordStartTimelineMsec;
	/* 播放静音状态控制 */
	private boolean videoMutedByTouch = false;
	private boolean isWindowFocused;

	/**
	 * Clip index seen by the last progress message. It starts at -1, so the first change only
	 * stores the index and does not stop or flag the player.
	 */
	int currentClipIndex = -1;
	/**
	 * 编辑器时间线,画布时间,秒
	 */
	private float editorRenderTime = 0;
	/**
	 * Clip whose range is handed to setClipRange when the player is built.
	 */
	private int editorClipIndex = 0;
	/**
	 * 音频同步保护
	 */
	public boolean isSyncingVoice = false;

	/**
	 * Created in initViews on the UI thread, so every message runs on the main looper. The player
	 * and ClipManager receive this handler and post progress and state messages to it, and the
	 * activity also sends its own record and sync messages here.
	 */
	private class PreviewHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Messages that come before rebuildPlayer has created the player and manager are
			// dropped.
			if (editorPlayer == null || clipManager == null)
				return;

			switch (msg.what) {
			case 3: { // 播放进度
				Bundle bundle = msg.getData();
				// 更新播放控制条显示
				float tmp_cur_time = bundle.getFloat("cur_time");
				float tmp_total_time = bundle.getFloat("total_time");
				int mseconds = (int) (tmp_cur_time * 1000);
				// When the current time converts to one ms short of the total, for example 9999
				// against a total that converts to 10000, it is raised to the total so the end of
				// the timeline and label are reached.
				if (mseconds == (int) (tmp_total_time * 1000) - 1) {
					mseconds = (int) (tmp_total_time * 1000);
				}
				// The voice service seeks to the player's own render time and not to the value
				// carried by the message.
				int cur_time = (int) (editorPlayer.getRenderTime() * 1000);

				if (voiceService != null) {
					voiceService.seekTo(cur_time);
				}

				LogUtil.d(tag, "111111111111===play=============>" + tmp_cur_time
						+ "--->" + mseconds);
				// A time of zero means playback is back at the start: the voice is paused if the
				// player stopped, the timeline and label rewind, the entry under the cursor is
				// reselected and the preview frame is re-seeked.
				if (tmp_cur_time == 0) {
					if (!editorPlayer.isPlaying()) {
						pauseVoiceService();
					}
					timelineView.scrollToMsec(0, false);
					seekTimeText.setText("" + SystemUtility.getTimeMinSecFormt(0));
					currentSoundEntity = timelineView.updateCurSoundEntity(true);
					updateVoiceControls(currentSoundEntity, recordState);
					seekPreviewToTime(tmp_cur_time);

				} else {

					if (editorPlayer.isPlaying()) {
						// While recording, progress leaves the timeline, label and controls alone;
						// the recordingState ticks call updateRecord instead.
						if (recordState != recordingState) {
							currentSoundEntity = timelineView.updateCurSoundEntity(false);
							updateVoiceControls(currentSoundEntity, recordState);
							timelineView.scrollToMsec(mseconds, false);
							seekTimeText.setText(""
									+ SystemUtility.getTimeMinSecFormt(mseconds));
						}
					}
				}

				// Runs once, on the first progress message, so the controls match the entry under
				// the cursor even before any user action.
				if (isFirstProgress) {
					isFirstProgress = false;
					currentSoundEntity = timelineView.updateCurSoundEntity(true);
					updateVoiceControls(currentSoundEntity, recordState);
				}
				Integer clipIndex = Integer.valueOf(clipManager.getClipIndex(tmp_cur_time));
				// On a clip change with both indices inside the list, going from video to image
				// stops the video and updates the play flag, and going from image to video only
				// updates the flag.
				if (currentClipIndex != clipIndex) {
					ArrayList<EditorClip> clipList = clipManager.getTimeline().getClipList();
					if (currentClipIndex >= 0 && clipList.size() - 1 >= currentClipIndex
							&& clipIndex >= 0 && clipList.size() - 1 >= clipIndex) {
						EditorClip fromClip = clipList.get(currentClipIndex);
						EditorClip toClip = clipList.get(clipIndex);

						if (fromClip.type == MediaType.Video
								&& toClip.type == MediaType.Image) {
							editorPlayer.stopVideo();
							editorPlayer.updatePlayFlag();
						} else if (fromClip.type == MediaType.Image
								&& toClip.type == MediaType.Video) {
							editorPlayer.updatePlayFlag();
						}
					}

					currentClipIndex = clipIndex;
				}

				break;
			}

			case 8: { // 重置媒体数据
				if (isMediaReady) {
					// rebuildPlayer sends this message. isMediaReady is set right after
					// rebuildPlayer returns, before this same-thread message is handled, so the
					// database load runs on the first build.
					clipManager.loadMediaDatabase(mediaDatabase);
					clipManager.updateState(true, 0);
					editorPlayer.setPlayState(1);
				}

				break;
			}

			case 0: // 播放停止
				LogUtil.d(null, "ConfigVoiceActivity PreviewHandler.handleMessage FX_STATE_PLAY_STOP");
				// If the video stops while recording, the take is finished as well.
				editorPlayer.stopPlayback();
				previewButton.setVisibility(View.VISIBLE);
				if (recordState == recordingState) {
					recordState = recordDoneState;
					previewHandler.sendEmptyMessage(recordDoneState);
				}
				break;
			case recordingState:
				LogUtil.d(tag, "recordTime=" + recordTimeMsec);
				// The value from updateRecord, as the logs name it: 0 is an error and 1 is done,
				// and both move to the done state unless it is already set; 2 means the take
				// continues.
				int state = timelineView.updateRecord(recordIntervalMs);
				LogUtil.d(null, "ConfigVoiceActivity PreviewHandler.handleMessage state:" + state);
				switch (state) {
				case 0:
					LogUtil.d(tag, "record_ing error!");
					if (recordState != recordDoneState) {
						// 录制出错,停止录制
						recordState = recordDoneState;
						sendEmptyMessage(recordDoneState);
					}
					break;
				case 1:
					LogUtil.d(tag, "record_done!");
					if (recordState != recordDoneState) {
						recordState = recordDoneState;
						sendEmptyMessage(recordDoneState);
					}
					break;
				case 2:
					LogUtil.d(tag, "record_ing success!");
					break;
				}

				break;
			case recordDoneState: {
				// The recorder file path from stopRecord and the elapsed wall-clock time go to
				// finishRecord, whose result picks the outcome below.
				long elapsedMs = System.currentTimeMillis() - recordStartTime;
				String path = RecordStatus.stopRecord(ConfigVoiceActivity.this);
				int type = timelineView.finishRecord(
						ConfigVoiceActivity.this, path, elapsedMs);
				LogUtil.d(null, "ConfigVoiceActivity PreviewHandler.handleMessage type:" + type);
				// Result 1 (too short) drops the entry, returns the timeline and video to the
				// take's start, restores the add buttons and shows a tip after popupDelayMs, but
				// only if the activity is still focused and not finishing. Result 2 gives the
				// service the updated voice list.
				switch (type) {
				case 1: // 录制时长太短
					currentSoundEntity = null;
					timelineView.scrollToMsec(recordStartTimelineMsec, true);
					seekVideoToTimeline(recordStartTimelineMsec);
					addMusicButton.setVisibility(View.VISIBLE);
					deleteMusicButton.setVisibility(View.GONE);
					addAudioButton.setVisibility(View.VISIBLE);
					addMusicButton.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!isFinishing() && isWindowFocused) {
							TipHelper.showTip(
									ConfigVoiceActivity.this,
									addMusicButton, R.string.record_too_short,
									0, 0, 0);
							}
						}
					}, popupDelayMs);
					break;
				case 2:
					if (voiceService != null) {
						voiceService.setVoiceList(mediaDatabase
								.getVoiceList());
					}
					ToastUtil.show(R.string.record_completed);
					break;
				}
				// After either outcome, entries with an empty range or a duration under 1000 are
				// pruned.
				removeInvalidVoices();
				LogUtil.d(tag, "recordTime=" + recordTimeMsec + "  path=" + path
						+ "<timeTmp--->" + elapsedMs);
				break;
			}
			case 25: { // 视频准备完成
				Bundle bundle = msg.getData();
				boolean is_playing = bundle.getBoolean("state");
				// Once a video is prepared, the preview is re-seeked to the current render time.
				seekPreviewToTime(editorPlayer.getRenderTime());
				break;
			}
			case 43: // 同步音效
					// isSyncingVoice guards against a nested sync while one is running.
					if (!isSyncingVoice && clipManager != null) {
					isSyncingVoice = true;
					clipManager.syncMediaDatabase(
							mediaDatabase);
					isSyncingVoice = false;
				}
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conf_voice);
		Intent intent = getIntent();
		mediaDatabase = (MediaDatabase) intent
				.getSerializableExtra("serializableImgData");
		editorGlWidth = intent.getIntExtra("glWidthEditor", glViewWidth);
		editorGlHeight = intent.getIntExtra("glHeightEditor", glViewHeight);
		editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
		editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
		backupVoiceList = new ArrayList<SoundEntity>();
		// Without a voice list the backup stays an empty list.
		if (mediaDatabase.getVoiceList() != null) {
			backupVoiceList.addAll(ListUtils
					.deepCopy(mediaDatabase.getVoiceList()));
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		initViews();

		removeInvalidVoices();

		popupDelayMs = getResources().getInteger(
				R.integer.popup_delay_time);
	}

	/**
	 * Walks the list backwards so that a removal does not shift entries not yet visited. An entry
	 * is removed when its end is not after its start, for example start 5000 and end 5000, or when
	 * its duration is below 1000, for example 800.
	 */
	private void removeInvalidVoices() {
		// 去除播放无效的音效
		if (mediaDatabase != null) {
			ArrayList<SoundEntity> voiceList = mediaDatabase.getVoiceList();
			if (voiceList != null) {
				for (int i = voiceList.size() - 1; i >= 0; i--) {
					SoundEntity curSoundEntity = voiceList.get(i);
					if (curSoundEntity.gVideoEndTime <= curSoundEntity.gVideoStartTime
						|| curSoundEntity.duration < 1000) {
						voiceList.remove(i);
					}
				}

			}
		}
	}

	private void initViews() {
		previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
		// The height is screenWidth, so the preview container is as tall as the screen is wide.
		LinearLayout.LayoutParams rLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
		previewContainer.setLayoutParams(rLayout);
		previewButton = (Button) findViewById(R.id.conf_btn_preview);
		previewTouchArea = (FrameLayout) findViewById(R.id.fl_preview_container_common);
		muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
		muteButton.setVisibility(View.INVISIBLE);

		setAudioButton = (Button) findViewById(R.id.conf_set_audio); // 设置

		lengthText = (TextView) findViewById(R.id.conf_text_length);
		seekTimeText = (TextView) findViewById(R.id.conf_text_seek);
		timelineView = (VoiceTimelineView) findViewById(R.id.conf_timeline_view);

		addMusicButton = (ImageButton) findViewById(R.id.conf_add_music);
		deleteMusicButton = (ImageButton) findViewById(R.id.conf_del_music);
		addAudioButton = (Button) findViewById(R.id.conf_add_audio);
		glViewContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);

		volumeSeekLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);

		videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
		TextView textView = (TextView) findViewById(R.id.conf_volume_music_label);
		musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
		textView.setText(R.string.voice);

		volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);	
		ButtonClickListener listener = new ButtonClickListener();

		backButtonLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backButtonLayout.setOnClickListener(listener);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);

		nextButtonLayout = (RelativeLayout) findViewById(R.id.rl_next);
		nextButtonLayout.setOnClickListener(listener);
		findViewById(R.id.iv_next_tick).setVisibility(View.VISIBLE);

		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getResources().getText(R.string.toolbox_sound));

		previewContainer.setOnClickListener(listener);
		previewButton.setOnClickListener(listener);
		deleteMusicButton.setOnClickListener(listener);
		addAudioButton.setOnClickListener(listener);
		muteButton.setOnClickListener(listener);
		volumeSeekBar.setOnSeekBarChangeListener(this);
		// These controls stay disabled until the player is built: rebuildPlayer's posted runnable
		// enables the volume bar and delete button, and updateVoiceControls enables the record
		// button.
		addMusicButton.setEnabled(false);
		volumeSeekBar.setEnabled(false);
		deleteMusicButton.setEnabled(false);
		addMusicButton.setOnTouchListener(new View.OnTouchListener() {

			// 按住录音,松开停止录音
			public boolean onTouch(View v, MotionEvent event) {
				// Before the player exists the touch is still consumed, but nothing happens.
				if (editorPlayer != null) {

					switch (event.getAction()) {
					case android.view.MotionEvent.ACTION_DOWN:
						removeInvalidVoices();

						// Recording is refused during playback and while a take is already
						// running; a repeated press is swallowed.
						if (editorPlayer.isPlaying()) {
							// 正在播放
							ToastUtil.show(R.string.voice_info1);
							return true;
						}
						if (recordState == recordingState) {
							// 正在录制
							return true;
						}
						// 时间线所在的clip
						int clipIndex = clipManager.getClipIndex(
								editorPlayer.getRenderTime());
						// 将预览的起始位置改变(不管录制是否成功)
						timelineView.setTimelineByMsec((int)(editorPlayer.getRenderTime() * 1000));
						// A placeholder entry is placed at the cursor before recording starts; a
						// null result means the timeline has no room there.
						EditorClip timelineClip = clipManager.getClip(clipIndex);
						currentSoundEntity = timelineView.addSoundEntity(timelineClip,
								true, true);
						if (currentSoundEntity == null) {
							ToastUtil.show(R.string.timeline_not_space);
							// Sends an analytics event with the duration, the cursor and each
							// voice range. Any exception is swallowed so that reporting cannot
							// break the touch handling.
							try {
								String info = ("dura="
										+ videoDurationMsec
										+ " - cur="
										+ timelineView.getMsecForTimeline() + "{");
										for (int i = 0; i < mediaDatabase.getVoiceList().size(); i++) {
											SoundEntity voice = mediaDatabase.getVoiceList().get(i);
											info += ("g0=" +  voice.gVideoStartTime + "-g1=" + voice.gVideoEndTime + " | ");
										}
										info += "}";
										com.umeng.analytics.MobclickAgent.onEvent(ConfigVoiceActivity.this, "CONFIG_VOICE_NO_SPACE_NEW", info);
							}catch (Exception e){ }

							return true;
						}

						// The start time and timeline position are captured whatever startRecord
						// returns; each failure result removes the placeholder entry again.
						int state = RecordStatus.startRecord(ConfigVoiceActivity.this);
						recordStartTime =  TimeUtil.getCurrentTime();
						recordStartTimelineMsec = timelineView.getMsecForTimeline();
						switch (state) {
						case RecordStatus.STORAGE_UNAVAILABLE:
							ToastUtil.show(R.string.unvailable_sd);
							timelineView
									.deleteSoundEntity(currentSoundEntity, true);
							break;
						case RecordStatus.BUSY:
							timelineView
									.deleteSoundEntity(currentSoundEntity, true);
							break;
						case RecordStatus.NO_PERMISSION:
							ToastUtil.show(R.string.disallow_record_tips);
							timelineView
									.deleteSoundEntity(currentSoundEntity, true);
							break;
						case RecordStatus.AUDIO_ERROR:
							ToastUtil.show(R.string.audio_exception);
							timelineView
									.deleteSoundEntity(currentSoundEntity, true);
							break;
						default:
							// Success path: the state becomes recording before the thread starts,
							// because the thread's loop runs only while that state holds.
							recordState = recordingState;
							timelineView.startRecording();
							editorPlayer.setState(7);
							// Ticks by a fixed step instead of the clock. For example, a render
							// time of 2.0 s, a video of 5000 ms and an interval of 100 give 30
							// ticks before recordTimeMsec reaches 5000 and the thread asks for the
							// done state.
							Thread thread = new Thread(new Runnable() {

								@Override
								public void run() {
									recordTimeMsec = (int) (editorPlayer.getRenderTime() * 1000);
									while (recordState == recordingState) {
										LogUtil.d(null, "ConfigVoiceActivity recording^^^ recordTime：" + recordTimeMsec + " videoMsecDuration:" + videoDurationMsec);

										// The video mute is reapplied on every pass for as long as
										// the take lasts.
										editorPlayer.setVideoMute(true, true);
										if (recordTimeMsec >= videoDurationMsec) {
											// The done state is set on the UI thread, as a release of
											// the button sets it, so the take is finished once.
											previewHandler.post(new Runnable() {

												@Override
												public void run() {
													if (recordState == recordingState) {
														recordState = recordDoneState;
														previewHandler
																.sendEmptyMessage(recordDoneState);
													}
												}
											});
											break;
										} else {
											try {
												Thread.sleep(recordIntervalMs);
												recordTimeMsec += recordIntervalMs;
												previewHandler.sendEmptyMessage(recordingState);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}

									}

								}
							});
							thread.start();

							// Playback is started through the handler, so the player call and the
							// view change happen on the UI thread.
							previewHandler.post(new Runnable() {
								
								@Override
								public void run() {
									videoMutedByTouch = true;
									editorPlayer.play();
									previewButton
											.setVisibility(View.GONE);
									// 在录制时候实现视频静音的功能
									LogUtil.d("setVideoVol", "ConfigVoiceActivity.setOnTouchListener ACTION_DOWN mute:true");
								}
							});
							break;
						}
						break;

					case android.view.MotionEvent.ACTION_UP:
					case android.view.MotionEvent.ACTION_CANCEL:
						// Release or cancel posts the pause and unmute, then finishes the take
						// right away if it is still recording; the posted pause runs later on the
						// same thread.
						editorPlayer.setState(4);

						previewHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if (videoMutedByTouch) {
									videoMutedByTouch = false;
									editorPlayer.pause();
									previewButton
											.setVisibility(View.VISIBLE);
									LogUtil.d("setVideoVol", "ConfigVoiceActivity.setOnTouchListener ACTION_UP mute:false");

									editorPlayer.setVideoMute(false, true);
								}
							}
						});

						if (recordState == recordingState) {
							recordState = recordDoneState;
							previewHandler.sendEmptyMessage(recordDoneState);
						}
						break;
					default:
						break;
					}
				}
				return true;
			}
		});
		// Created before the player, which is built later with this handler.
		previewHandler = new PreviewHandler();
		timelineView.setOnTimelineListener(this);
		seekTimeText.setText("" + SystemUtility.getTimeMinSecFormt(0));

		durationSelectionButton = (Button) findViewById(R.id.bt_duration_selection);
		durationSelectionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDurationSelector();
			}
		});

	}
	boolean wasPlayingOnPause = false;
	@Override
	protected void onPause() {
		super.onPause();
		isWindowFocused = false;
		com.umeng.analytics.MobclickAgent.onPause(this);
		if (editorPlayer != null && editorPlayer.isPlaying()) {
			wasPlayingOnPause = true;
			editorPlayer.pause();
			editorPlayer.pauseRender();
			pauseVoiceService();
		} else {
			wasPlayingOnPause = false;
		}

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		wasRestarted = true;
	}

	private boolean wasRestarted = false;

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		// The video is unmuted on every resume, in case a recording left it muted.
		if (editorPlayer != null) {
			editorPlayer.setVideoMute(false, true);
		}
		if (wasPlayingOnPause) {
			wasPlayingOnPause = false;
			// Playback and voice restart 800 ms after resume, and only if they were playing at
			// pause time.
			previewHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					editorPlayer.play();
					resumeVoiceService();
					previewButton.setVisibility(View.GONE);
					
				}
			},800);
			
		}
	}

	private boolean isFirstProgress = true;
	private int popupDelayMs = 0;

	/**
	 * Without a bound service this binds one; onServiceConnected then hands it the voice list and
	 * starts it playing.
	 */
	private synchronized void resumeVoiceService() {
		if (voiceService != null) {
			voiceService.play();
		} else {
			bindVoiceService();
		}
	}

	private synchronized void pauseVoiceService() {
		if (voiceService != null) {
			voiceService.pause();
		}
	}

	/**
	 * Maps the render time to its clip. For a video clip it seeks to the clip-local time, which is
	 * render time minus clip start plus trim start: a render time of 12.5 s, a clip start of 10.0
	 * and a trim of 1.0 give 3.5 s, sent as 3510 ms. Times of 0.1 s or less skip the seek, and the
	 * frame is always refreshed.
	 */
	private void seekPreviewToTime(float position) {
		if (editorPlayer == null || clipManager == null)
			return;

		final int tmp_cur_clip_index = clipManager
				.getClipIndex(position);
		ArrayList<EditorClip> clipList = clipManager.getTimeline().getClipList();
		if (clipList == null)
			return;

		LogUtil.d(
				"ClearVideoPath",
				"EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
						+ tmp_cur_clip_index);
		EditorClip tmpEditorClip = clipList.get(tmp_cur_clip_index);

		// Image clips have no video stream to seek.
		if (tmpEditorClip.type == MediaType.Image) {
			return;
		}

		final float timeSec = (editorPlayer.getRenderTime() 
				- tmpEditorClip.gVideoClipStartTime) + tmpEditorClip.trimStartTime;
		LogUtil.d(tag,
				"prepared==="
						+ editorPlayer.getRenderTime()
						+ "==="
						+ tmpEditorClip.gVideoClipStartTime
						+ "==="
						+ tmpEditorClip.trimStartTime);
		if (timeSec > 0.1) {
			previewHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.d("Seek","seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
					editorPlayer.seekVideoTo((int)(timeSec * 1000) + 10);
				}
			}, 0);
		}

		previewHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (editorPlayer != null) {
					editorPlayer.refreshFrame();
				}
			}
		},  0);
	}
	@Override
	public void onTimelineSeek(int timelineMsec) {
		if (editorPlayer != null) {
			int vmsec = timelineView.convertToVideoMsec((float) timelineMsec);
			LogUtil.d(tag,"111111111111==timeline==============>" + vmsec);
			seekTimeText.setText("" + SystemUtility.getTimeMinSecFormt(vmsec));
			// 锁住进度回调
			editorPlayer.setSeeking(true);
			seekVideoToTimeline(vmsec);

			if (editorPlayer.getPlayState() != -1) {
				editorPlayer.setPlayState(-1);
			}
		}
	}

	@Override
	public void onSoundEntityChanged(SoundEntity soundEntity) {
		updateVoiceControls(currentSoundEntity, recordState);
	}
	@Override
	public void onTimelineDragStart(VoiceTimelineView source) {
		// 拖动前码流处于播放状态，则暂停音乐
		if (editorPlayer != null) {
			if (editorPlayer.isPlaying()) {// 是否正在播放
				editorPlayer.pause();// 暂停播放
				pauseVoiceService();// 暂停音乐
				previewButton.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onTimelineDragEnd(boolean voiceChanged, float newPosNormal) {
		updateVoiceControls(timelineView.getCurSoundEntity(), recordState);
		previewHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 解锁进度回调
				editorPlayer.setSeeking(false);
			}
		}, 200);
	}

	@Override
	public void onTimelineTapped(VoiceTimelineView source) {
		ToastUtil.show(R.string.toast_voice_non_drag_tips);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitEditor(false);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1: {
			final String result = data
					.getStringExtra("extra_data");
			LogUtil.d(tag, "111111111111====>result:" + result + " render_time:"
					+ timelineView.getMsecForTimeline());
			int[] addFlags = timelineView.addAudioFile(this, result);
			if (addFlags[0] == 2){
				// 音效段添加成功
				com.umeng.analytics.MobclickAgent.onEvent(this, "CLICK_VOICE_ADD_AUDIO_SUCCESS");
				if (voiceService != null) {
					voiceService.setVoiceList(mediaDatabase
							.getVoiceList());
				}
			}else if (addFlags[0] == 1){
				LogUtil.d(tag, "音效时长太短！");
			}
		}
			break;

		default:
			timelineView.cancelAdd();
			currentSoundEntity = null;
			break;
		}
	}

	/**
	 * The argument is the current play state: true pauses and reselects the entry under the
	 * cursor, false clears the selection and starts the voice and the video.
	 */
	private void togglePreview(boolean isPlaying) {
		if (isPlaying) {
			pauseVoiceService();
			editorPlayer.pause();
			previewButton.setVisibility(View.VISIBLE);
			currentSoundEntity = timelineView.updateCurSoundEntity(true);
			updateVoiceControls(currentSoundEntity, recordState);
		} else {
			timelineView.clearSelection();
			resumeVoiceService();
			editorPlayer.play();
			// 从移动拖拽状态解锁
			if (editorPlayer.getPlayState() != -1) {
				editorPlayer.setPlayState(-1);
			}
			previewButton.setVisibility(View.GONE);
			durationSelectionButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Without saving, the backup list replaces the voice list. The player and GL views are
	 * released and the voice service unbound before the database and GL size return with result
	 * code 6.
	 */
	private void exitEditor(boolean isSaveFlag) {
		if (!isSaveFlag) {
			mediaDatabase.setVoiceList(backupVoiceList);
		}

		if (editorPlayer != null) {
			editorPlayer.stopVideo();
			editorPlayer.release();
		}
		glViewContainer.removeAllViews();
		unbindVoiceService();
		Intent mIntent = new Intent(ConfigVoiceActivity.this,
				EditorActivity.class);
		mIntent.putExtra("serializableImgData", mediaDatabase);
		mIntent.putExtra("isConfigTextEditor", true);
		mIntent.putExtra("isConfigStickerEditor", true);
		mIntent.putExtra("isConfigDrawEditor", true);

		mIntent.putExtra("glWidthConfig", glViewWidth);
		mIntent.putExtra("glHeightConfig", glViewHeight);
		setResult(6, mIntent);
		finish();
	}

	/**
	 * 界面各按钮的点击事件监听
	 */

	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Tapping the preview only pauses and the play button only starts; both are ignored
			// while a take is recording.
			case R.id.conf_preview_container:
				if (editorPlayer == null) {
					return;
				}
				if (recordState != recordingState) {
					if (editorPlayer.isPlaying()) {
						togglePreview(true);
					}
				}
				break;
			case R.id.conf_btn_preview:
				if (editorPlayer != null) {
					if (recordState != recordingState) {
						if (!editorPlayer.isPlaying()) {
							togglePreview(false);
						}
					}
				}
				break;
			case R.id.bt_video_sound_mute: {
				if(editorPlayer != null){
					
					// The button is disabled for 1000 ms so that quick repeated taps cannot toggle
					// twice.
					muteButton.setEnabled(false);
					muteButton.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							muteButton.setEnabled(true);
						}
					}, 1000);
					// 用于编辑视频音量
					if(editorPlayer.isPlaying()){
						togglePreview(true);
					}
					editorPlayer.setRenderTime(0);
					editorPlayer.updatePlayFlag();
					ArrayList<SoundEntity> soundList = 	mediaDatabase.getSoundList();
					
					if(soundList != null && soundList.size() > 0){
						// The first entry's non-zero value is remembered. For example, a first
						// entry at 60 stores 60 and the loop mutes all entries to 0; on the next
						// press the first entry is 0, so 60 is kept and restored to every entry.
						lastMusicVolume = soundList.get(0).musicset_video != 0 ? soundList.get(0).musicset_video : lastMusicVolume;
						for (int i = 0; i < soundList.size(); i++) {
							SoundEntity soundEntity = soundList.get(i);
							if(!muteButton.isSelected()){
								soundEntity.musicset_video = 0;
							}else{
								soundEntity.musicset_video =lastMusicVolume;
							}
						}
					}
					List<SoundEntity> voiceList = 	mediaDatabase.getVoiceList();
					if(voiceList != null && voiceList.size() > 0){
						lastMusicVolume = voiceList.get(0).musicset_video != 0 ? voiceList.get(0).musicset_video : lastMusicVolume;
						for (int i = 0; i < voiceList.size(); i++) {
							SoundEntity soundEntity = voiceList.get(i);
							if(!muteButton.isSelected()){
								soundEntity.musicset_video = 0;
							}else{
								soundEntity.musicset_video =lastMusicVolume;
							}
						}
					}
	
					// The selected state flips only after both lists are updated, so "not
					// selected" above means the lists are about to be muted.
					muteButton.setSelected(!muteButton.isSelected());
					// The clip manager sync runs off the UI thread.
					AsyncTask<Void, Void, Void> saveTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							clipManager
									.syncMediaDatabase(mediaDatabase);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
						}
					};
						saveTask.execute();
					}
				}
				break;
			case R.id.conf_del_music:
				if (editorPlayer == null)
					return;
				// Deleting is refused during playback.
				if (editorPlayer.isPlaying()) {
					ToastUtil.show(R.string.voice_info1);
					return;
				}
				DialogFactory.showConfirmDialog(
						ConfigVoiceActivity.this,
						getString(R.string.editor_text_dialog_title),
						getString(R.string.sure_delete_file), true,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								timelineView.deleteSoundEntity(
										currentSoundEntity, true);
								currentSoundEntity = timelineView
										.updateCurSoundEntity(false);
								updateVoiceControls(
										currentSoundEntity,
										recordState);
								// When no music list exists, only an empty voice list counts;
								// otherwise both must be empty before message 43 asks the handler
								// to sync the database.
								boolean isCloseAudioFlag = (mediaDatabase.getSoundList() != null ? (mediaDatabase
										.getVoiceList().size() == 0
										&& mediaDatabase.getSoundList().size() == 0) : mediaDatabase
										.getVoiceList().size() == 0);
								// 删除后既无音效也无配乐时,同步更新
								if (isCloseAudioFlag) {
									Message message = new Message();
									message.what = 43;
									previewHandler.sendMessage(message);
								}
							}
						});
				break;
			case R.id.conf_add_audio: {
				com.umeng.analytics.MobclickAgent.onEvent(ConfigVoiceActivity.this, "CLICK_VOICE_ADD_AUDIO");
				// The database first checks for free room at the cursor; then a placeholder entry
				// is placed at the render time, and the chooser's answer arrives in
				// onActivityResult.
				if (!mediaDatabase.requestAudioSpace(
						timelineView.getMsecForTimeline(), timelineView.getDurationMsec())) {
					// 时间轴上没有足够的空间
					ToastUtil.show(R.string.timeline_not_space);
					com.umeng.analytics.MobclickAgent.onEvent(ConfigVoiceActivity.this, "CLICK_VOICE_ADD_AUDIO_NO_SPACE");
					return;
				}
				int clipIndex = clipManager.getClipIndex(editorPlayer.getRenderTime());
				int timelineMsec = (int) (editorPlayer.getRenderTime() * 1000);
				timelineView.setTimelineByMsec(timelineMsec);
				EditorClip timelineClip = clipManager.getClip(clipIndex);
				currentSoundEntity = timelineView.addSoundEntity(timelineClip,
						false, false);
				if (currentSoundEntity == null) {
					ToastUtil.show(R.string.timeline_not_space);
					com.umeng.analytics.MobclickAgent.onEvent(ConfigVoiceActivity.this, "CLICK_VOICE_ADD_AUDIO_NO_SPACE");
					return;
				}
				ActivityLauncher.startMusicChooser(ConfigVoiceActivity.this, null, 0);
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

	/**
	 * Binding is used only to start voice playback: on connect the service gets the current voice
	 * list and plays.
	 */
	private ServiceConnection voiceServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			voiceService = null;
			LogUtil.d(tag,
					"onServiceDisconnected=============断开绑定============");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.d(tag,
					"onServiceConnected=============绑定成功============");
			voiceService = ((VoiceClipService.LocalBinder) service).getService();
			if (voiceService != null) {
				voiceService.setVoiceList(mediaDatabase
						.getVoiceList());
				LogUtil.d(tag, "onServiceConnected====>"
						+ timelineView.getMsecForTimeline());
				voiceService.play();
			}

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// exitEditor releases the player on back and confirm; a destroy without it releases it here.
		if (editorPlayer != null && !isFinishing()) {
			editorPlayer.release();
		}
		// Unbinding here covers a destroy that did not go through exitEditor.
		unbindVoiceService();
	}

	/**
	 * Binds only when not connected; BIND_AUTO_CREATE creates the service if needed.
	 */
	private void bindVoiceService() {
		if (voiceService == null)
			bindService(new Intent(ConfigVoiceActivity.this,
					VoiceClipService.class), voiceServiceConnection,
					Context.BIND_AUTO_CREATE);
	}

	/**
	 * The service is stopped and its reference cleared before unbinding. Exceptions from either
	 * step are caught and printed.
	 */
	private void unbindVoiceService() {
		if (voiceService != null) {
			try {
				voiceService.stop();
				voiceService = null;
				unbindService(voiceServiceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 搜寻视频时间在时间线上对应的时间位置
	 */
	private void seekVideoToTimeline(int vmsec) {
		// Seeks only when paused, once the duration is known and while not recording. A position
		// equal to the duration moves back 1 ms: 10000 with a 10000 ms video becomes 9.999 s.
		if (editorPlayer != null && clipManager != null) {
			if (!editorPlayer.isPlaying() && videoDurationMsec != 0) {
				float currentVideoTime = (vmsec == videoDurationMsec) ? (vmsec - 1)
						/ (float) 1000
						: vmsec / (float) 1000;
				if (recordState != recordingState) {
					editorPlayer.setRenderTime(currentVideoTime);
					ArrayList<EditorClip> clipList = clipManager
							.getTimeline().getClipList();
					if (clipList == null)
						return;
					int index = clipManager.getClipIndex(currentVideoTime);
					EditorClip tmpEditorClip = clipList.get(index);
					if (tmpEditorClip.type == MediaType.Video) {
						final float tmp_seek_time = currentVideoTime
								- tmpEditorClip.gVideoClipStartTime
								+ tmpEditorClip.trimStartTime;
						// A negative clip-local time is not sent to the player.
						if (tmp_seek_time >= 0) {
							editorPlayer
									.seekVideoTo((int)(tmp_seek_time * 1000));
						}
					}
				}
			}
		}
	}
	
	/**
	 * 根据当前音效和录制状态更新添加,删除按钮与音量控制的显示
	 * 
	 * @param {SoundEntity}soundEntity 音效实体
	 * @param {int} recordState 录制状态,目前可为正在录制\录制完成\空闲
	 * 
	 */
	private void updateVoiceControls(SoundEntity soundEntity, int recordState) {
		// There are three layouts. An entry while recording shows the selected record button. An
		// entry while idle shows delete and the volume bar, which is filled with musicset_video as
		// the video share and 100 minus it as the voice share. No entry shows only the record
		// button, selected while recording.
		currentSoundEntity = soundEntity;
		if (currentSoundEntity != null) {
			if (recordState == recordingState) {
				addMusicButton.setSelected(true);
				addMusicButton.setVisibility(View.VISIBLE);
				deleteMusicButton.setVisibility(View.GONE);
				durationSelectionButton.setVisibility(View.GONE);
				volumeSeekLayout.setVisibility(View.GONE);
				volumeSeekBar
						.setProgress(currentSoundEntity.musicset_video);
				videoVolumeText
						.setText(currentSoundEntity.musicset_video
								+ "%");
				musicVolumeText
						.setText(
								(100 - currentSoundEntity.musicset_video)
										+ "%");
			}else {
				addMusicButton.setSelected(false);
				addMusicButton.setVisibility(View.GONE);
				deleteMusicButton.setVisibility(View.VISIBLE);
				durationSelectionButton.setVisibility(View.GONE);
				volumeSeekLayout.setVisibility(View.VISIBLE);
				volumeSeekBar
						.setProgress(currentSoundEntity.musicset_video);
				videoVolumeText
						.setText(currentSoundEntity.musicset_video
								+ "%");
				musicVolumeText
						.setText(
								(100 - currentSoundEntity.musicset_video)
										+ "%");
			}
		} else {	
			addMusicButton.setVisibility(View.VISIBLE);
			deleteMusicButton.setVisibility(View.GONE);
			durationSelectionButton.setVisibility(View.GONE);
			volumeSeekLayout.setVisibility(View.GONE);
			if (recordState == recordingState) {
				addMusicButton.setSelected(true);
			} else {
				addMusicButton.setSelected(false);
			}
		}
		if(!addMusicButton.isEnabled()){
			addMusicButton.setEnabled(true);
		}
		// The add-audio button is visible exactly when the record button is.
		addAudioButton.setVisibility((addMusicButton.getVisibility() == View.VISIBLE) ? View.VISIBLE
				: View.INVISIBLE);
	}

	/**
	 * 对播放器检查,如果存在播放器,销毁; 实例化编辑结构播放器
	 * 
	 */

	private void rebuildPlayer() {
		// Releases any earlier player and its view, then creates a new player and ClipManager
		// sharing previewHandler. The actual view size is stored in the static
		// glViewWidth/glViewHeight, falling back to the requested size when the view is not laid
		// out yet and reports 0.
		if (editorPlayer != null) {
			glViewContainer.removeView(editorPlayer.getView());
			editorPlayer.release();
			editorPlayer = null;
		}
		
		EffectNameUtil.reset();
		
		// Cleared on purpose, so the setup block below always runs after a rebuild.
		clipManager = null;
		editorPlayer = new EditorPlayer(this, previewHandler);
		
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(editorGlWidth, editorGlHeight);
		editorPlayer.getView().setLayoutParams(layout);
		EffectNameUtil.setSize(editorGlWidth, editorGlHeight);
		editorPlayer.getView().setVisibility(View.VISIBLE);
		glViewContainer.removeAllViews();
		glViewContainer.addView(editorPlayer.getView());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(editorGlWidth, editorGlHeight, Gravity.CENTER);
		previewTouchArea.setLayoutParams(layoutParams);
		LogUtil.d("OpenGL", "changeGlViewSizeDynamic width:" + editorGlWidth + " height:"
				+ editorGlHeight);
		
		glViewWidth = editorPlayer.getView().getWidth() == 0 ? editorGlWidth
				: editorPlayer.getView().getWidth();
		glViewHeight = editorPlayer.getView().getHeight() == 0 ? editorGlHeight
				: editorPlayer.getView().getHeight();

		
		if (clipManager == null) {
			editorPlayer.setRenderTime(editorRenderTime);
			// The player is given the range from editorClipIndex up to the next index.
			editorPlayer.setClipRange(editorClipIndex, editorClipIndex + 1);
			clipManager = new ClipManager(this,
					editorPlayer, previewHandler);

			
			Message message = new Message();
			message.what = 8;
			previewHandler.sendMessage(message);
			
			// Posted after message 8 on the same queue, so the duration is read after the database
			// has loaded; the timeline is then initialised with it and the controls are enabled.
			previewHandler.post(new Runnable() {

				@Override
				public void run() {
					volumeSeekBar.setEnabled(true);
					deleteMusicButton.setEnabled(true);
					float duration = clipManager.getTimeline()
							.getTotalDuration();
					videoDurationMsec = (int) (duration * 1000);
					timelineView.init(mediaDatabase,
							videoDurationMsec);
					lengthText.setText(""
							+ SystemUtility
									.getTimeMinSecFormt((int) (duration * 1000)));
					LogUtil.d("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + duration);
				}
			});

		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		isWindowFocused = hasFocus;
		if (isFirstFocus) {
			isFirstFocus = false;
			glViewY = glViewContainer.getY();
			rebuildPlayer();
			// Set before message 8, which rebuildPlayer queued, is handled, so that message loads
			// the database.
			isMediaReady = true;
			previewHandler.post(new Runnable() {

				@Override
				public void run() {
					MediaClip mClip = mediaDatabase.getClip(editorClipIndex);
					if (mClip != null
							&& mClip.mediaType == VideoEditData.VIDEO_TYPE) {
						float clipStartTime = clipManager.getClipStartTime(editorClipIndex);
						editorPlayer
								.seekVideoTo(mClip.getTrimStartTime()
										+ (int) ((editorRenderTime - clipStartTime) * 1000));
					}

					timelineView
							.scrollToMsec((int) (editorRenderTime * 1000), false);
					seekTimeText
							.setText(SystemUtility
									.getTimeMinSecFormt((int) (editorRenderTime * 1000)));
					currentSoundEntity = timelineView.updateCurSoundEntity(false);
					updateVoiceControls(
							currentSoundEntity, recordState);
				}
			});
		}	
	}
	
	float glViewY = 0;
	float glViewOffset = 0;
	private boolean isFirstFocus = true;
	
	int lastTouchX = 0;
	int lastTouchY = 0;
	int downTouchX = 0;
	int downTouchY = 0;
	private float pendingSeekSec = 0;
	int lastSeekIndex = -1;

	private boolean isTimelineReady  = false;
	private boolean isMediaReady  = false;
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int volume = progress;
		int musicVolume = 100 - volume;
		if (progress == 100) {
			volumeSeekBar.setProgress(progress - 1);
		} else {
			videoVolumeText.setText(progress + "%");
			musicVolumeText.setText(musicVolume + "%");
			// In single mode only the selected entry changes; otherwise every voice and music
			// entry gets the same value.
			if (FxConfig.singleSoundVolume) {
				if (currentSoundEntity != null) {
					currentSoundEntity.musicset_video = volume;
				}
			} else {
				ArrayList<SoundEntity> voiceList = mediaDatabase
						.getVoiceList();
				if (voiceList != null) {
					int voiceListLen = voiceList.size();
					for (int i = 0; i < voiceListLen; i++) {
						SoundEntity soundEntity = voiceList.get(i);
						if (soundEntity != null) {
							soundEntity.musicset_video = volume;
						}
					}
				}

				ArrayList<SoundEntity> muSoundList = mediaDatabase
						.getSoundList();
				if (muSoundList != null) {
					int muSoundListLen = muSoundList.size();
					for (int i = 0; i < muSoundListLen; i++) {
						SoundEntity soundEntity = muSoundList.get(i);
						if (soundEntity != null) {
							soundEntity.musicset_video = volume;
						}
					}
				}
			}
			if (voiceService != null) {
				float volumeVal = (float) musicVolume / 100;
				voiceService.setVolume(volumeVal, volumeVal);
			}
			if (progress == 0) {
				ToastUtil.show(R.string.video_mute_tip);
			}
			// Each change asks the handler to sync the database into the clip manager.
			Message message = new Message();
			message.what = 43;
			previewHandler.sendMessage(message);
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
	/**
	 * 弹出窗口调整音效段的起止时间
	 */
	private void showDurationSelector() {
		if (editorPlayer == null || clipManager == null
				|| currentSoundEntity == null)
			return;

		if (editorPlayer.isPlaying()) {
			ToastUtil.show(R.string.voice_info1);
			return;
		}
		
		View.OnClickListener acceptListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stores the chosen start and end as a two-element array in the view's
				// tag; only a real change moves the entry, scrolls 100 ms past its new start and
				// triggers a sync.
				int[] duration = (int[]) v.getTag();
				boolean changed = false;
				if (duration[0] != currentSoundEntity.gVideoStartTime) {
					currentSoundEntity.gVideoStartTime = duration[0];
					changed = true;
				}

				if (duration[1] != currentSoundEntity.gVideoEndTime) {
					currentSoundEntity.gVideoEndTime = duration[1];
					changed = true;
				}

				if (changed) {
					timelineView
							.setCurSoundEntity(currentSoundEntity);
					timelineView.scrollToMsec(
							currentSoundEntity.gVideoStartTime + 100,
							true);
					Message message = new Message();
					message.what = 43;
					previewHandler.sendMessage(message);
				}
			}
		};

		// voice可移动的最大范围
		int[] loc = timelineView.getMoveRange(currentSoundEntity);
		loc[1] -= currentSoundEntity.duration;
		int position = (int) (editorPlayer.getRenderTime() * 1000);
		DialogFactory.showDurationDialog(ConfigVoiceActivity.this, acceptListener,
				null, loc[0], loc[1], position, currentSoundEntity.gVideoStartTime,
				currentSoundEntity.gVideoEndTime, true, currentSoundEntity.duration);
	}
}
