package com.obsavel.videoeditor.activity;

import android.view.KeyEvent;
import android.view.View;

class GameCenterActivity$4 implements View.OnKeyListener {
    final GameCenterActivity activity;

    GameCenterActivity$4(GameCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean isProcessed = false;
        // Consumes only back-key down events while history exists. Returning false for anything
        // else lets the default back handling run.
        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && GameCenterActivity.getWebView(this.activity).canGoBack()) {
            GameCenterActivity.getWebView(this.activity).goBack();
            isProcessed = true;
        }

        return isProcessed;
    }
}
