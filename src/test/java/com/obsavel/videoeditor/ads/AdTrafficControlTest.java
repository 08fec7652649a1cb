package com.obsavel.videoeditor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obsavel.videoeditor.Await;
import com.obsavel.videoeditor.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class AdTrafficControlTest {
    private final String releaseUrl = ConfigServer.SERVER_URL;
    private final AdTrafficControl control = AdTrafficControl.getInstace();
    private final Context context = RuntimeEnvironment.getApplication();
    private TestServer server;

    @After
    public void tearDown() {
        ConfigServer.SERVER_URL = releaseUrl;
        control.adClear();
        if (server != null) {
            server.stop();
        }
    }

    private void serve(final String json) throws Exception {
        server = new TestServer("/api/shuffle", json);
    }

    @Test
    public void redDotShowsUntilTheIconIsClickedAtThatPlace() throws Exception {
        serve("{\"exitapp_choose_status\":0,\"ad_type\":\"PINGSTART\"}");
        control.getShuffleAdType(context, new Handler(Looper.getMainLooper()));
        Await.until(() -> control.getmShuffleAdResponse() != null);

        control.showTips(context, "MAIN");
        assertTrue(control.isShowTips());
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

        assertEquals(1, control.getmShuffleAdResponse().getExitappChooseStatus());
        control.showTips(context, "MAIN");
        assertFalse(control.isShowTips());
    }
}
