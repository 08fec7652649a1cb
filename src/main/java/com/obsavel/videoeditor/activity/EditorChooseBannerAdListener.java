/*
 * Puts a loaded banner into its ad slot and makes the slot visible. It then gives both the close
 * control and the banner their own click listener, and each of those listeners reaches the
 * activity through this object.
 */
package com.obsavel.videoeditor.activity;

import android.view.View;
import android.view.ViewGroup;

/**
 * Listens to the clip chooser's banner ad. When a banner has loaded, the slot shows it, and
 * both the close-banner control and the banner offer the pro version instead of an ad.
 * Its click listeners are EditorChooseBannerCloseListener and EditorChooseBannerClickListener.
 */
class EditorChooseBannerAdListener {
    /**
     * Read by both click listeners for the activity's context and its pro upgrade dialog.
     */
    final EditorChooseActivityNew activity;

    EditorChooseBannerAdListener(EditorChooseActivityNew activity) {
        this.activity = activity;
    }

    void onAdLoaded(ViewGroup slot, View closeControl, View banner) {
        // Index 0 places the banner first among the slot's children, ahead of any views already
        // there.
        slot.addView(banner, 0);
        slot.setVisibility(View.VISIBLE);
        closeControl.setOnClickListener(new EditorChooseBannerCloseListener(this));
        banner.setOnClickListener(new EditorChooseBannerClickListener(this));
    }
}
