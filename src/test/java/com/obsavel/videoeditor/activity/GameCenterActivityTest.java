/*
 * Checks GameCenterActivity's web screen: the URL from the "gameUrl" extra is loaded into its
 * WebView, the back button and the back key step through page history before the screen closes,
 * and a page's request for a new window is sent out as a VIEW intent. Each test opens the activity
 * through open, reaches its WebView through the static getWebView, and uses Robolectric's shadow
 * WebView to record loads and go-back calls and to fake history with visit.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.video.music.show.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameCenterActivityTest {
    private ActivityController<GameCenterActivity> open(String url) {
        // The intent names no component; buildActivity fills it in with the activity class.
        Intent intent = new Intent().putExtra("gameUrl", url);
        return Robolectric.buildActivity(GameCenterActivity.class, intent).setup();
    }

    private static void visit(WebView webView, String... urls) {
        for (String url : urls) {
            // Each entry is added to the shadow's back-forward list; at least two are needed
            // before the view reports that it can go back.
            shadowOf(webView).pushEntryToHistory(url);
        }
    }

    @Test
    public void loadsTheUrlItIsOpenedWith() {
        GameCenterActivity activity = open("https://example.org/games").get();
        WebView webView = GameCenterActivity.getWebView(activity);
        assertEquals("https://example.org/games", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof GameCenterActivity.GameWebViewClient);
    }

    @Test
    public void backStepsThroughHistoryThenCloses() {
        GameCenterActivity activity = open("https://example.org/a").get();
        WebView webView = GameCenterActivity.getWebView(activity);
        visit(webView, "https://example.org/a", "https://example.org/b");

        // With two entries there is history, so the first tap calls goBack once and keeps the
        // screen open.
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // The shadow's goBack moved to the first entry, leaving no history, so this tap closes the
        // screen.
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyOnThePageGoesBackOnlyWithHistory() {
        GameCenterActivity activity = open("https://example.org/a").get();
        WebView webView = GameCenterActivity.getWebView(activity);
        // The view's key listener has no public getter, so it is read through reflection from the
        // private mListenerInfo object and its mOnKeyListener field.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no history the listener returns false, so the back key goes on to the activity.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));

        visit(webView, "https://example.org/a", "https://example.org/b");
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void newWindowLinkGoesToTheSystem() {
        GameCenterActivity activity = open("https://example.org/a").get();
        WebView webView = GameCenterActivity.getWebView(activity);
        // The chrome client gets the new window through this message's WebViewTransport and must
        // put its WebView there.
        Message message = Message.obtain(new android.os.Handler(), 0);
        message.obj = webView.new WebViewTransport();

        // Returning true means the client made the window itself.
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
        WebView popup = ((WebView.WebViewTransport) message.obj).getWebView();
        // A link loaded in the new window goes to the popup's client, which passes it on to the
        // system instead of showing it.
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "https://example.org/new");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/new", started.getDataString());
    }
}
