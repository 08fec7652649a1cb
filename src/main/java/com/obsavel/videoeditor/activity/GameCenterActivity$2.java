package com.obsavel.videoeditor.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class GameCenterActivity$2 extends WebViewClient {
    final GameCenterActivity activity;

    GameCenterActivity$2(GameCenterActivity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the default WebViewClient decision, so the web view loads URLs itself.
     */
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        return super.shouldOverrideUrlLoading(webview, url);
    }

    public void onPageFinished(WebView webView, String url) {
    }
}
