/*
 * Builds a project, deletes its first clip by path, and checks that the remaining clip moves to
 * the front with index 0. It then writes the project out with Java serialization, reads it back
 * and checks the clip list. The kept clip carries an FxFilterEffect and a SoundEntity, so
 * writeObject fails with NotSerializableException if any object it reaches is not serializable.
 */
package org.xvideo.videoeditor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Environment;

import com.obsavel.videoeditor.entity.FxFilterEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseTest {
    /**
     * Creates an empty file under Robolectric's external storage and returns its full path; clips
     * are added and deleted by these paths.
     */
    private static String file(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.createNewFile();
        return file.getPath();
    }

    @Test
    public void deleteRenumbersAndTheProjectSurvivesSerialization() throws Exception {
        MediaDatabase project = new MediaDatabase("/work", "draft");
        String image = file("b.png");
        project.addClip(file("a.jpg"));
        MediaClip clip = project.addClipEntity(image);
        clip.setFxFilter(new FxFilterEffect());
        clip.videoSound = new SoundEntity();
        // A .doc file is of no accepted type, so no clip is made. The list holds two clips before
        // the delete and one after, as the copy's size shows.
        assertNull(project.addClipEntity(file("c.doc")));

        // Clip 0 is a.jpg, so this removes the first of the two clips.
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
