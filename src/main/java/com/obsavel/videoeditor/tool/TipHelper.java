/*
 * Builds a padded text view at run time, wraps it in a popup window, and places it in one of two
 * ways: as a drop-down under the anchor, or at window coordinates worked out above it.
 */
package com.obsavel.videoeditor.tool;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.video.music.show.R;

/**
 * Shows a one-line hint in a popup beside a view. A tap on the hint or outside it closes it.
 */
public class TipHelper {
	/**
	 * side 1 puts the tip below the anchor, any other value above it; xOff and yOff move it
	 * away from the anchor's left and nearer edge.
	 */
	public static void showTip(Activity activity, View anchor, int stringRes, int xOff, int yOff,
			int side) {
		TextView tip = new TextView(activity);
		tip.setText(stringRes);
		tip.setTextColor(activity.getResources().getColor(R.color.tip_text));
		tip.setBackgroundColor(activity.getResources().getColor(R.color.tip_background));
		// Eight density-independent pixels, so at density 2.0 the padding is 16 px on each side.
		int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
		tip.setPadding(pad, pad, pad, pad);

		final PopupWindow popup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		if (side == 1) {
			popup.showAsDropDown(anchor, xOff, yOff);
		} else {
			// Placing the tip above needs its height before it is shown, so it is measured
			// unconstrained first. The y is the anchor's top minus that height minus yOff: anchor
			// top 500, tip 60 and yOff 10 give 430.
			tip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int[] location = new int[2];
			anchor.getLocationInWindow(location);
			popup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + xOff,
					location[1] - tip.getMeasuredHeight() - yOff);
		}
	}
}
