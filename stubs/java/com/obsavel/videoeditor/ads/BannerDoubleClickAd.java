package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.video.music.show.R;

/**
 * Stand-in for the Google Ad Manager (DoubleClick) ads: no ad network is reached, so no exit ad
 * ever loads. The banner slot gets a plain placeholder view instead of an ad.
 */
public class BannerDoubleClickAd {
	private static BannerDoubleClickAd instance;

	public static synchronized BannerDoubleClickAd getInstace() {
		if (instance == null) {
			instance = new BannerDoubleClickAd();
		}
		return instance;
	}

	/** Whether the exit ad has loaded. */
	public boolean isLoadSuccess() {
		return false;
	}

	/** Shows the loaded exit ad; none ever loads. */
	public void show(Context context) {
	}

	/** A placeholder banner, 50 dp high and as wide as its slot, in place of the ad view. */
	public View getBannerView(Context context) {
		TextView banner = new TextView(context);
		banner.setText(R.string.ad_banner_placeholder);
		banner.setTextColor(context.getResources().getColor(R.color.ad_banner_placeholder_text));
		banner.setBackgroundColor(context.getResources().getColor(R.color.ad_banner_placeholder_bg));
		banner.setGravity(Gravity.CENTER);
		banner.setSingleLine(true);
		banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		banner.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
		return banner;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
