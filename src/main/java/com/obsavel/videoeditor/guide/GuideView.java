/*
 * Sets up a tutorial screen of five fixed images. bindViews looks up the pager, the indicator
 * strip and the close button inside the given root, installs a GuidePagerAdapter, and redraws the
 * dots on each page selection. currentPage is shared between the page listener and
 * updateIndicators, and bindViews must run before any redraw because it assigns indicatorLayout.
 */
package com.obsavel.videoeditor.guide;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.video.music.show.R;

public class GuideView {
    private int[] pageImages =new  int[] {
			R.drawable.qqzone_share_1,
			R.drawable.qqzone_share_2,
			R.drawable.qqzone_share_3,
			R.drawable.qqzone_share_4,
			R.drawable.qqzone_share_5,
    };
    /**
     * Index 0 is the dot for an unselected page, index 1 the dot for the selected page.
     */
    private int[] indicatorImages =new  int[] {
			R.drawable.func_guide_indictor_normal,
			R.drawable.func_guide_indictor_select,
    };
	/**
	 * Starts at 0, so the first dot is highlighted until a page is selected.
	 */
	private int currentPage;
	private LinearLayout indicatorLayout;

	private Context context;
    private android.view.View.OnClickListener closeListener;

    public GuideView(Context context,android.view.View.OnClickListener listener){
		this.context = context;
		this.closeListener=listener;
		}

    public void bindViews(View root ){
		indicatorLayout = (LinearLayout) root.findViewById(R.id.IndicatorView);
		android.support.v4.view.ViewPager layoutTurn = (ViewPager) root.findViewById(R.id.viewpager);
        root.findViewById(R.id.CloseTutorial).setOnClickListener(closeListener);

		// Drawn before the adapter is attached, showing page 0 as current.
		updateIndicators();
	
		layoutTurn.setAdapter(new GuidePagerAdapter(context, pageImages));
		layoutTurn.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The selected position is stored first so the redraw below highlights it.
				currentPage = position;
				updateIndicators();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});


	}

	private void updateIndicators() {
		if (pageImages==null||pageImages.length==0){
			return;
		}

		// The strip is cleared and rebuilt from scratch on every call, one ImageView per page.
		indicatorLayout.removeAllViews();
		LinearLayout.LayoutParams marginLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// A 30-pixel right margin spaces the dots; the same params object is shared by every dot.
		marginLayout.setMargins(0 ,0 ,30,0);

        for (int i = 0; i < pageImages.length; i++) {
            ImageView imageView = new ImageView(context);
			// The modulo keeps the index inside the page range; with five pages and currentPage 2,
			// the third dot gets the selected image.
			if( i == currentPage%pageImages.length) {
				imageView.setImageResource(indicatorImages[1]);
			}
            else {
				imageView.setImageResource(indicatorImages[0]);
			}
            imageView.setLayoutParams(marginLayout);
            indicatorLayout.addView(imageView);
        }
    }



}
