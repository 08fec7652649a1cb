/*
 * Exports the project passed as extra "serializableImgData" behind a plain text screen, using a
 * Tools instance that also shows the progress dialog. When the renderer reports the written file,
 * shareExported routes it by the caller's "shareChannel" extra, and then the screen closes. A
 * project with no readable first clip ends at once with a toast. Leaving the screen stops the
 * export in onDestroy.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogFactory;
import com.video.music.show.R;

import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;

/**
 * Exports the project in front of the user, then shares the file by the share screen's channel.
 */
public class FullScreenExportActivity extends BaseActivity {
	/**
	 * Set in onCreate before any early finish, so onDestroy always finds it and can cut the export
	 * off.
	 */
	private Tools exportTool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText(R.string.exporting);
		setContentView(view);
		// With no edit data, the inputs are the project's clip paths and the output is a new mp4
		// file; type 2 is only written to the export log.
		exportTool = new Tools(this, 2, (MediaDatabase) getIntent().getSerializableExtra("serializableImgData"),
				null, "");
		// False when the project extra is missing, the project has no clips, or its first clip is
		// not a file.
		if (!exportTool.exportReady) {
			ToastUtil.show(R.string.export_output_faild, -1, 1);
			finish();
			return;
		}
		exportTool.setOnExportListener(new Tools.OnExportListener() {
			@Override
			public void onExportFinished(String exportPath, MediaDatabase mediaDatabase) {
				// getIntent() is the intent that opened this screen, so the channel and target the
				// caller chose are read from it.
				shareExported(FullScreenExportActivity.this, exportPath, getIntent(), mediaDatabase);
				finish();
			}
		});
		exportTool.beginExport(this);
	}

	/** Back asks whether to stop the export. */
	@Override
	public void onBackPressed() {
		// Finishes only on confirm; onDestroy then stops and releases the running export.
		DialogFactory.showConfirmDialog(this, null, getString(R.string.export_stop_question), true,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	@Override
	protected void onDestroy() {
		if (exportTool != null) {
			exportTool.stop();
			exportTool.release();
			exportTool.destroy();
		}
		super.onDestroy();
	}

	/**
	 * After an export that a share screen asked for (request holds its extras "shareChannel",
	 * "tag" and "paramResolveInfo"): channel 1 (save) and 12 (QQZone) open the studio with the
	 * file; any other opens the share screen on the file and hands the file to the channel's app.
	 */
	public static void shareExported(Activity activity, String path, Intent request, MediaDatabase project) {
		// A missing channel reads as 0 and falls through to the share screen plus a send intent
		// with no fixed target.
		int channel = request.getIntExtra("shareChannel", 0);
		if (channel == 1 || channel == 12) {
			Intent studio = new Intent(activity, MyStudioActivity.class);
			studio.putExtra("shareChannel", channel);
			studio.putExtra("export2share", true);
			studio.putExtra("path", path);
			activity.startActivity(studio);
			return;
		}
		Intent share = new Intent(activity, ShareActivity.class);
		share.putExtra("path", path);
		// A caller tag of 3 becomes 4; every other tag, or none, becomes 1.
		share.putExtra("tag", request.getIntExtra("tag", 0) == 3 ? 4 : 1);
		share.putExtra("exporttype", "2");
		share.putExtra("export2share", true);
		share.putExtra("date", project);
		activity.startActivity(share);
		// The send or Messenger share is started after the share screen, so the target app opens
		// over it.
		Uri uri = Uri.fromFile(new File(path));
		// Channel 14 shares through the Messenger SDK as video/mp4 and skips the send intent.
		if (channel == 14) {
			MessengerUtils.shareToMessenger(activity, 1,
					ShareToMessengerParams.newBuilder(uri, "video/mp4").build());
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("video/*");
		send.putExtra(Intent.EXTRA_STREAM, uri);
		// A target the user picked from a resolver list takes precedence over the fixed package
		// for the channel.
		ResolveInfo info = request.getParcelableExtra("paramResolveInfo");
		if (info != null) {
			send.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		} else if (channel == 2) {
			send.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
		} else if (channel == 8) {
			send.setComponent(new ComponentName("jp.naver.line.android",
					"jp.naver.line.android.activity.selectchat.SelectChatActivity"));
		} else if (channel == 9) {
			send.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker"));
		}
		// With no ResolveInfo and a channel other than 2, 8 or 9, the intent has no component and
		// Android resolves it to an app that takes video sends.
		activity.startActivity(send);
	}
}
