/*
 * Inflates the guide layout into a bare Robolectric activity and checks what GuideView.bindViews
 * wires up. The ViewPager must have five pages and one indicator dot per page. The selected dot
 * image must follow the current page, and the close button must call the listener given to the
 * constructor.
 */
package com.obsavel.videoeditor.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.video.music.show.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideViewTest {
    /**
     * Reads the drawable resource id the dot's ImageView was created from, using Robolectric's
     * shadow of the drawable. The index is the dot's position in the row, 0 to 4 here.
     */
    private static int dotOf(LinearLayout dots, int index) {
        return shadowOf(((ImageView) dots.getChildAt(index)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pagesDotsAndCloseAreBound() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = activity.getLayoutInflater().inflate(R.layout.qqzoneshare_activity_page_view, null);
        activity.setContentView(root);
        // A one-element array, because a lambda can write to an element of a captured array but
        // not to a captured local variable.
        boolean[] closed = {false};
        new GuideView(activity, v -> closed[0] = true).bindViews(root);

        ViewPager pager = root.findViewById(R.id.viewpager);
        LinearLayout dots = root.findViewById(R.id.IndicatorView);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        // Right after binding, page 0 must already be shown as selected, before any page change.
        assertEquals(R.drawable.func_guide_indictor_select, dotOf(dots, 0));

        // ViewPager tells its page listeners about the selection inside setCurrentItem, so the
        // dots can be checked on the very next line.
        pager.setCurrentItem(2);
        assertEquals(R.drawable.func_guide_indictor_normal, dotOf(dots, 0));
        assertEquals(R.drawable.func_guide_indictor_select, dotOf(dots, 2));

        root.findViewById(R.id.CloseTutorial).performClick();
        assertTrue(closed[0]);
    }
}
