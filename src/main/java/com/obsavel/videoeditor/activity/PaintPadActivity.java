/*
 * Hosts a square drawing pad, sized to the screen width, where the user draws with a pen and an
 * eraser, picks pen and background colours, sets a background from the camera or gallery through a
 * crop step, and saves the drawing as a draft and as a clip for the video editor. onCreate builds
 * every panel through initViews, then the bottom-bar buttons route through one onClick switch to
 * show-panel methods that toggle their own panel and hide the others. Saving never runs inside a
 * click handler: scheduleSave posts a message whose code (1 save and edit, 2 save to the strip, 3
 * save on exit) picks a branch in messageHandler, which writes the image files, records the draft
 * and resets the pad. Pen colour, pen size and eraser size seekbar positions persist in the
 * paintpad_info preferences, read at init and written on save and exit. Activity results bring
 * camera, gallery, crop and draft-picker outcomes back into the pad.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.umeng.analytics.MobclickAgent;
import com.video.music.show.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.ClipListAdapter;
import com.obsavel.videoeditor.callback.PaintViewCallback;
import com.obsavel.videoeditor.media.ClipImporter;
import com.obsavel.videoeditor.notification.PathManager;
import com.obsavel.videoeditor.paintutil.BitmapSaver;
import com.obsavel.videoeditor.paintutil.FileCopier;
import com.obsavel.videoeditor.paintutil.PaintConstants;
import com.obsavel.videoeditor.paintutil.StringUtil;
import com.obsavel.videoeditor.paintutil.TimeUtil;
import com.obsavel.videoeditor.paintutil.UriPathUtil;
import com.obsavel.videoeditor.paintviews.ColorPickerPanelView;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;
import com.obsavel.videoeditor.paintviews.EraserPreviewView;
import com.obsavel.videoeditor.paintviews.PaintView;
import com.obsavel.videoeditor.paintviews.PenPreviewView;
import com.obsavel.videoeditor.tool.HorizontalListView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.ChannelHelper;
import com.obsavel.videoeditor.util.DialogFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.PaintDraftEntity;
import org.xvideo.videoeditor.database.PaintDraftHandler;

/**
 * Implements OnClickListener itself so every tool button, the works and new-draft buttons, and the
 * back and next layouts share the single onClick switch; the OnCheckedChangeListener method is
 * left empty.
 */
public class PaintPadActivity extends BaseActivity implements
		OnClickListener, OnCheckedChangeListener {

	/**
	 * sourceUri keeps the camera target so the camera result (request 5) can pass it to cropImage;
	 * outputUri is overwritten by each camera or crop target, and the crop result (request 4)
	 * reads the new background from it.
	 */
	private Uri sourceUri, outputUri;
	/**
	 * Built in initPaintView as a screenWidth square; the callback, colour picker and size panels
	 * all call into it, so initViews must create it before them.
	 */
	private PaintView paintView = null;
	private LinearLayout paintViewLayout = null;
	/**
	 * Painter type restored when the pen or colour panel opens, while the eraser panel switches
	 * the view to type 2; nothing here assigns it after its initial value of 1.
	 */
	private int painterType = 1;
	/**
	 * Directory that receives cropped background files; it is the same PaintDraftHandler path the
	 * save handler uses for thumbnail, foreground and background files.
	 */
	private String draftDir;
	/**
	 * Path of the current background picture, or the literal "transparent" when there is none; a
	 * save copies the file only when this is not "transparent" and backgroundType is 2, and resets
	 * it to "transparent" afterwards.
	 */
	private String backgroundPath = "transparent";
	/**
	 * Set to 1 when a crop sets the background and to 2 when a reopened draft has a background
	 * picture file; only 2 makes a save copy the picture under the new timestamp.
	 */
	private int backgroundType = 1;
	/**
	 * Starting values only; initPenSize and initEraserSize replace them with the stored seekbar
	 * progress, defaulting to 12 and 40.
	 */
	private int penSize = 12;
	private int eraserSize = 40;
	/**
	 * Display width in pixels; the pad, its container, the crop output and every placeholder
	 * background bitmap are made screenWidth by screenWidth.
	 */
	private int screenWidth;
	/**
	 * penColor follows the colour seekbar; backgroundColor holds the dialog choice until OK
	 * applies it and is re-read from the view at the start of each save.
	 */
	private int penColor = PaintConstants.DEFAULT_COLOR;
	private int backgroundColor = PaintConstants.DEFAULT_COLOR;

	/**
	 * The camera always writes to tempDir + "temp.png", so each new capture overwrites the
	 * previous one; bgFile is the current crop target in draftDir.
	 */
	private File tempFile;
	private String tempDir;
	private String tempFilePath;
	private File bgFile;

	/**
	 * 点击编辑按钮
	 */
	private RelativeLayout nextLayout;

	/**
	 * Tool buttons (colour, pen, eraser, undo, redo, background); clearing its check is how the
	 * bar shows no tool as active.
	 */
	private RadioGroup btnListGroup;

	private RadioButton colorSelectButton;
	private RadioButton penSizeButton;
	private RadioButton eraserSizeButton;
	private RadioButton undoButton;
	private RadioButton redoButton;
	private RadioButton bgSelectButton;

	private LinearLayout bgMenuLayout;
	private RelativeLayout bgColorLayout;
	private RelativeLayout takePhotoLayout;
	private RelativeLayout bgPictureLayout;

	private RelativeLayout newPaintpadLayout;
	private RelativeLayout draftPaintpadLayout;

	private RelativeLayout colorPickerLayout;
	private ColorPickerSeekBar colorPickerSeekBar;
	private ColorPickerPanelView oldColorPanel;
	private ColorPickerPanelView newColorPanel;
	private RelativeLayout backLayout;
	/**
	 * Holds the works and new-draft buttons; tool panels clear it when they open so no draft
	 * button stays checked.
	 */
	private RadioGroup draftRadioGroup;

	private RadioButton worksButton;
	private RadioButton newDraftButton;
	/**
	 * Clip list shared with the editor; opened in initClipList from the work directory and draft
	 * name, and handed to EditorActivity as the serializable extra "serializableImgData".
	 */
	private MediaDatabase mediaDatabase = null;
	private HorizontalListView clipListView;
	private ClipListAdapter clipAdapter;
	private LinearLayout newDraftLayout;

	/**
	 * True only when the launch intent's type extra is "isFromMainActivity"; then the editor is
	 * started directly, otherwise the editor intent is returned through setResult(5).
	 */
	private boolean fromMainActivity;
	private LinearLayout penSetLayout;
	private LinearLayout eraserSetLayout;

	private RelativeLayout penSizeShowLayout;
	private RelativeLayout eraserSizeShowLayout;

	private SeekBar penSizeSeekBar;
	private SeekBar eraserSizeSeekBar;

	private PenPreviewView penSizeView;
	private EraserPreviewView eraserSizeView;
	/**
	 * Passed to mediaDatabase.addClip with every saved drawing; read from the clips_number extra,
	 * 0 when absent.
	 */
	private int clipsNumber = 0;
	/**
	 * Set after a saved draft is reopened so saving proceeds even when the reopened pad has no
	 * undo or redo history; every save and the discard choice clear it.
	 */
	private boolean hasDraft = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paintpad);
		// screenWidth must be measured before initViews, because the container, the PaintView and
		// the background menu width are all derived from it.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		// draftDir and tempDir must be set before any camera or crop target is created; tempDir is
		// a Temp/ subfolder of the draft directory.
		draftDir = PaintDraftHandler.getPaintDraftConstructDirPath();
		tempDir = PaintDraftHandler.getPaintDraftConstructDirPath() + "Temp/";
		initViews();
		// The launch intent must carry a type extra, as its value is compared without a null
		// check.
		String type = getIntent().getStringExtra("type");
		if (type.equals("isFromMainActivity")) {
			fromMainActivity = true;
		} else {
			fromMainActivity = false;
		}
		clipsNumber = getIntent().getIntExtra("clips_number", 0);
	}

	private void initViews() {
		// Order matters: the container and bottom-bar views must exist before initPaintView adds
		// the view, and the callback, colour picker and size panels all call into paintView; the
		// clip list's delete callback uses worksButton from the bottom bar.
		initPaintViewLayout();
		initBottomBar();
		initPaintView();
		initCallback();
		initColorPicker();
		initPenSize();
		initEraserSize();
		initBgMenu();
		initDraftButtons();
		initClipList();
	}

	/**
	 * Binds the pen colour seekbar and restores its stored position.
	 */
	public void initColorPicker() {
		colorPickerLayout = (RelativeLayout) findViewById(R.id.rl_color_picker);
		oldColorPanel = (ColorPickerPanelView) findViewById(R.id.old_color_panel);
		newColorPanel = (ColorPickerPanelView) findViewById(R.id.new_color_panel);
		colorPickerSeekBar = (ColorPickerSeekBar) findViewById(R.id.cpsb_color_picker_seekbar);

		colorPickerSeekBar
				.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorSeekBarListener() {
					@Override
					public void onColorChanged(SeekBar arg0, int progress,
							boolean arg2) {
						// The reported progress value is used directly as the colour for penColor,
						// the view's pen and the new-colour preview.
						penColor = progress;
						paintView.setPenColor(penColor);
						newColorPanel.setColor(penColor);
						LogUtil.d("pencolor", paintView.getPenColor()
								+ "onColorChanged");
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});
		// Restores the stored progress, with 1386 used when nothing was stored; the change
		// listener is attached before this call.
		SharedPreferences settings = getSharedPreferences("paintpad_info",
				Activity.MODE_PRIVATE);
		// 读取进度数据
		int penColorProgress = settings.getInt("penColorProgress", 1386);
		colorPickerSeekBar.setProgress(penColorProgress);
	}

	/**
	 * Opens the clip list for the current draft and binds it to the horizontal strip with its
	 * delete buttons turned on.
	 */
	public void initClipList() {
		String mGlobalWorkSpace = PathManager.getWorkDir(3);
		String mThemeName = VideoEditorApplication.getDraftName();
		mediaDatabase = new MediaDatabase(mGlobalWorkSpace, mThemeName);
		clipListView = (HorizontalListView) findViewById(R.id.horizontalListView_paintpad);

		// 适配器
		clipAdapter = new ClipListAdapter(this, 0, clipListView);
		clipListView.setAdapter(clipAdapter);
		clipListView.setMediaDB(mediaDatabase);
		// 设置可删除的选择按钮
		clipListView.setDelete(true);
		// 绑定按钮删除回调方法
		clipListView.setDeleteListener(new HorizontalListView.DeleteListener() {

			@Override
			public void onDelete(int index, String path) {

			}

			@Override
			public void onDeleteFinished() {
				LogUtil.d(
						"cxs",
						"tx_allClip_time = "
								+ mediaDatabase.getTotalDuration());
				LogUtil.d("cxs", "mMediaDB.getClipArray() = "
						+ mediaDatabase.getClipArray().size());
				// After deletions the works button and strip follow the clip count: empty disables
				// the button and hides the strip, otherwise the button is checked and the strip
				// shown.
				if (mediaDatabase.getClipArray().size() == 0) {
					worksButton.setEnabled(false);
					if (clipListView.getVisibility() == View.VISIBLE) {
						clipListView.setVisibility(View.INVISIBLE);
					}
				} else {
					worksButton.setEnabled(true);
					worksButton.setChecked(true);
					if (clipListView.getVisibility() == View.INVISIBLE) {
						clipListView.setVisibility(View.VISIBLE);
					}
				}

			}
		});
		// Long presses return false, so they are not consumed.
		clipListView
				.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						return false;

					}
				});
	}

	/**
	 * Restores the pen size, applies it to the view, and centres a preview inside a fixed 530 by
	 * 196 pixel box in the pen panel.
	 */
	public void initPenSize() {
		penSetLayout = (LinearLayout) findViewById(R.id.ll_setpenlayout);
		penSizeShowLayout = (RelativeLayout) findViewById(R.id.ll_pensizeshowLayout);
		penSizeSeekBar = (SeekBar) findViewById(R.id.sb_penSizeSeekBar);

		SharedPreferences settings = getSharedPreferences("paintpad_info",
				Activity.MODE_PRIVATE);
		// 读取进度数据
		penSize = settings.getInt("penSizeProgress", 12);
		// setProgress runs before the listener is attached, so it does not reach the view; the
		// size is pushed explicitly further down.
		penSizeSeekBar.setProgress(penSize);
		penSizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Each move refreshes both the preview and the view through updatePenSize.
				penSize = progress;
				updatePenSize();	
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
		});
	
		paintView.setPenSize(penSize);
		// 创建预览视图
		penSizeView = new PenPreviewView(this);
		// The preview reads the size back from the view, so it shows what the view actually holds.
		penSizeView.setPreview(paintView.getPenSize(), PaintConstants.PEN_PREVIEW_COLOR, this.painterType);
		// 创建 LayoutParams
		RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ivParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		penSizeView.setLayoutParams(ivParams);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				530, 196);
		params.gravity = Gravity.CENTER;
		penSizeShowLayout.setLayoutParams(params);
		penSizeShowLayout.addView(penSizeView);
	}

	/**
	 * Also refreshes penColor from the view, then redraws the preview and pushes the new size to
	 * the view.
	 */
	private void updatePenSize() {
		penColor = paintView.getPenColor();
		penSizeView.setPreview(penSize, PaintConstants.PEN_PREVIEW_COLOR, this.painterType);
		paintView.setPenSize(penSize);
	}

	/**
	 * Same setup as the pen panel, keyed by eraserSizeProgress with a default of 40.
	 */
	public void initEraserSize() {
		eraserSetLayout = (LinearLayout) findViewById(R.id.ll_seteraserlayout);
		eraserSizeShowLayout = (RelativeLayout) findViewById(R.id.ll_erasersizeshowLayout);

		eraserSizeSeekBar = (SeekBar) findViewById(R.id.sb_eraserSizeSeekBar);

		SharedPreferences settings = getSharedPreferences("paintpad_info",
				Activity.MODE_PRIVATE);
		eraserSize = settings.getInt("eraserSizeProgress", 40);
		eraserSizeSeekBar.setProgress(eraserSize);
		eraserSizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				eraserSize = progress;
				updateEraserSize();	
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
		});
		// As with the pen, setProgress ran before the listener existed, so the size is pushed to
		// the view here.
		paintView.setEraserSize(eraserSize);
		// 创建预览视图
		eraserSizeView = new EraserPreviewView(this);
		eraserSizeView.setPreview(eraserSize, PaintConstants.ERASER_PREVIEW_COLOR,
				this.painterType);
		// 创建 LayoutParams
		RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ivParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		eraserSizeView.setLayoutParams(ivParams);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				530, 196);
		params.gravity = Gravity.CENTER;
		eraserSizeShowLayout.setLayoutParams(params);
		eraserSizeShowLayout.addView(eraserSizeView);
	}

	/**
	 * Redraws the eraser preview with the current size and pushes it to the view.
	 */
	private void updateEraserSize() {
		eraserSizeView.setPreview(eraserSize, PaintConstants.ERASER_PREVIEW_COLOR,
				this.painterType);
		paintView.setEraserSize(eraserSize);
	}

	/**
	 * Wires the new-pad and open-draft entries of the new-draft panel.
	 */
	private void initDraftButtons() {
		newDraftLayout = (LinearLayout) findViewById(R.id.ll_new_draft_paintpad);
		newPaintpadLayout = (RelativeLayout) findViewById(R.id.rl_new_paintpad);
		draftPaintpadLayout = (RelativeLayout) findViewById(R.id.rl_draft_paintpad);
		newPaintpadLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAllPanels();
				MobclickAgent.onEvent(PaintPadActivity.this, "CLICK_NEW_PAINTPAD");
				
				OnClickListener saveListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no undo or redo history and no reopened draft there is nothing to
						// save, so only a toast appears.
						if (!paintView.canUndo() && !paintView.canRedo()
								&& !hasDraft) {

							ToastUtil.show(
									getResources().getString(
											R.string.paintpad_no_operation),
									-1,1);

						} else {
							// 如果有绘画，保存为草稿并在缩略图区域显示
							ToastUtil.show(
									getResources().getString(
											R.string.paintdraft_saving),
											-1,0);

							// Code 2 saves the drawing, adds it to the clip strip and keeps the
							// activity open.
							scheduleSave(2);
						}
					}
				};
				// Discarding resets the pad without saving: strokes and history are cleared, undo
				// and redo grey out, and the default colour and transparent placeholder bitmap
				// return.
				OnClickListener discardListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						hasDraft = false;
						backgroundPath = "transparent";
						paintView.clearAll(true);
						paintView.resetHistory();
						refreshUndoRedo();
						paintView
								.setBackGroundColor(getResources().getColor(
										R.color.paintpad_view_bg));
						Bitmap bgBitmap = Bitmap
								.createScaledBitmap(((BitmapDrawable) getResources()
										.getDrawable(
												R.drawable.paintpad_bg_transparent))
										.getBitmap(), screenWidth,
										screenWidth, false);
						paintView.setBackgroundBitmap(bgBitmap);
					}
				};
				// Two-button dialog offering the save and discard listeners built above.
				DialogFactory
						.showDialog(PaintPadActivity.this,
								getString(R.string.editor_exit_title),
								getString(R.string.paintpad_save_current_draft),
								true, false, saveListener, discardListener);
				
			}
		});
		draftPaintpadLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAllPanels();
				MobclickAgent.onEvent(PaintPadActivity.this, "CLICK_INTO_DRAFT_PAINTPAD");
				Intent intent = new Intent();
				intent.setClass(PaintPadActivity.this, PaintDraftActivity.class);
				// Request code 3; onActivityResult rebuilds the pad from the draft in the
				// paintDraft extra.
				startActivityForResult(intent, 3);
			}
		});
	}

	private void initBgMenu() {
		bgMenuLayout = (LinearLayout) findViewById(R.id.ll_bg_menu_list_paintpad);
		// The menu is one sixth of the screen wide and anchored bottom-right, e.g. 180 pixels on a
		// 1080-pixel-wide display.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth / 6,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		bgMenuLayout.setLayoutParams(params);
		bgColorLayout = (RelativeLayout) findViewById(R.id.rl_bg_color_paintpad);
		takePhotoLayout = (RelativeLayout) findViewById(R.id.rl_take_photo_paintpad);
		bgPictureLayout = (RelativeLayout) findViewById(R.id.rl_bg_select_picture_paintpad);
		bgColorLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PaintPadActivity.this, "CLICK_COLOR_SET_DRAW_BACKGROUND");
				hideAllPanels();
				// Colour dialog: the old preview shows the current background colour, and the
				// seekbar changes only backgroundColor and the new preview until OK.
				LayoutInflater inflater = (LayoutInflater) PaintPadActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogView = inflater.inflate(
						R.layout.dialog_colorpicker_paintpad, null);
				final Dialog dialog = new Dialog(PaintPadActivity.this,
						R.style.Transparent);
				dialog.setContentView(dialogView);
				ColorPickerPanelView preColorPanelView = (ColorPickerPanelView) dialog
						.findViewById(R.id.old_color_panel_dialog);
				preColorPanelView.setColor(paintView.getBackGroundColor());
				final ColorPickerPanelView newColorPanelView = (ColorPickerPanelView) dialog
						.findViewById(R.id.new_color_panel_dialog);
				ColorPickerSeekBar cpbSeekBar = (ColorPickerSeekBar) dialog
						.findViewById(R.id.cpsb_color_picker_seekbar);
				cpbSeekBar
						.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorSeekBarListener() {

							@Override
							public void onColorChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								backgroundColor = progress;
								newColorPanelView.setColor(backgroundColor);
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {

							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {

							}
						});
				Button cancelBtn = (Button) dialog
						.findViewById(R.id.btn_cancel_dialog);
				Button okBtn = (Button) dialog.findViewById(R.id.btn_ok_dialog);
				// Cancel leaves the view unchanged; backgroundColor may still hold the dialog
				// value, but each save re-reads it from the view.
				cancelBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				okBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// OK swaps any picture background for the transparent placeholder and
						// marks backgroundPath "transparent", so a later save copies no picture,
						// then applies the chosen colour.
						Bitmap bgBitmap = Bitmap
								.createScaledBitmap(((BitmapDrawable) getResources()
										.getDrawable(
												R.drawable.paintpad_bg_transparent))
										.getBitmap(), screenWidth,
										screenWidth, false);
						paintView.setBackgroundBitmap(bgBitmap);
						bgBitmap.recycle();
						backgroundPath = "transparent";
						paintView
								.setBackGroundColor(backgroundColor);
					}
				});

				dialog.show();
			}
		});
		takePhotoLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records an analytics event, closes panels and starts the camera capture.
				MobclickAgent.onEvent(PaintPadActivity.this, "CLICK_CAMERA_SET_DRAW_BACKGROUND");
				hideAllPanels();
				openCamera();	
			}
		});
		bgPictureLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PaintPadActivity.this, "CLICK_PICTURE_SET_DRAW_BACKGROUND");
				hideAllPanels();
				// Opens the gallery chooser; the chosen image goes to the crop step before
				// becoming the background.
				pickImage();
			}
		});
	}

	private void initCallback() {
		// A finished stroke enables undo and disables redo; touching the pad closes any open
		// panel.
		paintView.setCallBack(new PaintViewCallback() {
			@Override
			public void onPathDrawn() {
				enableUndoButton();
				disableRedoButton();
			}

			@Override
			public void onTouchDown() {
				hideAllPanels();
			}
		});
	}

	/**
	 * 初始化PaintView
	 */
	private void initPaintView() {

		// 创建PaintView
		paintView = new PaintView(this, screenWidth, screenWidth);

		// 把PaintView添加到布局中
		paintViewLayout.addView(paintView);

		// Starts on the default pad colour; the transparent placeholder bitmap is set only on
		// discard, save or draft load.
		paintView.setBackGroundColor(getResources().getColor(
				R.color.paintpad_view_bg));
	}

	private void initPaintViewLayout() {
		paintViewLayout = (LinearLayout) findViewById(R.id.paintViewLayout);
		// Makes the container a screenWidth square, e.g. 1080 by 1080 on a 1080-pixel-wide
		// display, matching the PaintView added to it.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenWidth);
		paintViewLayout.setLayoutParams(params);
	}

	/**
	 * When the view is on type 2, the type the eraser panel sets, switches it back to painterType
	 * before the colour panel opens.
	 */
	private void ensurePainterType() {
		if (paintView.getCurrentPainter() == 2) {
			paintView.setCurrentPainterType(painterType);
		}
	}

	private void initBottomBar() {

		findBottomViews();
		setBottomListeners();

	}

	private void findBottomViews() {
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		nextLayout = (RelativeLayout) findViewById(R.id.rl_next);

		draftRadioGroup = (RadioGroup) findViewById(R.id.rg_works_draft_paintpad);
		worksButton = (RadioButton) findViewById(R.id.rb_works_paintpad);
		newDraftButton = (RadioButton) findViewById(R.id.rb_new_draft_paintpad);

		btnListGroup = (RadioGroup) findViewById(R.id.rg_btnlist_paintpad);
		colorSelectButton = (RadioButton) findViewById(R.id.rb_color_select_paintpad);
		penSizeButton = (RadioButton) findViewById(R.id.rb_pen_size_paintpad);
		eraserSizeButton = (RadioButton) findViewById(R.id.rb_eraser_size_paintpad);
		undoButton = (RadioButton) findViewById(R.id.rb_undo_paintpad);
		redoButton = (RadioButton) findViewById(R.id.rb_redo_paintpad);
		bgSelectButton = (RadioButton) findViewById(R.id.rb_bg_select_paintpad);
	}

	/**
	 * Undo, redo and works start disabled until a stroke or a saved clip enables them.
	 */
	private void setBottomListeners() {
		undoButton.setEnabled(false);
		redoButton.setEnabled(false);
		worksButton.setEnabled(false);
		colorSelectButton.setOnClickListener(this);
		penSizeButton.setOnClickListener(this);
		eraserSizeButton.setOnClickListener(this);
		undoButton.setOnClickListener(this);
		redoButton.setOnClickListener(this);
		bgSelectButton.setOnClickListener(this);

		worksButton.setOnClickListener(this);
		newDraftButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id for every button registered in setBottomListeners.
		switch (v.getId()) {
		case R.id.rl_back:
			confirmExit();
			break;
		case R.id.rl_next:
			saveAndEdit();
			break;
		case R.id.rb_works_paintpad:
			showWorksPanel();
			break;
		case R.id.rb_new_draft_paintpad:
			showNewDraftPanel();
			break;
		case R.id.rb_color_select_paintpad:
			showPenColorPanel();
			break;
		case R.id.rb_pen_size_paintpad:
			showPenSizePanel();
			break;
		case R.id.rb_eraser_size_paintpad:
			showEraserPanel();
			break;
		case R.id.rb_undo_paintpad:
			undo();
			break;
		case R.id.rb_redo_paintpad:
			redo();
			break;
		case R.id.rb_bg_select_paintpad:
			showBgMenu();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed and routed to confirmExit; every other key falls through to the default
		// handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	private void showBgMenu() {
		Log.e("aaa", paintView.getBackGroundColor() + "");
		// Toggle: a tap while the menu shows hides everything; otherwise it shows the menu, hides
		// the other panels and unchecks the draft group.
		if (bgMenuLayout.isShown()) {
			hideAllPanels();

		} else {
			MobclickAgent.onEvent(PaintPadActivity.this, "CLICK_PAINTPAD_BACKGROUND_PICKER");
			bgMenuLayout.setVisibility(View.VISIBLE);
			colorPickerLayout.setVisibility(View.INVISIBLE);
			penSetLayout.setVisibility(View.INVISIBLE);
			eraserSetLayout.setVisibility(View.INVISIBLE);
			newDraftLayout.setVisibility(View.INVISIBLE);
			clipListView.setVisibility(View.INVISIBLE);
			draftRadioGroup.clearCheck();
		}
	}

	private void showNewDraftPanel() {
		// Same toggle, but clears the tool group since this panel belongs to the draft group.
		if (newDraftLayout.isShown()) {
			hideAllPanels();
		} else {
			newDraftLayout.setVisibility(View.VISIBLE);
			bgMenuLayout.setVisibility(View.INVISIBLE);
			colorPickerLayout.setVisibility(View.INVISIBLE);
			penSetLayout.setVisibility(View.INVISIBLE);
			eraserSetLayout.setVisibility(View.INVISIBLE);
			clipListView.setVisibility(View.INVISIBLE);
			btnListGroup.clearCheck();
			MobclickAgent.onEvent(PaintPadActivity.this, "CLICK_NEW_DRAFT_PAINTPAD");
		}
	}

	private void showWorksPanel() {
		// Toggles the clip strip; the tool group is cleared on both paths.
		btnListGroup.clearCheck();
		if (clipListView.isShown()) {
			hideAllPanels();
		} else {
			clipListView.setVisibility(View.VISIBLE);
			bgMenuLayout.setVisibility(View.INVISIBLE);
			colorPickerLayout.setVisibility(View.INVISIBLE);
			penSetLayout.setVisibility(View.INVISIBLE);
			eraserSetLayout.setVisibility(View.INVISIBLE);
			newDraftLayout.setVisibility(View.INVISIBLE);
			btnListGroup.clearCheck();
		}
	}

	/**
	 * Request 5; the camera writes to the temp file and the result handler then sends it to the
	 * crop step. When storage is not mounted the output extra is null.
	 */
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri cameraOutputUri = createCameraUri();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
		startActivityForResult(intent, 5);
	}

	/**
	 * Stores the URI in sourceUri too, because the request 5 result reads it from there.
	 */
	private Uri createCameraUri() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File path = new File(tempDir);
			if (!path.exists()) {
				path.mkdirs();
			}
			tempFilePath = tempDir + "temp.png";
			tempFile = new File(tempFilePath);
			outputUri = Uri.fromFile(tempFile);
			sourceUri = outputUri;
			return outputUri;
		} else {
			ToastUtil.show(
					getResources().getString(R.string.unvailable_sd),
					-1,1);
			return null;
		}
	}

	private void pickImage() {
		// Request 6, shown through a chooser limited to openable images.
		Intent pkRequest = new Intent(Intent.ACTION_GET_CONTENT);
		pkRequest.addCategory("android.intent.category.OPENABLE");
		pkRequest.setType("image/*");
		startActivityForResult(Intent.createChooser(pkRequest, "选择图片"), 6);
	}

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to a screenWidth square, written as JPEG
	 * to a file in draftDir rather than returned inline; the result arrives as request 4.
	 */
	private void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", createCropOutputUri(uri));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", screenWidth);
		intent.putExtra("outputY", screenWidth);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 4);
	}

	/**
	 * Also sets backgroundPath and outputUri to the new file before the crop has run.
	 */
	private Uri createCropOutputUri(Uri uri) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File path = new File(draftDir);
			if (!path.exists()) {
				path.mkdirs();
			}
			String timeText = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String bgFileName = null;
			String sourcePath = UriPathUtil.getPathFromUri(uri);
			// Falls back to a content-resolver lookup when the URI yields no direct path.
			if (StringUtil.isEmpty(sourcePath)) {
				sourcePath = UriPathUtil.getLocalPath(PaintPadActivity.this, uri);//获取uri对应的本地路径
			}
			String extension = FileCopier.getFileExtension(sourcePath);//取uri对应文件的扩展名
			String clipPathExtension = null;
			// The name keeps the source extension, or png when none is found: a source ending in
			// .jpg gives "bg" + yyyyMMddHHmmss + ".jpg".
			clipPathExtension = StringUtil.isEmpty(extension) ? "png"
					: extension;
			bgFileName = "bg" + timeText + "." + clipPathExtension;
			backgroundPath = draftDir + bgFileName;
			bgFile = new File(backgroundPath);
			outputUri = Uri.fromFile(bgFile);
			return outputUri;
		} else {
			return null;
		}
	}

	private void showPenColorPanel() {
		// Restores the drawing painter first and shows the current pen colour as the old preview.
		if (colorPickerLayout.isShown()) {
			hideAllPanels();
		} else {
			MobclickAgent.onEvent(PaintPadActivity.this, "CLICK_PAINTPAD_PEN_COLOR_PICKER");
			ensurePainterType();
			bgMenuLayout.setVisibility(View.INVISIBLE);
			colorPickerLayout.setVisibility(View.VISIBLE);
			oldColorPanel.setColor(paintView.getPenColor());
			penSetLayout.setVisibility(View.INVISIBLE);
			eraserSetLayout.setVisibility(View.INVISIBLE);
			newDraftLayout.setVisibility(View.INVISIBLE);
			clipListView.setVisibility(View.INVISIBLE);
			draftRadioGroup.clearCheck();
		}

	}

	/**
	 * Closes panels, runs the view's redo, then re-reads canUndo and canRedo so both buttons match
	 * the history.
	 */
	private void redo() {
		hideAllPanels();
		paintView.redo();
		refreshUndoRedo();
	}

	/**
	 * Same as redo, stepping the view's history back instead.
	 */
	private void undo() {
		hideAllPanels();
		paintView.undo();
		refreshUndoRedo();
	}

	/**
	 * Sets each button from the view's current history rather than from the last action.
	 */
	private void refreshUndoRedo() {
		if (paintView.canUndo()) {
			enableUndoButton();
		} else {
			disableUndo();
		}

		if (paintView.canRedo()) {
			enableRedo();
		} else {
			disableRedoButton();
		}
	}

	private void enableRedo() {
		redoButton.setEnabled(true);
	}

	private void disableUndo() {
		undoButton.setEnabled(false);
	}

	private void showPenSizePanel() {
		// Switches to painterType before toggling, so even a closing tap leaves the pen active.
		paintView.setCurrentPainterType(painterType);
		if (penSetLayout.isShown()) {
			hideAllPanels();
		} else {
			penSizeView.setPreview(paintView.getPenSize(),
					PaintConstants.PEN_PREVIEW_COLOR, painterType);

			colorPickerLayout.setVisibility(View.INVISIBLE);
			penSetLayout.setVisibility(View.VISIBLE);
			bgMenuLayout.setVisibility(View.INVISIBLE);
			eraserSetLayout.setVisibility(View.INVISIBLE);
			newDraftLayout.setVisibility(View.INVISIBLE);
			clipListView.setVisibility(View.INVISIBLE);
			draftRadioGroup.clearCheck();
		}
	}

	/**
	 * Unchecks both radio groups and hides all six panels; used by every toggle, by touches on the
	 * pad and before each action.
	 */
	private void hideAllPanels() {
		btnListGroup.clearCheck();
		draftRadioGroup.clearCheck();
		bgMenuLayout.setVisibility(View.INVISIBLE);
		penSetLayout.setVisibility(View.INVISIBLE);
		eraserSetLayout.setVisibility(View.INVISIBLE);
		colorPickerLayout.setVisibility(View.INVISIBLE);
		newDraftLayout.setVisibility(View.INVISIBLE);
		clipListView.setVisibility(View.INVISIBLE);
	}

	private void showEraserPanel() {
		if (eraserSetLayout.isShown()) {

			hideAllPanels();
		} else {
			bgMenuLayout.setVisibility(View.INVISIBLE);
			colorPickerLayout.setVisibility(View.INVISIBLE);
			penSetLayout.setVisibility(View.INVISIBLE);
			eraserSetLayout.setVisibility(View.VISIBLE);
			newDraftLayout.setVisibility(View.INVISIBLE);
			clipListView.setVisibility(View.INVISIBLE);
			draftRadioGroup.clearCheck();
		}
		// Painter type 2 is set whether the tap opened or closed the panel.
		paintView.setCurrentPainterType(2);
	}

	/**
	 * Once storage is mounted there are three outcomes: something to save posts code 1, which
	 * saves and opens the editor; nothing to save and no clips shows a toast; nothing to save but
	 * existing clips goes to the editor at once.
	 */
	private void saveAndEdit() {
		hideAllPanels();
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			ToastUtil.show(getResources().getString(
					R.string.error_sd), -1,1);
		} else if (!(!paintView.canUndo()
				&& !paintView.canRedo() && !hasDraft)) {
			// Saves the three seekbar positions so the next visit restores them.
			SharedPreferences settings = getSharedPreferences("paintpad_info",
					Activity.MODE_PRIVATE);
			// 先创建一个SharedPreferences.Editor来对象 再获取编辑器
			SharedPreferences.Editor editor = settings.edit();
			// 存储进度数据
			editor.putInt("penColorProgress", colorPickerSeekBar.getProgress());
			editor.putInt("penSizeProgress", penSizeSeekBar.getProgress());
			editor.putInt("eraserSizeProgress", eraserSizeSeekBar.getProgress());
			// 提交数据保存
			editor.commit();

			// 如果有绘画，保存为草稿
			ToastUtil.show(
					getResources().getString(R.string.paintdraft_saving),
					-1,0);
			scheduleSave(1);
		} else if (mediaDatabase.getClipArray().size() == 0) {
			ToastUtil.show(
					getResources().getString(R.string.paintpad_no_operation),
					-1,1);
		} else {
			Intent intent = new Intent(PaintPadActivity.this,
					EditorActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("serializableImgData", mediaDatabase);
			intent.putExtras(bundle);

			// Sets EditorChooseActivityNew's static clipsChanged flag before leaving.
			EditorChooseActivityNew.clipsChanged = true;
			// A launch from the main activity starts the editor; any other caller receives the
			// editor intent as result 5.
			if (!fromMainActivity) {
				setResult(5, intent);
			} else {
				startActivity(intent);
			}
			SharedPreferences settings = getSharedPreferences("paintpad_info",
					Activity.MODE_PRIVATE);
			// 先创建一个SharedPreferences.Editor来对象 再获取编辑器
			SharedPreferences.Editor editor = settings.edit();
			// 存储进度数据
			editor.putInt("penColorProgress", colorPickerSeekBar.getProgress());
			editor.putInt("penSizeProgress", penSizeSeekBar.getProgress());
			editor.putInt("eraserSizeProgress", eraserSizeSeekBar.getProgress());
			// 提交数据保存
			editor.commit();
			MobclickAgent.onEvent(PaintPadActivity.this,
					"SUCCESS_SAVE_DRAW_INTO_EDITOR");
			finish();
		}
	}

	/**
	 * The worker thread only posts the message with a 50 ms delay; the handler, created when the
	 * activity is constructed, runs all file and view work on that looper after the toast call
	 * returns.
	 */
	private void scheduleSave(final int what) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				Message msg = Message.obtain();
				msg.what = what;
				messageHandler.sendMessageDelayed(msg, 50);
			}
		});
		thread.start();
	}

	/**
	 * Per-save values set at the start of handleMessage; timeText names every file from one save
	 * so they share a suffix.
	 */
	private String timeText;
	private String saveDir;
	private String savePath;
	private long timestamp;
	/**
	 * Handles code 1 (save, add clip, open editor), code 2 (save, add clip, stay) and code 3 (save
	 * the draft only, then finish); any other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	public Handler messageHandler = new Handler() {
		private String thumbnailPath;
		private String foregroundPath;
		private PaintDraftHandler draftHandler = VideoEditorApplication.getInstance()
				.getPaintDraftHandler();

		@Override
		public void handleMessage(Message msg) {
			// hasDraft is cleared and backgroundColor re-read from the view before any branch, so
			// an unapplied dialog colour is never saved.
			hasDraft = false;
			backgroundColor = paintView.getBackGroundColor();
			timestamp = TimeUtil.getCurrentTime();

			// With timeText T, the snapshot goes to the PaintPad folder as T.png, the thumbnail to
			// the draft directory as thumbnailT.png and the foreground as fgT.png.
			timeText = TimeUtil.formatTime(timestamp, false);
			saveDir = getPaintDir();
			savePath = saveDir + timeText + ".png";
			thumbnailPath = PaintDraftHandler.getPaintDraftConstructDirPath()
					+ "thumbnail" + timeText + ".png";
			foregroundPath = PaintDraftHandler
					.getPaintDraftConstructDirPath() + "fg" + timeText + ".png";
			switch (msg.what) {

			case 1:
				// The full snapshot, background included, is saved and copied as the thumbnail.
				Bitmap image = paintView.getSnapShoot();

				BitmapSaver.saveBitmap(savePath, image);

				FileCopier.copyFile(savePath, thumbnailPath);

				// 透明背景下截取前景图
				paintView
						.setBackGroundColor(getResources().getColor(
								R.color.transparent));
				Bitmap bgBitmap = Bitmap.createScaledBitmap(
						((BitmapDrawable) getResources().getDrawable(
								R.drawable.paintpad_bg_transparent))
								.getBitmap(), screenWidth, screenWidth, false);

				paintView.setBackgroundBitmap(bgBitmap);

				Bitmap foreBitmap = paintView.getSnapShoot();
				BitmapSaver.saveBitmap(foregroundPath, foreBitmap);

				// A picture background from a reopened draft is copied under this save's
				// timestamp, and the draft record points at the copy.
				if (!backgroundPath.equals("transparent")
						&& backgroundType == 2) {
					String bgPicturePath = PaintDraftHandler
							.getPaintDraftConstructDirPath()
							+ "bg"
							+ timeText
							+ ".png";
					FileCopier.copyFile(backgroundPath, bgPicturePath);
					backgroundPath = bgPicturePath;
				}

				// For a colour background backgroundPath is still "transparent" here, and
				// backgroundColor carries the colour.
				draftHandler.savePaintDraftData(timeText, backgroundColor,
						backgroundPath, foregroundPath, thumbnailPath);
				new ClipImporter(PaintPadActivity.this, new File(savePath));
				// The reset mirrors the discard listener so the next drawing starts blank.
				backgroundPath = "transparent";
				// 清除画板上的绘画
				paintView.clearAll(true);
				paintView.resetHistory();
				refreshUndoRedo();
				paintView
						.setBackGroundColor(getResources().getColor(
								R.color.paintpad_view_bg));
				bgBitmap = Bitmap.createScaledBitmap(
						((BitmapDrawable) getResources().getDrawable(
								R.drawable.paintpad_bg_transparent))
								.getBitmap(), screenWidth, screenWidth, false);
				paintView.setBackgroundBitmap(bgBitmap);
				// addClip returning 1 shows a too-big toast, 2 or 3 an unrecognised-format toast,
				// 4 a clip-limit toast; any other value counts as success and opens the editor.
				int addClip = mediaDatabase.addClip(savePath, clipsNumber, 2);
				switch (addClip) {
				case 1:
					ToastUtil
					.show(getResources().getString(
							R.string.too_big_video),
							-1,1);
					break;
				case 2:
					ToastUtil
					.show(getResources().getString(
							R.string.unregnizeformat),
							-1,1);
					break;
				case 3:
					ToastUtil
					.show(getResources().getString(
							R.string.unregnizeformat),
							-1,1);
					break;
				case 4:
					ToastUtil.show(
							R.string.exceed_cliplimit,
							-1,1);
					break;
				default:
					Intent intent = new Intent(PaintPadActivity.this,
							EditorActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("serializableImgData",
							mediaDatabase);
					intent.putExtras(bundle);

					EditorChooseActivityNew.clipsChanged = true;
					if (!fromMainActivity) {
						setResult(5, intent);
					} else {
						startActivity(intent);
					}
					MobclickAgent.onEvent(PaintPadActivity.this,"SUCCESS_SAVE_DRAW_INTO_EDITOR");
					finish();
				}
				break;
			// Same file writes as code 1, but on success the activity stays open and the strip is
			// refreshed instead.
			case 2:
				image = paintView.getSnapShoot();
				BitmapSaver.saveBitmap(savePath, image);
				FileCopier.copyFile(savePath, thumbnailPath);

				// 透明背景下截取前景图
				paintView
						.setBackGroundColor(getResources().getColor(
								R.color.transparent));
				bgBitmap = Bitmap.createScaledBitmap(
						((BitmapDrawable) getResources().getDrawable(
								R.drawable.paintpad_bg_transparent))
								.getBitmap(), screenWidth, screenWidth, false);
				paintView.setBackgroundBitmap(bgBitmap);

				foreBitmap = paintView.getSnapShoot();
				BitmapSaver.saveBitmap(foregroundPath, foreBitmap);
				draftHandler = VideoEditorApplication.getInstance()
						.getPaintDraftHandler();
				if (!backgroundPath.equals("transparent")
						&& backgroundType == 2) {
					String bgPicturePath = PaintDraftHandler
							.getPaintDraftConstructDirPath()
							+ "bg"
							+ timeText
							+ ".png";
					FileCopier.copyFile(backgroundPath, bgPicturePath);
					backgroundPath = bgPicturePath;
				}
				draftHandler.savePaintDraftData(timeText, backgroundColor,
						backgroundPath, foregroundPath, thumbnailPath);
				new ClipImporter(PaintPadActivity.this, new File(savePath));
				backgroundPath = "transparent";
				// 清除画板上的绘画
				paintView.clearAll(true);
				paintView.resetHistory();
				refreshUndoRedo();
				paintView
						.setBackGroundColor(getResources().getColor(
								R.color.paintpad_view_bg));
				bgBitmap = Bitmap.createScaledBitmap(
						((BitmapDrawable) getResources().getDrawable(
								R.drawable.paintpad_bg_transparent))
								.getBitmap(), screenWidth, screenWidth, false);
				paintView.setBackgroundBitmap(bgBitmap);
				addClip = mediaDatabase.addClip(savePath, clipsNumber, 2);
				switch (addClip) {
				case 1:
					ToastUtil
					.show(getResources().getString(
							R.string.too_big_video),
							-1,1);
					break;
				case 2:
					ToastUtil
					.show(getResources().getString(
							R.string.unregnizeformat),
							-1,1);
					break;
				case 3:
					ToastUtil
					.show(getResources().getString(
							R.string.unregnizeformat),
							-1,1);
					break;
				case 4:
					ToastUtil.show(
							R.string.exceed_cliplimit,
							-1,1);
					break;
				default:
					// Same works-button and strip update as the delete callback.
					if (mediaDatabase.getClipArray().size() == 0) {
						worksButton.setEnabled(false);
						if (clipListView.getVisibility() == View.VISIBLE) {
							clipListView.setVisibility(View.INVISIBLE);
						}
					} else {
						worksButton.setEnabled(true);
						worksButton.setChecked(true);
						if (clipListView.getVisibility() == View.INVISIBLE) {
							clipListView.setVisibility(View.VISIBLE);
						}
					}
					clipAdapter.setClipList(mediaDatabase
							.getClipArray());
					break;
				}
				break;
			// Exit path: the snapshot goes straight to the thumbnail path, no PaintPad file or
			// clip is created, the draft is recorded and the activity finishes.
			case 3:
				Bitmap image1 = paintView.getSnapShoot();

				BitmapSaver.saveBitmap(thumbnailPath, image1);

				// 透明背景下截取前景图
				paintView
						.setBackGroundColor(getResources().getColor(
								R.color.transparent));
				Bitmap bgBitmap1 = Bitmap.createScaledBitmap(
						((BitmapDrawable) getResources().getDrawable(
								R.drawable.paintpad_bg_transparent))
								.getBitmap(), screenWidth, screenWidth, false);
				paintView.setBackgroundBitmap(bgBitmap1);

				Bitmap foreBitmap1 = paintView.getSnapShoot();
				BitmapSaver.saveBitmap(foregroundPath, foreBitmap1);
				draftHandler = VideoEditorApplication.getInstance()
						.getPaintDraftHandler();
				if (!backgroundPath.equals("transparent")
						&& backgroundType == 2) {
					String bgPicturePath = PaintDraftHandler
							.getPaintDraftConstructDirPath()
							+ "bg"
							+ timeText
							+ ".png";
					FileCopier.copyFile(backgroundPath, bgPicturePath);
					backgroundPath = bgPicturePath;
				}
				draftHandler.savePaintDraftData(timeText, backgroundColor,
						backgroundPath, foregroundPath, thumbnailPath);
				backgroundPath = "transparent";
				// 清除画板上的绘画
				paintView.clearAll(true);
				paintView.resetHistory();
				refreshUndoRedo();
				paintView
						.setBackGroundColor(getResources().getColor(
								R.color.paintpad_view_bg));
				bgBitmap1 = Bitmap.createScaledBitmap(
						((BitmapDrawable) getResources().getDrawable(
								R.drawable.paintpad_bg_transparent))
								.getBitmap(), screenWidth, screenWidth, false);
				paintView.setBackgroundBitmap(bgBitmap1);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; a cancelled camera, picker, crop or draft choice
		// leaves the pad as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					Uri uri = data.getData();
					ContentResolver cr = this.getContentResolver();
					try {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory
								.decodeStream(cr.openInputStream(uri), null,
										opts);
						// E.g. a 2160 by 1620 image on a 1080 by 1080 view gives ceil(2.0) = 2 and
						// ceil(1.5) = 2, so inSampleSize becomes 2; it is set only when both
						// ratios exceed 1, taking the larger.
						int scaleX = (int) Math
								.ceil(1.0f * opts.outWidth / paintView.getWidth());
						int scaleY = (int) Math.ceil(1.0f * opts.outHeight
								/ paintView.getHeight());
						if (scaleX > 1 && scaleY > 1) {
							if (scaleX > scaleY) {
								opts.inSampleSize = scaleX;
							} else {
								opts.inSampleSize = scaleY;
							}
						}
						opts.inJustDecodeBounds = false;
						BitmapFactory.decodeStream(
								cr.openInputStream(uri), null, opts);
						Bitmap bitmap = BitmapFactory.decodeStream(cr
								.openInputStream(uri));
						paintView.setForeBitMap(bitmap);
						paintView.resetHistory();
						refreshUndoRedo();
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}

					} catch (Exception e) {
						// Any failure opening or decoding the stream abandons this result and
						// returns before super.onActivityResult.
						return;
					}
				}
				break;
			case 3:
				// 打开Paintdraft获取已保存的作品，并显示
				paintView.clearAll(true);
				paintView.resetHistory();
				refreshUndoRedo();
				PaintDraftEntity draft = (PaintDraftEntity) data
						.getSerializableExtra("paintDraft");
				// A missing background file falls back to the stored colour with the placeholder;
				// otherwise the picture is decoded and backgroundType set to 2 so the next save
				// copies it.
				if (!ChannelHelper
						.isFileExists(draft.getBackgroundPicturePath())) {
					paintView
							.setBackGroundColor(draft.getBackgroundColor());
					Bitmap bgBitmap = Bitmap.createScaledBitmap(
							((BitmapDrawable) getResources().getDrawable(
									R.drawable.paintpad_bg_transparent))
									.getBitmap(), screenWidth, screenWidth,
							false);
					paintView.setBackgroundBitmap(bgBitmap);
					backgroundPath = "transparent";
				} else {
					paintView
							.setBackGroundColor(getResources().getColor(
									R.color.paintpad_view_bg));
					Bitmap bgBitmap = BitmapFactory
							.decodeFile(draft.getBackgroundPicturePath());
					paintView.setBackgroundBitmap(bgBitmap);
					backgroundType = 2;
					backgroundPath = draft.getBackgroundPicturePath();
				}
				// The foreground strokes are loaded only when their file still exists.
				if (ChannelHelper.isFileExists(draft
						.getFroegroundPciturePath())) {
					Bitmap bitmap = BitmapFactory.decodeFile(draft
							.getFroegroundPciturePath());
					paintView.setForeBitMap(bitmap);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
				// Marks the pad as holding a draft so it can be saved without new history.
				hasDraft = true;
				break;
			case 4:
				// Crop result: decodes the file at outputUri; backgroundType 1 keeps the next save
				// from copying it, since it already sits in draftDir.
				if (outputUri != null && data != null) {
					Bitmap bgBitmap = loadBitmapFromUri(outputUri);
					if (bgBitmap != null) {
						backgroundType = 1;
						paintView.setBackgroundBitmap(bgBitmap);
					}
				}
				break;
			case 5:
				// Camera result: the capture at sourceUri goes to the crop step.
				if (sourceUri != null) {
					cropImage(sourceUri);
				}
				break;
			case 6:
				// Gallery result: the picked URI goes to the crop step.
				if (data != null && data.getData() != null) {
					cropImage(data.getData());
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns null when opening fails or the stream holds no decodable image.
	 */
	private Bitmap loadBitmapFromUri(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Uses DCIM/1Videoshow/PaintPad/ under external storage and also stores it in saveDir; if
	 * mkdirs fails it only shows a toast and still returns the path.
	 */
	private String getPaintDir() {
		saveDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/DCIM/1Videoshow/PaintPad/";
		File saveDirFile = new File(saveDir);
		if (!saveDirFile.exists()) {
			if (!saveDirFile.mkdirs()) {
				ToastUtil.show(getResources().getString(
						R.string.error_sd), -1,1);
			}
		}
		return saveDir;
	}

	private void enableUndoButton() {
		undoButton.setEnabled(true);
	}

	private void disableRedoButton() {
		redoButton.setEnabled(false);
	}

	/**
	 * On confirm, persists the three seekbar positions, then finishes at once when storage is
	 * missing or there is no history; otherwise it posts code 3, which saves and finishes. Unlike
	 * the other save paths, hasDraft is not checked here.
	 */
	private void confirmExit() {
		DialogFactory.showConfirmDialog(PaintPadActivity.this,
				getString(R.string.editor_exit_title),
				getString(R.string.confirm_exit_editor), true, new OnClickListener() {
					public void onClick(View listener) {
						SharedPreferences settings = getSharedPreferences(
								"paintpad_info", Activity.MODE_PRIVATE);
						// 先创建一个SharedPreferences.Editor来对象 再获取编辑器
						SharedPreferences.Editor editor = settings.edit();
						// 存储进度数据
						editor.putInt("penColorProgress",
								colorPickerSeekBar.getProgress());
						editor.putInt("penSizeProgress",
								penSizeSeekBar.getProgress());
						editor.putInt("eraserSizeProgress",
								eraserSizeSeekBar.getProgress());
						// 提交数据保存
						editor.commit();

						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							ToastUtil.show(getResources().getString(
									R.string.error_sd), -1,1);
							finish();
						} else if (!paintView.canUndo()
								&& !paintView.canRedo()) {
							finish();
						} else {
							// 如果有绘画，保存为草稿后退出
							ToastUtil.show(
									getResources().getString(
											R.string.paintdraft_saving),
									-1,0);

							scheduleSave(3);

						}
					}
				});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Only defers to the superclass.
		super.onWindowFocusChanged(hasFocus);
	}
}
