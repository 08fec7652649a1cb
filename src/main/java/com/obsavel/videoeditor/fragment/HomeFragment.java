/*
 * Builds the home page from fragment_home and routes its four buttons through one click handler.
 * Two open the clip chooser with different media types, one asks MainActivity for the toolbox, and
 * one starts the paint pad.
 */
package com.obsavel.videoeditor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsavel.videoeditor.activity.EditorChooseActivityNew;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.PaintPadActivity;
import com.obsavel.videoeditor.activity.PageFragment;
import com.video.music.show.R;

/**
 * The home page: make a video, make a photo movie, the toolbox and the paint pad.
 */
public class HomeFragment extends PageFragment implements View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		view.findViewById(R.id.home_make_video).setOnClickListener(this);
		view.findViewById(R.id.home_photo_movie).setOnClickListener(this);
		view.findViewById(R.id.home_toolbox).setOnClickListener(this);
		view.findViewById(R.id.home_paint_pad).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_make_video:
			openClipChooser("image/video", "editor_video");
			break;
		case R.id.home_photo_movie:
			openClipChooser("image", "editor_photo");
			break;
		case R.id.home_toolbox:
			((MainActivity) getActivity()).showToolbox();
			break;
		case R.id.home_paint_pad:
			// The type extra carries "isFromMainActivity" for the paint pad to read.
			startActivity(new Intent(getActivity(), PaintPadActivity.class)
					.putExtra("type", "isFromMainActivity"));
			break;
		default:
			break;
		}
	}

	/**
	 * Example: make video passes load_type "image/video" and editortype "editor_video"; photo
	 * movie passes "image" and "editor_photo". type "input" and bottom_show "true" are the same
	 * for both.
	 */
	private void openClipChooser(String loadType, String editorType) {
		Intent intent = new Intent(getActivity(), EditorChooseActivityNew.class);
		intent.putExtra("type", "input");
		intent.putExtra("load_type", loadType);
		intent.putExtra("bottom_show", "true");
		intent.putExtra("editortype", editorType);
		startActivity(intent);
	}
}
