/*
 * A dialog that shows the about layout, fills its version line with the app's version name through
 * a formatted string, and closes when touched outside.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.obsavel.videoeditor.util.AppUtils;
import com.video.music.show.R;

/**
 * The about dialog: the app's name and version.
 */
public class AboutDialog extends Dialog {
	public AboutDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById, which searches only this content.
		setContentView(R.layout.dialog_about);
		setCanceledOnTouchOutside(true);
		((TextView) findViewById(R.id.tv_about_version)).setText(getContext().getString(
				R.string.about_version, AppUtils.getVersionName(getContext())));
	}
}
