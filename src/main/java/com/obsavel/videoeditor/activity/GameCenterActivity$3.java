package com.obsavel.videoeditor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class GameCenterActivity$3 extends WebChromeClient {
    final GameCenterActivity activity;

    GameCenterActivity$3(GameCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView newWebView = new WebView(activity);
        view.addView(newWebView);
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
        // The transport must hold the new web view before the message goes back.
        resultMsg.sendToTarget();
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        return true;
    }
}
