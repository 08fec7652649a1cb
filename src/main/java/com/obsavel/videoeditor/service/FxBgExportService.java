/*
 * Runs one export per binding: onBind builds a Tools export from the project in the intent and
 * listens for progress events to update a notification. When the export finishes, it shares the
 * file through the static share screen and unbinds it. A main-thread Messenger receives the
 * screen's messages, and the static isExporting flag marks a running export and gates the progress
 * updates.
 */
package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;

import com.obsavel.videoeditor.activity.FullScreenExportActivity;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.obsavel.videoeditor.event.EventCenter;
import com.obsavel.videoeditor.event.MessageEvent;
import com.obsavel.videoeditor.event.OnMessageListener;
import com.obsavel.videoeditor.notification.ExportNotifier;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogFactory;
import com.video.music.show.R;

import org.xvideo.videoeditor.database.MediaDatabase;

/**
 * Exports the project of the share screen that binds it, in the background, with its progress in
 * a notification, then shares the file by the screen's channel. The screen sends it messages: 0
 * it stopped (the export goes on), 1 it is in front again (the notification goes), 2 back was
 * pressed (the stop question).
 */
public class FxBgExportService extends Service {
	/** A background export runs. */
	public static boolean isExporting = false;
	/** The share screen that bound the service. */
	public static ShareActivity shareActivity = null;

	private Tools exportTool;
	private ExportNotifier notifier;

	private final OnMessageListener progressListener = new OnMessageListener() {
		@Override
		public void onMessage(MessageEvent messageEvent) {
			// Each progress event replaces the notification's content with exportTool's current
			// progress; events after finishExport are ignored by the isExporting check.
			if (notifier != null && isExporting) {
				ExportNotifyBean bean = new ExportNotifyBean();
				bean.title = getString(R.string.exporting);
				bean.tip = "";
				bean.progress = exportTool.progress;
				notifier.updateNotification(bean, false);
			}
		}
	};

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && notifier != null) {
				// Message 0 needs no handling because the export simply continues; any other what
				// value is ignored as well.
				notifier.updateNotification(null, true);
			} else if (msg.what == 2 && shareActivity != null) {
				DialogFactory.showConfirmDialog(shareActivity, null,
						getString(R.string.export_stop_question), true, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								stopExport();
							}
						});
			}
		}
	});

	@Override
	public IBinder onBind(final Intent intent) {
		final MediaDatabase project = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
		exportTool = new Tools(this, 2, project, null, "");
		// When the export can't be prepared, the binding still succeeds but nothing is registered
		// or started, and isExporting is not set.
		if (!exportTool.exportReady) {
			ToastUtil.show(R.string.export_output_faild, -1, 1);
			return messenger.getBinder();
		}
		isExporting = true;
		notifier = new ExportNotifier(shareActivity);
		EventCenter.getInstance().register(Tools.EXPORT_PROGRESS_EVENT, progressListener);
		exportTool.setOnExportListener(new Tools.OnExportListener() {
			@Override
			public void onExportFinished(String exportPath, MediaDatabase mediaDatabase) {
				// Cleanup runs first, so the listener is removed and the notification updated
				// before the share screen is used and closed.
				finishExport();
				// Copied to a local so the null check and the three calls all use the same screen.
				ShareActivity activity = shareActivity;
				if (activity != null) {
					FullScreenExportActivity.shareExported(activity, exportPath, intent, mediaDatabase);
					activity.unbindExportService();
					activity.finish();
				}
			}
		});
		exportTool.beginExport(null);
		return messenger.getBinder();
	}

	private void stopExport() {
		exportTool.stop();
		finishExport();
		if (shareActivity != null) {
			shareActivity.unbindExportService();
		}
	}

	private void finishExport() {
		// The flag is cleared and the listener unregistered before destroy, so no progress event
		// updates the notification for a torn-down export.
		isExporting = false;
		EventCenter.getInstance().unregister(Tools.EXPORT_PROGRESS_EVENT, progressListener);
		exportTool.destroy();
		notifier.updateNotification(null, true);
	}
}
