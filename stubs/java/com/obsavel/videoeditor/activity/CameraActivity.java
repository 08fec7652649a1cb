package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.video.music.show.R;

import org.stagex.danmaku.helper.SystemUtility;
import org.xvideo.videoeditor.database.SoundEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * Stands in for the in-app camera, which needs the device's camera hardware. Its Record button
 * takes the newest video in the device camera's folder (DCIM/Camera) as the take and returns
 * RESULT_OK with three parallel lists: capture_data_path (the takes), capture_data_filter (their
 * filter index, 0 = none) and capture_data_sound (their recorded sound, null = none). Back returns
 * RESULT_CANCELED.
 */
public class CameraActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button record = new Button(this);
		record.setId(R.id.camera_record);
		record.setText(R.string.camera_record);
		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnTake();
			}
		});
		setContentView(record);
	}

	private void returnTake() {
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<Integer> filters = new ArrayList<Integer>();
		ArrayList<SoundEntity> sounds = new ArrayList<SoundEntity>();
		File newest = null;
		File[] files = new File(Environment.getExternalStorageDirectory(),
				Environment.DIRECTORY_DCIM + "/Camera").listFiles();
		if (files != null) {
			for (File file : files) {
				if (SystemUtility.isSupVideoFormatPont(file.getName())
						&& (newest == null || file.lastModified() > newest.lastModified())) {
					newest = file;
				}
			}
		}
		if (newest != null) {
			paths.add(newest.getPath());
			filters.add(0);
			sounds.add(null);
		}
		Intent data = new Intent();
		data.putStringArrayListExtra("capture_data_path", paths);
		data.putIntegerArrayListExtra("capture_data_filter", filters);
		data.putExtra("capture_data_sound", sounds);
		setResult(RESULT_OK, data);
		finish();
	}
}
