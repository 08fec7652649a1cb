package org.xvideo.videoeditor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.obsavel.videoeditor.entity.FxFilterEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseTest {
    private static String file(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.createNewFile();
        return file.getPath();
    }

    private static String video(String name, int width, int height, int duration) throws IOException {
        String path = file(name);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
        return path;
    }

    @Test
    public void addClipAnswersTheCodeOfEachRefusal() throws IOException {
        MediaDatabase project = new MediaDatabase("/work", "draft");
        String image = file("a.jpg");
        String hd = video("hd.mp4", 1920, 1080, 5000);
        String broken = file("broken.mp4");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new IllegalArgumentException());

        assertEquals(2, project.addClip(file("notes.txt"), null));
        assertEquals(2, project.addClip(new File(Environment.getExternalStorageDirectory(), "gone.mp4").getPath(), null));
        assertEquals(3, project.addClip(broken, null));
        assertEquals(5, project.addClip(image, "video"));
        assertEquals(5, project.addClip(hd, "image"));
        assertEquals(1, project.addClip(video("8k.mp4", 7680, 4320, 1000), "video"));
        assertEquals(6, project.addClip(video("4k.mp4", 2160, 3840, 1000), "video"));
        assertEquals(0, project.getClipArray().size());

        assertEquals(0, project.addClip(hd, "video"));
        assertEquals(0, project.addClip(image));
        assertEquals(9000, project.getTotalDuration());
        while (project.getClipArray().size() < 100) {
            project.addClip(image);
        }
        assertEquals(4, project.addClip(image));
    }

    @Test
    public void deleteRenumbersAndTheProjectSurvivesSerialization() throws Exception {
        MediaDatabase project = new MediaDatabase("/work", "draft");
        String image = file("b.png");
        project.addClip(file("a.jpg"));
        MediaClip clip = project.addClipEntity(image);
        clip.setFxFilter(new FxFilterEffect());
        clip.videoSound = new SoundEntity();
        assertNull(project.addClipEntity(file("c.doc")));

        project.deleteClip(project.getClipArray().get(0).path);
        assertSame(clip, project.getClipArray().get(0));
        assertEquals(0, clip.index);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(project);
        MediaDatabase copy = (MediaDatabase) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(image, copy.getClipArray().get(0).path);
        assertEquals(1, copy.getClipArray().size());
    }
}
