/*
 * Loads the URL from the "gameUrl" extra into a JavaScript-enabled web view that can open extra
 * windows. The close button and the hardware back key both step back through the web history when
 * possible; the button otherwise finishes the activity. A page that asks for a new window gets a
 * child web view, and that view hands any link it loads to other apps as an ACTION_VIEW intent.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.video.music.show.R;
import com.obsavel.videoeditor.tool.LoadingDialog;

/**
 * Shows web content in webView. The listener classes below reach the view through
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
		// The listener reads webView on every click, so it still works even though setupWebView
		// assigns the field after this line.
		closeButton.setOnClickListener(new BackButtonListener(this));
		setupWebView();
	}

	public void setupWebView() {
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Multiple-window support lets a page's new-window requests reach
		// NewWindowChromeClient.onCreateWindow.
		webView.getSettings().setSupportMultipleWindows(true);
		webView.setWebViewClient(new GameWebViewClient(this));
		webView.setWebChromeClient(new NewWindowChromeClient(this));
		webView.setOnKeyListener(new BackKeyListener(this));
		webView.loadUrl(gameUrl);
	}

	@Override
	public void onClick(View view) {
	}

	// gives the listener classes of this package access to the web view
	static WebView getWebView(GameCenterActivity activity) {
		return activity.webView;
	}

	static class BackButtonListener implements View.OnClickListener {
		final GameCenterActivity activity;

		BackButtonListener(GameCenterActivity activity) {
			this.activity = activity;
		}

		public void onClick(View view) {
			// Goes back when web history exists; with no history, or before webView is set, it
			// closes the activity.
			if(GameCenterActivity.getWebView(this.activity) != null && GameCenterActivity.getWebView(this.activity).canGoBack()) {
				GameCenterActivity.getWebView(this.activity).goBack();
			} else {
				this.activity.finish();
			}

		}
	}

	static class GameWebViewClient extends WebViewClient {
		final GameCenterActivity activity;

		GameWebViewClient(GameCenterActivity activity) {
			this.activity = activity;
		}

		/**
		 * Defers to the base client, so links keep loading inside webView.
		 */
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			return super.shouldOverrideUrlLoading(webview, url);
		}

		public void onPageFinished(WebView webView, String url) {
		}
	}

	static class NewWindowChromeClient extends WebChromeClient {
		final GameCenterActivity activity;

		NewWindowChromeClient(GameCenterActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			// The child view is added inside the requesting view and returned through the
			// transport message; sendToTarget delivers it so the new window binds to newWebView.
			WebView newWebView = new WebView(activity);
			view.addView(newWebView);
			((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
			resultMsg.sendToTarget();
			newWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every URL the child window tries to load opens as an ACTION_VIEW intent. If
					// no app handles it, the stack trace is printed, and returning true still
					// cancels the load.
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

	static class BackKeyListener implements View.OnKeyListener {
		final GameCenterActivity activity;

		BackKeyListener(GameCenterActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			boolean isProcessed = false;
			// Only a back key-down is consumed, and only while history exists; key-ups, other
			// keys, and back on the first page pass on to default handling.
			if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && GameCenterActivity.getWebView(this.activity).canGoBack()) {
				GameCenterActivity.getWebView(this.activity).goBack();
				isProcessed = true;
			}

			return isProcessed;
		}
	}
}
