package com.obsavel.videoeditor.activity;

import android.view.View;
import android.view.ViewGroup;

/**
 * Listens to the clip chooser's banner ad. When a banner has loaded, the slot shows it, and
 * both the close-banner control and the banner offer the pro version instead of an ad.
 * It holds no anonymous class: its click listeners are the $1 and $2 classes beside it.
 */
class EditorChooseActivityNew$BannerAdListener {
    final EditorChooseActivityNew activity;

    EditorChooseActivityNew$BannerAdListener(EditorChooseActivityNew activity) {
        this.activity = activity;
    }

    void onAdLoaded(ViewGroup slot, View closeControl, View banner) {
        slot.addView(banner, 0);
        slot.setVisibility(View.VISIBLE);
        closeControl.setOnClickListener(new EditorChooseActivityNew$BannerAdListener$1(this));
        banner.setOnClickListener(new EditorChooseActivityNew$BannerAdListener$2(this));
    }
}
