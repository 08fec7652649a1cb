/*
 * Checks that ExportNotifier posts export progress as notification id 1. That notification must
 * use the launcher icon, the bean's title as ticker text and the export layout as its custom
 * content view. A finishing call (second argument true) must then cancel it, leaving Robolectric's
 * shadow NotificationManager with no notifications.
 */
package com.obsavel.videoeditor.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.obsavel.videoeditor.bean.ExportNotifyBean;
import com.video.music.show.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExportNotifierTest {
    @Test
    public void postsProgressThenCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        ExportNotifier notifier = new ExportNotifier(activity);
        ExportNotifyBean bean = new ExportNotifyBean();
        bean.title = "Exporting";
        // tip and progress go unchecked; only the layout id of the content view is inspected, not
        // the views inside it.
        bean.tip = "1x";
        bean.progress = 42;

        notifier.updateNotification(bean, false);
        // The shadow gives null for an id that was never posted, so a different id fails on the
        // next line with a NullPointerException.
        Notification posted = shadowOf(manager).getNotification(1);
        assertEquals("Exporting", posted.tickerText);
        assertEquals(R.drawable.ic_launcher, posted.icon);
        assertEquals(R.layout.layout_export_video_notify_view, posted.contentView.getLayoutId());

        // The bean is null here, so cancelling must not read it.
        notifier.updateNotification(null, true);
        assertEquals(0, shadowOf(manager).size());
    }
}
