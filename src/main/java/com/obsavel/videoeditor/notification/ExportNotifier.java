/*
 * Shows and updates a progress notification for a video export. The constructor gets the
 * NotificationManager and builds an inner ExportNotification whose RemoteViews layout holds the
 * title, tip, percentage text and progress bar. updateNotification forwards each ExportNotifyBean
 * to showProgress, which refreshes these views and reposts under one id, or cancels when remove is
 * true. The given context must be an Activity, because building the notification casts it to one.
 */
package com.obsavel.videoeditor.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.video.music.show.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.ExportNotifyBean;

public class ExportNotifier {
    private NotificationManager notificationManager;
    private ExportNotification notificationHelper = null;
    /**
     * Starts at 0 and is raised once in the constructor, so each instance posts and cancels under
     * id 1.
     */
    private int count = 0;

    private Context context = null;

    public ExportNotifier(Context context) {
        this.context = context;
        this.count++;
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (notificationHelper == null) {
            notificationHelper = new ExportNotification(context);
        }
    }

    public void updateNotification(ExportNotifyBean bean, boolean remove) {

        notificationHelper.showProgress(bean, count, remove);
    }

    class ExportNotification {

        private Context context;
        private Notification notification;
        private RemoteViews remoteViews;
        private String clsName;

        public ExportNotification(Context context) {
            this.context = context;
            buildNotification();
        }

        private void buildNotification() {
            notification = new Notification();
            // Beta takes precedence over pro; otherwise the standard launcher icon is used.
            if(VideoEditorApplication.isBetaVersion()){
            	notification.icon =
                        R.drawable.ic_launcher_beta;
            }else if(VideoEditorApplication.isProVersion()){
            	notification.icon =
                        R.drawable.ic_launcher_pro;
            }else{
            	notification.icon =
                        R.drawable.ic_launcher;
            }
           
            notification.contentIntent = createContentIntent(context,
                    ((Activity) context).getLocalClassName());
            remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.layout_export_video_notify_view);
            notification.contentView = remoteViews;

        }

        public PendingIntent createContentIntent(Context context, String clsName) {
            // Remembered so showProgress can tell when a bean names a different activity.
            this.clsName = clsName;
            Intent intent = new Intent();
            // Names without the package prefix get it added, e.g. "EditorActivity" becomes
            // "com.obsavel.videoeditor.EditorActivity".
            if (clsName.contains("com.obsavel.videoeditor")) {
                intent.setComponent(new ComponentName(context.getPackageName(),
                        clsName));
            } else {
                intent.setComponent(new ComponentName(context.getPackageName(),
                        "com.obsavel.videoeditor." + clsName));
            }
            // NEW_TASK is set on the intent because it is launched from a notification, outside
            // any activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Auto-cancel makes the notification go away once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            return PendingIntent.getActivity(context,
                    (int) SystemClock.uptimeMillis(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        public void showProgress(ExportNotifyBean updateBean, int notifyID,
                                 boolean remove) {
            // Removal is checked first, so a remove call cancels even when the bean is null.
            if (remove) {
                cancelNotification(notifyID);
                return;
            }

            if (updateBean == null) {
                return;
            }
            remoteViews.setTextViewText(R.id.tv_export_video_notify_name,
                    updateBean.title);
            remoteViews.setTextViewText(R.id.tv_export_video_notify_speed,
                    updateBean.tip);
            remoteViews.setTextViewText(R.id.tv_export_video_notify_progress,
                    updateBean.progress + "%");
            remoteViews.setImageViewResource(R.id.iv_export_video_notify_icon,
                    notification.icon);
            remoteViews.setProgressBar(
                    R.id.pb_export_video_notify_progress_datalen, 100,
                    updateBean.progress, false);
            notification.tickerText = updateBean.title;
            // Retarget the click intent when the export moved to another screen
            if (updateBean.clsName != null && clsName != null
                    && !clsName.equals(updateBean.clsName)) {
                notification.contentIntent = createContentIntent(context,
                        updateBean.clsName);
            }
            // Reposting under the same id replaces the previous state instead of adding a second
            // notification.
            postNotification(notifyID);
        }

        private void postNotification(int notifyID) {
            notificationManager.notify(notifyID, notification);
        }
        private void cancelNotification(int notifyID) {
            notificationManager.cancel(notifyID);
        }

    }
}
