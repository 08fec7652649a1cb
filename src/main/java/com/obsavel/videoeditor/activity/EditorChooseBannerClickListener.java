/*
 * Click handler set on the banner view itself. It logs an analytics event and opens the pro
 * upgrade dialog through the activity held by the ad listener, then sets the next transition's
 * animations.
 */
package com.obsavel.videoeditor.activity;

import android.view.View;

import com.video.music.show.R;

/**
 * Close-banner click: records the event, shows the pro upgrade dialog rather than closing the
 * banner, and applies the scale-in transition.
 */
class EditorChooseBannerClickListener implements View.OnClickListener {

    final EditorChooseBannerAdListener listener;

    EditorChooseBannerClickListener(EditorChooseBannerAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        com.umeng.analytics.MobclickAgent.onEvent(listener.activity.context, "EDITORCHOOSE_CLICK_CLOSE_BANNER");
        listener.activity.showProUpgradeDialog();
        // Android applies these animations only to a transition that was just started, so this
        // call stays after showProUpgradeDialog.
        listener.activity.overridePendingTransition(R.anim.anim_scale_alpha_in, R.anim.anim_alpha_out);
    }
}
