/*
 * Checks, under Robolectric, that the server calls report through ClipQueryCallback. An update
 * check aimed at a port where nothing listens must end in onFailed. A device report sent to a
 * local AppServer must end in onSuccess, and its body must be stored. Both tests point the static
 * ConfigServer.SERVER_URL elsewhere, and tearDown puts the saved value back so later tests see the
 * original address. The callback stores its one answer and counts down a latch, and each test
 * waits on that latch, so an answer that arrives on another thread is still awaited.
 */
package com.obsavel.videoeditor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obsavel.videoeditor.activity.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xvideo.videoeditor.database.ConfigServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ClipApiTest {
    /**
     * Read once per test instance, before the test changes SERVER_URL, so tearDown can restore it.
     */
    private final String releaseUrl = ConfigServer.SERVER_URL;
    @Rule
    public final TemporaryFolder files = new TemporaryFolder();
    /**
     * A count of one: the first answer, whether success or failure, releases the waiting test, and
     * any later answer goes unseen.
     */
    private final CountDownLatch answered = new CountDownLatch(1);
    private Object success;
    private String failure;

    /**
     * Whichever callback runs fills its own field and leaves the other null, which the tests
     * assert.
     */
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
        // Port 0 makes the OS pick a free port. Closing the socket at once leaves a known port
        // with no listener, so the connection is refused.
        ServerSocket closed = new ServerSocket(0);
        ConfigServer.SERVER_URL = "http://localhost:" + closed.getLocalPort();
        closed.close();

        ClipApi.checkUpdate(RuntimeEnvironment.getApplication(), callback);

        // await gives false after 10 seconds with no answer, so the test fails instead of hanging.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertNotNull(failure);
        assertEquals(null, success);
    }

    @Test
    public void deviceReportReachesTheServerAndIsStored() throws Exception {
        File stored = files.newFolder();
        // AppServer.handle reads only storeDir on the /api/device path, so the other three files
        // can be null here.
        AppServer server = new AppServer(null, null, null, stored);
        ConfigServer.SERVER_URL = server.listen("http://localhost:0");
        String json = MainActivity.buildDeviceInfoJson(RuntimeEnvironment.getApplication());

        DeviceApi.reportDevice(json, callback);

        assertTrue(answered.await(10, TimeUnit.SECONDS));
        // handle writes the stored file before it sends the response, so the file is complete once
        // onSuccess has run.
        server.stop();
        assertNotNull(success);
        // The folder is new for each test, so its only file is the one this report made.
        assertEquals(json, Files.readString(stored.listFiles()[0].toPath()));
        assertEquals(1, new JSONObject(json).getInt("osType"));
    }
}
