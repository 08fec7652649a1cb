/*
 * Builds a title from the "editor_type" and "path" extras, plus an export button. export() probes
 * the video's length, builds SerializeEditData over the whole video and opens ShareActivity with
 * it. editor_type "mp3" chooses edit type 2 and "compress" edit type 1; anything else trims.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavel.videoeditor.notification.PathManager;
import com.video.music.show.R;

import org.xvideo.videoeditor.database.SerializeEditData;

import java.util.ArrayList;

/**
 * The trim tool (also used to compress a video or take its sound as mp3): a plain screen that
 * shows the tool and the video it was opened with, and exports it through the share screen.
 */
public class TrimActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText(getString(R.string.trim_screen_title) + " (" + getIntent().getStringExtra("editor_type")
				+ ")\n" + getIntent().getStringExtra("path"));
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(view);
		Button export = new Button(this);
		export.setId(R.id.bt_trim_export);
		export.setText(R.string.export);
		export.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				export();
			}
		});
		layout.addView(export);
		setContentView(layout);
	}

	/**
	 * A trim exports at once in the share screen (exporttype 0), as does the sound as mp3
	 * (exporttype 1, trimOnlyAudio); a compression exports when a share target is picked
	 * (exporttype 1 with its trim_bundle).
	 */
	private void export() {
		String editorType = getIntent().getStringExtra("editor_type");
		String path = getIntent().getStringExtra("path");
		// An unreadable video gives duration 0, so the data spans 0 to 0 ms.
		int duration = Tools.getVideoRealWidthHeight(path)[3];
		boolean mp3 = "mp3".equals(editorType);
		// E.g. "compress" gives 1, "mp3" 2, and "trim", null or any other text 0.
		int editType = mp3 ? 2 : "compress".equals(editorType) ? 1 : 0;
		ArrayList<String> inputs = new ArrayList<String>();
		inputs.add(path);
		// The mp3 kind gets an .mp3 name and every other kind .mp4, both in work dir 3.
		String output = PathManager.getWorkDir(3) + "trim_" + System.currentTimeMillis() + (mp3 ? ".mp3" : ".mp4");
		// Start 0 and the duration as end cover the whole video; 0×0 leaves the compress size
		// unchanged.
		SerializeEditData data = Tools.createTrimEditData(this, editType, inputs, output, null, 0, duration, 0, 0, 0);
		Intent intent = new Intent(this, ShareActivity.class);
		// Only a trim gets "0"; compress and mp3 share "1" and are told apart by trimOnlyAudio and
		// the trim_bundle.
		intent.putExtra("exporttype", editType == 0 ? "0" : "1");
		intent.putExtra("editorType", editorType);
		intent.putExtra("path", path);
		intent.putExtra("date", data);
		intent.putExtra("trimOnlyAudio", mp3);
		intent.putExtra("exportduration", duration);
		// Only compression carries the bundle and tag 2; its fields repeat the data's, e.g.
		// endTime 15000 for a 15 s video.
		if (editType == 1) {
			Bundle bundle = new Bundle();
			bundle.putInt("editType", editType);
			bundle.putStringArrayList("inputPathList", inputs);
			bundle.putString("outputPath", output);
			bundle.putInt("startTime", 0);
			bundle.putInt("endTime", duration);
			intent.putExtra("trim_bundle", bundle);
			intent.putExtra("tag", 2);
		}
		startActivity(intent);
	}
}
