package com.obsavel.videoeditor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.ConfigServer;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClipApiTest {
    private final String releaseUrl = ConfigServer.SERVER_URL;
    private final CountDownLatch answered = new CountDownLatch(1);
    private Object success;
    private String failure;

    private final ClipApi.ClipQueryCallback callback = new ClipApi.ClipQueryCallback() {
        @Override
        public void onSuccess(Object result) {
            success = result;
            answered.countDown();
        }

        @Override
        public void onFailed(String response) {
            failure = response;
            answered.countDown();
        }
    };

    @After
    public void tearDown() {
        ConfigServer.SERVER_URL = releaseUrl;
    }

    @Test
    public void checkUpdateFailsQuietlyWhenNoServerAnswers() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        ConfigServer.SERVER_URL = "http://localhost:" + closed.getLocalPort();
        closed.close();

        ClipApi.checkUpdate(RuntimeEnvironment.getApplication(), callback);

        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertNotNull(failure);
        assertEquals(null, success);
    }
}
