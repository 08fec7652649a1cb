package com.obsavel.videoeditor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obsavel.videoeditor.adapter.ChangelogAdapter;
import com.obsavel.videoeditor.tool.ChangelogDialog;
import com.video.music.show.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xvideo.videoeditor.database.AppInfo;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void buttonsRunTheirListenerThenDismiss() {
        int[] clicks = {0};
        Dialog pro = DialogFactory.showDialog(activity, "Pro", "Buy", true, false,
                v -> clicks[0]++, null);
        assertTrue(pro.isShowing());
        assertTrue(shadowOf(pro).isCancelable());
        assertFalse(shadowOf(pro).isCancelableOnTouchOutside());
        pro.findViewById(R.id.bt_dialog_ok).performClick();
        assertEquals(1, clicks[0]);
        assertFalse(pro.isShowing());

        Dialog confirm = DialogFactory.showConfirmDialog(activity, "Buy", "Text", true,
                v -> clicks[0]++);
        confirm.findViewById(R.id.bt_dialog_cancel).performClick();
        assertEquals(1, clicks[0]);
        assertFalse(confirm.isShowing());
    }

    @Test
    public void singleChoicePreselectsSilentlyAndDismissesOnChoice() {
        int[] chosen = {0};
        RadioGroup.OnCheckedChangeListener listener = (group, id) -> chosen[0] = id;
        Dialog dialog = DialogFactory.showSingleChoiceDialog(activity, "Quality",
                new String[] {"Manual", "Fast", "HD"}, 1, listener);
        assertTrue(((RadioButton) dialog.findViewById(R.id.rb_1)).isChecked());
        assertEquals(0, chosen[0]);
        assertEquals(View.GONE, dialog.findViewById(R.id.rb_3).getVisibility());

        dialog.findViewById(R.id.rb_2).performClick();
        assertEquals(R.id.rb_2, chosen[0]);
        assertFalse(dialog.isShowing());

        // A stored choice past the list's end leaves every item unchecked.
        Dialog shortList = DialogFactory.showSingleChoiceDialog(activity, "Background",
                new String[] {"White", "Black"}, 2, listener);
        assertEquals(-1, ((RadioGroup) shortList.findViewById(R.id.rg_dialog_choice))
                .getCheckedRadioButtonId());
    }

    @Test
    public void changelogListShowsSectionTitlesInAChangelogDialog() {
        AppInfo header = new AppInfo();
        header.appID = -1;
        header.ImageUrl = "Changelog";
        header.info = "1.1: faster export";
        AppInfo entry = new AppInfo();
        entry.info = "1.0: first release";
        ArrayList<AppInfo> entries = new ArrayList<AppInfo>();
        entries.add(header);
        entries.add(entry);

        Dialog dialog = DialogFactory.showListDialog(activity, "Changelog",
                new ChangelogAdapter(activity, entries), null);
        assertTrue(dialog instanceof ChangelogDialog);
        ListView list = (ListView) dialog.findViewById(R.id.lv_dialog_list);
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        TextView firstTitle = (TextView) first.findViewById(R.id.tv_changelog_header);
        assertEquals(View.VISIBLE, firstTitle.getVisibility());
        assertEquals("Changelog", firstTitle.getText().toString());
        assertEquals("1.1: faster export",
                ((TextView) first.findViewById(R.id.tv_changelog_info)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.tv_changelog_header).getVisibility());
    }
}
