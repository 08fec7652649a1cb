/*
 * onCreate takes the project from the "serializableImgData" extra, lists its clip paths and saves
 * it as a new draft. It builds the screen's buttons in code rather than from a layout. Music and
 * Voice-over are started for result with the project and a square preview size. Export passes the
 * project, the 1080p check and the layout's current size to ShareActivity. The static instance
 * points at the live editor and is cleared in onDestroy only by that same instance.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.video.music.show.R;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.VideoEditData;

/**
 * The editor: a plain screen that lists the clips of the project it was opened with, and opens
 * the editing screens on that project (Music, Voice-over, Effect, Export), taking back the project
 * Music and Voice-over return (result 6) and the effect Effect returns (result 3). The project it
 * holds is kept as the newest draft, written again when it comes back changed.
 */
public class EditorActivity extends BaseActivity {
	/** The editor while it lives, else null. */
	public static EditorActivity instance;
	private static final int REQUEST_FX = 1;
	/** The effect the effect preview chose last; it opens with it next time. */
	private int fxMode = 0;
	private MediaDatabase project;
	/** The export analytics event of each transition, by its place; [0] is no transition. */
	public static String[] transEventNames = { "OUTPUT_TRANS_NONE" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		StringBuilder text = new StringBuilder(getString(R.string.editor_screen_title));
		// Null when the screen was opened without a project. The clip list, the draft and the
		// effect button are then skipped, while the other buttons still pass null on.
		project = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
		if (project != null) {
			for (MediaClip clip : project.getClipArray()) {
				text.append('\n').append(clip.path);
			}
			// true makes each opening of the editor a new draft file, which becomes the newest.
			VideoEditorApplication.getInstance().getDraftManager().saveDraft(project, true);
		}
		TextView view = new TextView(this);
		view.setText(text);
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(view);
		Button music = new Button(this);
		music.setId(R.id.editor_music);
		music.setText(R.string.toolbox_multi_music);
		music.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openConfigScreen(ConfigMusicActivity.class);
			}
		});
		layout.addView(music);
		Button voice = new Button(this);
		voice.setId(R.id.editor_voice);
		voice.setText(R.string.toolbox_sound);
		voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openConfigScreen(ConfigVoiceActivity.class);
			}
		});
		layout.addView(voice);
		Button export = new Button(this);
		export.setId(R.id.bt_editor_export);
		export.setText(R.string.export);
		export.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditorActivity.this, ShareActivity.class);
				intent.putExtra("serializableImgData", project);
				intent.putExtra("tag", 0);
				intent.putExtra("isClip1080p", isClip1080p());
				// Read at click time, after layout, so these are the laid-out pixel sizes.
				intent.putExtra("glViewWidth", layout.getWidth());
				intent.putExtra("glViewHeight", layout.getHeight());
				startActivity(intent);
			}
		});
		layout.addView(export);
		if (project != null) {
			layout.addView(effectButton());
		}
		setContentView(layout);
	}

	/** Opens Music or Voice-over on the project, on a square preview the screen's width wide. */
	private void openConfigScreen(Class<?> screen) {
		// Both sides use the width: on a 1080 × 2340 screen the preview is 1080 × 1080.
		int size = getResources().getDisplayMetrics().widthPixels;
		Intent intent = new Intent(this, screen);
		intent.putExtra("serializableImgData", project);
		// The load_type this screen was given is passed on unchanged, or null if it had none.
		intent.putExtra("load_type", getIntent().getStringExtra("load_type"));
		intent.putExtra("glWidthEditor", size);
		intent.putExtra("glHeightEditor", size);
		intent.putExtra("editorRenderTime", 0f);
		intent.putExtra("editorClipIndex", 0);
		// onActivityResult does not check the request code for result 6, so a result 6 from either
		// screen replaces the project.
		startActivityForResult(intent, 0);
	}

	/** A video clip of the project has its shorter side at 1080 or more. */
	private boolean isClip1080p() {
		if (project != null) {
			for (MediaClip clip : project.getClipArray()) {
				// Images give {0, 0}, which never passes. For video the smaller side decides, so
				// both 1920 × 1080 and 1080 × 1920 count.
				int[] info = clip.mediaType == VideoEditData.VIDEO_TYPE ? Tools.getVideoRealWidthHeight(clip.path) : new int[2];
				if (Math.min(info[0], info[1]) >= 1080) {
					return true;
				}
			}
		}
		return false;
	}

	/** Opens the effect preview on the project's first video clip. */
	private Button effectButton() {
		Button button = new Button(this);
		button.setText(R.string.editor_effect);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first clip whose path passes the format check is used; when none passes, the
				// click does nothing.
				for (MediaClip clip : project.getClipArray()) {
					if (SystemUtility.isSupVideoFormatPont(clip.path)) {
						Intent intent = new Intent(EditorActivity.this, FxActivity.class);
						intent.putExtra("path", clip.path);
						intent.putExtra("fxmode", String.valueOf(fxMode));
						startActivityForResult(intent, REQUEST_FX);
						return;
					}
				}
			}
		});
		return button;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FX && resultCode == 3) {
			// A result other than 3 leaves fxMode unchanged, and a missing "filtermode" keeps the
			// current mode.
			fxMode = data.getIntExtra("filtermode", fxMode);
		} else if (resultCode == 6 && data != null) {
			project = (MediaDatabase) data.getSerializableExtra("serializableImgData");
			// false overwrites the newest draft, the one saved in onCreate unless another draft
			// was added since.
			VideoEditorApplication.getInstance().getDraftManager().saveDraft(project, false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer editor may already have replaced instance, so it is cleared only while it still
		// points here.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Tells the user that the current storage is short of room and the other one has it; the
	 * message names the way (toSD 1: to the SD card, 0: to the USB storage).
	 */
	public static void showStorageSwitchTip(Context context, int msgResId, int toSD) {
		// The text comes from msgResId alone and is shown for the long toast duration.
		Toast.makeText(context, msgResId, Toast.LENGTH_LONG).show();
	}
}
