package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.video.music.show.R;

import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * The editor: a plain screen that lists the clips of the project it was opened with, and opens
 * the editing screens on that project (Music), taking back the project they return (result 6).
 */
public class EditorActivity extends BaseActivity {
	/** The editor while it lives, else null. */
	public static EditorActivity instance;
	private MediaDatabase project;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		StringBuilder text = new StringBuilder(getString(R.string.editor_screen_title));
		project = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
		if (project != null) {
			for (MediaClip clip : project.getClipArray()) {
				text.append('\n').append(clip.path);
			}
		}
		TextView view = new TextView(this);
		view.setText(text);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(view);
		Button music = new Button(this);
		music.setId(R.id.editor_music);
		music.setText(R.string.toolbox_multi_music);
		music.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int size = getResources().getDisplayMetrics().widthPixels;
				Intent intent = new Intent(EditorActivity.this, ConfigMusicActivity.class);
				intent.putExtra("serializableImgData", project);
				intent.putExtra("load_type", getIntent().getStringExtra("load_type"));
				intent.putExtra("glWidthEditor", size);
				intent.putExtra("glHeightEditor", size);
				intent.putExtra("editorRenderTime", 0f);
				intent.putExtra("editorClipIndex", 0);
				startActivityForResult(intent, 0);
			}
		});
		layout.addView(music);
		setContentView(layout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 6 && data != null) {
			project = (MediaDatabase) data.getSerializableExtra("serializableImgData");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Tells the user that the current storage is short of room and the other one has it; the
	 * message names the way (toSD 1: to the SD card, 0: to the USB storage).
	 */
	public static void showStorageSwitchTip(Context context, int msgResId, int toSD) {
		Toast.makeText(context, msgResId, Toast.LENGTH_LONG).show();
	}
}
