/*
 * Checks that the clip grid marks only chosen clips and that folder entries of the ad kind have no
 * clips while the folder list still shows them. The same activity and parent serve every adapter
 * call.
 */
package com.obsavel.videoeditor.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obsavel.videoeditor.tool.ClipFolder;
import com.obsavel.videoeditor.tool.ClipItem;
import com.video.music.show.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FolderClipAdapterTest {
    @Test
    public void marksChosenClipsAndShowsAdEntriesWithoutClips() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        ClipItem chosen = new ClipItem();
        chosen.path = "/a.jpg";
        // A selectCount above zero is what makes the selected mark visible; the other clip keeps
        // the default and its mark is hidden.
        chosen.selectCount = 1;
        ClipItem other = new ClipItem();
        other.path = "/b.jpg";
        ClipFolder folder = new ClipFolder();
        folder.name = "Camera";
        folder.clips = new ArrayList<ClipItem>(Arrays.asList(chosen, other));

        FolderClipAdapter clips = new FolderClipAdapter(activity, folder);
        assertEquals(View.VISIBLE, clips.getView(0, null, parent).findViewById(R.id.iv_clip_selected).getVisibility());
        assertEquals(View.GONE, clips.getView(1, null, parent).findViewById(R.id.iv_clip_selected).getVisibility());

        ClipFolder ad = new ClipFolder();
        // folderType -1 with an adType makes this an ad entry, which the clip adapter gives zero
        // rows though clips is left unset.
        ad.folderType = -1;
        ad.adType = 1;
        assertEquals(0, new FolderClipAdapter(activity, ad).getCount());
        FolderListAdapter folders = new FolderListAdapter(activity);
        folders.setData(new ArrayList<ClipFolder>(Arrays.asList(folder, ad)));
        // The count label comes from the folder's two clips; the ad entry shows a name label
        // instead.
        assertEquals("2 clips", ((TextView) folders.getView(0, null, parent).findViewById(R.id.tv_folder_count)).getText().toString());
        assertEquals("Ad", ((TextView) folders.getView(1, null, parent).findViewById(R.id.tv_folder_name)).getText().toString());
    }
}
