package com.obsavel.videoeditor.activity;

import android.view.View;

class GameCenterActivity$1 implements View.OnClickListener {
    final GameCenterActivity activity;

    GameCenterActivity$1(GameCenterActivity activity) {
        this.activity = activity;
    }

    /**
     * Steps back through the web history when there is any; otherwise it closes the activity. The
     * null check covers a web view that was never assigned.
     */
    public void onClick(View view) {
        if(GameCenterActivity.getWebView(this.activity) != null && GameCenterActivity.getWebView(this.activity).canGoBack()) {
            GameCenterActivity.getWebView(this.activity).goBack();
        } else {
            this.activity.finish();
        }

    }
}
