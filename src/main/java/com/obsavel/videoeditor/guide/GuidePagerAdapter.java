/*
 * Supplies the pages of a ViewPager, one per drawable id in the given array. Each page is inflated
 * from a layout, its image view is set to that drawable, and the view is added to the container
 * and returned as the page key; destroyItem removes that same view again.
 */
package com.obsavel.videoeditor.guide;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.video.music.show.R;

public class GuidePagerAdapter extends PagerAdapter {
	Context context;
	private int[] imageIds;
	private ImageView imageView;
	private LayoutInflater inflater;
	private View pageView;
	GuidePagerAdapter(Context context,int[] imageIds){
		this.context = context;
		this.imageIds = imageIds;
	}
	@Override
	public int getCount() {
		// The page count follows the array length, so a five-image array gives five pages.
		return  imageIds.length;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This holds because instantiateItem returns the inflated page view itself as the key.
		return view == object;
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if(inflater==null||pageView==null){
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// A new view is inflated for every position; pageView only keeps the most recent one.
		pageView=inflater.inflate(R.layout.qqzone_myfragment_layout, null);

		imageView = (ImageView) pageView.findViewById(R.id.step);
		imageView.setImageResource(imageIds[position]);
		// The page is inserted at index 0 of the container rather than appended.
		container.addView(pageView, 0);
		return pageView;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((RelativeLayout) object);
	}

}
