package com.obsavel.videoeditor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;

import com.obsavel.videoeditor.VideoEditorApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipHoldsTheFolderFilesWithTheirPaths() throws Exception {
        File dir = tmp.newFolder("logs");
        Files.write(new File(dir, "pre_a.png").toPath(), new byte[] { 1, 2 });
        new File(dir, "sub").mkdir();
        Files.write(new File(dir, "sub/b.txt").toPath(), "b".getBytes());
        File zip = new File(dir, "logs.zip");
        ZipHelper.zip(dir.getPath(), zip.getPath());

        ZipFile file = new ZipFile(zip);
        assertEquals(2, file.size());
        assertEquals(2, file.getEntry("pre_a.png").getSize());
        assertEquals(1, file.getEntry("sub/b.txt").getSize());
        file.close();
    }

    @Test
    public void md5OfAFileOrNullWhenMissing() throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), "abc".getBytes());
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.getFileMd5(f.getPath()));
        assertNull(Md5Utils.getFileMd5(new File(tmp.getRoot(), "none.so").getPath()));
    }

    @Test
    public void pathOfAFileUriAndFileNameOfAPath() {
        assertEquals("/sdcard/DCIM/a.mp4",
                ChannelHelper.getPath(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/DCIM/a.mp4")));
        assertNull(ChannelHelper.getPath(RuntimeEnvironment.getApplication(), Uri.parse("http://host/a.mp4")));
        assertEquals("a.mp4", ChannelHelper.getFileName("/sdcard/DCIM/a.mp4"));
    }

    @Test
    public void storageIsAvailableOnlyWhenMountedAndWritable() {
        ArrayList<String> errors = new ArrayList<String>();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(StorageUtils.isSdCardAvailable(errors));
        assertTrue(new File(VideoEditorApplication.getRootPath()).isDirectory());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(StorageUtils.isSdCardAvailable(errors));
        assertEquals(1, errors.size());
    }
}
