package com.obsavel.videoeditor.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.video.music.show.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.xvideo.videoeditor.database.MediaClip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoryBoardViewTest {
    private final ArrayList<MediaClip> clips = new ArrayList<MediaClip>();
    private final List<Object> calls = new ArrayList<Object>();
    private StoryBoardView board;
    private GridView grid;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        board = new StoryBoardView(activity);
        activity.setContentView(board, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        for (String path : new String[] {"/a.jpg", "/b.jpg", "/c.jpg"}) {
            MediaClip clip = new MediaClip();
            clip.path = path;
            clips.add(clip);
        }
        board.setData(clips);
        board.setOnDeleteClipListener(new StoryBoardView.OnClipDeleteListener() {
            @Override
            public void onClipDeleted(MediaClip clip) {
                calls.add(clip.path);
            }
        });
        board.setMoveListener(new StoryBoardView.OnClipMoveListener() {
            @Override
            public void onClipMove(int from, int to) {
                calls.add(from + ">" + to);
            }
        });
        ShadowLooper.idleMainLooper();
        grid = board.getSortClipGridView();
    }

    private String paths() {
        StringBuilder s = new StringBuilder();
        for (MediaClip clip : clips) {
            s.append(clip.path);
        }
        return s.toString();
    }

    @Test
    public void deleteRemovesTheClipFromTheGivenListThenCallsBack() {
        grid.getChildAt(1).findViewById(R.id.storyboard_clip_delete).performClick();
        assertEquals("/a.jpg/c.jpg", paths());
        assertEquals(Arrays.asList((Object) "/b.jpg"), calls);
    }

    @Test
    public void longPressThenReleaseOverAnotherClipMovesIt() {
        View first = grid.getChildAt(0);
        View third = grid.getChildAt(2);
        first.performLongClick();
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                third.getLeft() + third.getWidth() / 2f, third.getTop() + third.getHeight() / 2f, 0));
        assertEquals("/b.jpg/c.jpg/a.jpg", paths());
        assertEquals(Arrays.asList((Object) "0>2"), calls);
    }
}
