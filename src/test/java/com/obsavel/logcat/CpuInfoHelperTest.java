package com.obsavel.logcat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xvideo.videoeditor.database.ConfigServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CpuInfoHelperTest {
    private final String releaseUrl = ConfigServer.SERVER_URL;
    private final CountDownLatch posted = new CountDownLatch(1);
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int status = 200;
    private HttpServer server;
    private Message reply;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            reply = Message.obtain(msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/api/log", exchange -> {
            InputStream in = exchange.getRequestBody();
            in.transferTo(received);
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            posted.countDown();
        });
        server.start();
        ConfigServer.SERVER_URL = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        ConfigServer.SERVER_URL = releaseUrl;
        server.stop(0);
    }

    private String zipFile() throws Exception {
        File zip = File.createTempFile("log", ".zip");
        zip.deleteOnExit();
        FileOutputStream out = new FileOutputStream(zip);
        out.write(new byte[] {'P', 'K', 3, 4, 9});
        out.close();
        return zip.getPath();
    }

    private void waitForReply() throws Exception {
        assertTrue(posted.await(10, TimeUnit.SECONDS));
        for (int i = 0; i < 50 && reply == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void uploadPostsTheZipAndRepliesEightWithItsPath() throws Exception {
        String zip = zipFile();

        CpuInfoHelper.uploadLog(handler, zip);
        waitForReply();

        assertArrayEquals(Files.readAllBytes(new File(zip).toPath()), received.toByteArray());
        assertEquals(8, reply.what);
        assertEquals(zip, reply.obj);
    }

    @Test
    public void failedUploadSendsNoReply() throws Exception {
        status = 500;

        CpuInfoHelper.uploadLog(handler, zipFile());
        waitForReply();

        assertNull(reply);
    }
}
