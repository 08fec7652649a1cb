/*
 * Tests CpuInfoHelper.uploadLog against a local AppServer that stores uploads in a temporary
 * folder. SERVER_URL is static, so each test points it at that server and tearDown restores it.
 * The upload replies from its own thread through a main-looper Handler, so the test joins new
 * threads and idles the looper before asserting.
 */
package com.obsavel.logcat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xvideo.videoeditor.database.ConfigServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Set;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CpuInfoHelperTest {
    /**
     * Captured when the test object is built, before setUp replaces the static URL.
     */
    private final String releaseUrl = ConfigServer.SERVER_URL;
    @Rule
    public final TemporaryFolder files = new TemporaryFolder();
    private AppServer server;
    private File stored;
    private Message reply;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied, because the looper recycles the original message once handleMessage returns.
            reply = Message.obtain(msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        stored = files.newFolder();
        server = new AppServer(null, null, null, stored);
        // Port 0 asks for any free port, and the address listen returns becomes the upload URL.
        ConfigServer.SERVER_URL = server.listen("http://localhost:0");
    }

    @After
    public void tearDown() {
        ConfigServer.SERVER_URL = releaseUrl;
        server.stop();
    }

    private String zipFile() throws Exception {
        File zip = File.createTempFile("log", ".zip");
        zip.deleteOnExit();
        FileOutputStream out = new FileOutputStream(zip);
        // A few bytes that the server must store unchanged, as the first test checks.
        out.write(new byte[] {'P', 'K', 3, 4, 9});
        out.close();
        return zip.getPath();
    }

    /** Uploads the zip and waits for the upload's thread, which sends any reply before it ends. */
    private void upload(String zip) throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        CpuInfoHelper.uploadLog(handler, zip);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                // Waits at most 10 s for each thread the upload started.
                thread.join(10000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void uploadPostsTheZipAndRepliesEightWithItsPath() throws Exception {
        String zip = zipFile();

        upload(zip);

        // listFiles()[0] assumes the upload is the only file the server wrote.
        assertArrayEquals(Files.readAllBytes(new File(zip).toPath()), Files.readAllBytes(stored.listFiles()[0].toPath()));
        assertEquals(8, reply.what);
        assertEquals(zip, reply.obj);
    }

    @Test
    public void uploadTheServerCannotStoreSendsNoReply() throws Exception {
        // With a plain file standing in for the folder, the server has nowhere to store the
        // upload.
        stored.delete();
        stored.createNewFile();

        upload(zipFile());

        assertNull(reply);
    }
}
