package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.video.music.show.R;
import com.obsavel.videoeditor.tool.LoadingDialog;

/**
 * Shows web content in webView. The listener classes of this package reach the view through
 * getWebView, which returns null until the field is assigned.
 */
@SuppressLint("JavascriptInterface")
public class GameCenterActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private TextView titleText;
	private Button closeButton;
	private LoadingDialog downloadHelper;
	private RelativeLayout loadingLayout;
	private RelativeLayout errorLayout;
	private RelativeLayout contentLayout;
	private String gameUrl;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_center);
		gameUrl = getIntent().getStringExtra("gameUrl");
		closeButton = (Button) findViewById(R.id.btn_back);
		closeButton.setOnClickListener(new GameCenterActivity$1(this));
		setupWebView();
	}

	public void setupWebView() {
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.setWebViewClient(new GameCenterActivity$2(this));
		webView.setWebChromeClient(new GameCenterActivity$3(this));
		webView.setOnKeyListener(new GameCenterActivity$4(this));
		webView.loadUrl(gameUrl);
	}

	@Override
	public void onClick(View view) {
	}

	// gives the listener classes of this package access to the web view
	static WebView getWebView(GameCenterActivity activity) {
		return activity.webView;
	}
}
