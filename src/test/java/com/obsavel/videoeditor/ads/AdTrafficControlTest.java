/*
 * Checks how the ad controller fetches its shuffle settings from a local app server and decides
 * whether a red-dot tip shows. Each test points the static server URL at a fresh server, triggers
 * the fetch and waits for its asynchronous result, then calls showTips to read the outcome. The
 * controller is one shared instance, so tearDown restores the URL, clears its state and stops the
 * server.
 */
package com.obsavel.videoeditor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obsavel.videoeditor.Await;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.ConfigServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AdTrafficControlTest {
    /**
     * Kept so tearDown can put the static URL back after each test changes it.
     */
    private final String releaseUrl = ConfigServer.SERVER_URL;
    /**
     * One instance for the whole JVM, so state left by one test would reach the next without
     * adClear.
     */
    private final AdTrafficControl control = AdTrafficControl.getInstace();
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final TemporaryFolder files = new TemporaryFolder();
    private AppServer server;

    @After
    public void tearDown() {
        ConfigServer.SERVER_URL = releaseUrl;
        control.adClear();
        if (server != null) {
            server.stop();
        }
    }

    /** The app's server stand-in on a free port, its shuffle settings file holding json. */
    private void serve(String json) throws Exception {
        File shuffle = files.newFile();
        Files.writeString(shuffle.toPath(), json);
        server = new AppServer(null, shuffle, null, null);
        // Port 0 lets the system choose a free port; listen returns the URL actually bound, which
        // becomes the config URL.
        ConfigServer.SERVER_URL = server.listen("http://localhost:0");
    }

    @Test
    public void redDotShowsUntilTheIconIsClickedAtThatPlace() throws Exception {
        serve("{\"exitapp_choose_status\":0,\"ad_type\":\"PINGSTART\"}");
        control.getShuffleAdType(context, new Handler(Looper.getMainLooper()));
        // The fetch completes on another thread, so the test waits for the response to be set.
        Await.until(() -> control.getmShuffleAdResponse() != null);

        control.showTips(context, "MAIN");
        assertTrue(control.isShowTips());
        // A click is recorded per place: MAIN stops showing the tip while SHARE still shows it.
        control.onClickAd(context, "MAIN");
        control.showTips(context, "MAIN");
        assertFalse(control.isShowTips());
        control.showTips(context, "SHARE");
        assertTrue(control.isShowTips());
    }

    @Test
    public void noAdNetworkMeansNoRedDot() throws Exception {
        serve("{\"exitapp_choose_status\":1,\"ad_type\":\"MOBVISTA\"}");
        control.getShuffleNotAdType(context);
        Await.until(() -> control.getmShuffleAdResponse() != null);

        // The status from the json must come through; with this network no tip shows.
        assertEquals(1, control.getmShuffleAdResponse().getExitappChooseStatus());
        control.showTips(context, "MAIN");
        assertFalse(control.isShowTips());
    }

    @Test
    public void settingsThatAreNoJsonAreIgnored() throws Exception {
        serve("exitapp_choose_status=1");
        // The response stays null on a bad body, so there is nothing to wait for; instead every
        // thread the fetch starts is joined, for up to 10 s each.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        control.getShuffleAdType(context, new Handler(Looper.getMainLooper()));
        for (Thread request : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(request)) {
                request.join(10000);
            }
        }

        assertNull(control.getmShuffleAdResponse());
        control.showTips(context, "MAIN");
        assertFalse(control.isShowTips());
    }
}
