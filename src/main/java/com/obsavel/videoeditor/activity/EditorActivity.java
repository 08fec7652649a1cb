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
 * The editor: a plain screen that lists the clips of the project it was opened with.
 */
public class EditorActivity extends BaseActivity {
	/** The editor while it lives, else null. */
	public static EditorActivity instance;
	/** The export analytics event of each transition, by its place; [0] is no transition. */
	public static String[] transEventNames = { "OUTPUT_TRANS_NONE" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		StringBuilder text = new StringBuilder(getString(R.string.editor_screen_title));
		final MediaDatabase project = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
		if (project != null) {
			for (MediaClip clip : project.getClipArray()) {
				text.append('\n').append(clip.path);
			}
		}
		TextView view = new TextView(this);
		view.setText(text);
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(view);
		Button export = new Button(this);
		export.setId(R.id.bt_editor_export);
		export.setText(R.string.export);
		export.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditorActivity.this, ShareActivity.class);
				intent.putExtra("serializableImgData", project);
				intent.putExtra("tag", 0);
				intent.putExtra("glViewWidth", layout.getWidth());
				intent.putExtra("glViewHeight", layout.getHeight());
				startActivity(intent);
			}
		});
		layout.addView(export);
		setContentView(layout);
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
