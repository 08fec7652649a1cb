/*
 * Builds a small file tree on Robolectric's external storage and checks how ClipQuery groups its
 * media into folders by search type. setUp registers HostMediaProvider under "media", the
 * authority of the platform's MediaStore. It then creates empty files and gives only A.mp4 a
 * duration through ShadowMediaMetadataRetriever, so every other clip reads as 0. describe flattens
 * a result into one string, so a single assertEquals checks folder order, clip order and durations
 * together.
 */
package com.obsavel.videoeditor.media;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.obsavel.videoeditor.tool.ClipFolder;
import com.obsavel.videoeditor.tool.ClipItem;

import hostmedia.HostMediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClipQueryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private File camera;

    /**
     * Makes the folder and its parents first, because createNewFile throws IOException when the
     * parent is missing. A file that already exists is left as it is.
     */
    private static void create(File dir, String name) throws IOException {
        dir.mkdirs();
        new File(dir, name).createNewFile();
    }

    /**
     * Gives one entry per folder in list order, written as the name, a colon, then "
     * clip/duration" for each clip. For example, [Camera: b.jpg/0, sub: c.png/0] comes from
     * List.toString.
     */
    private static String describe(List<ClipFolder> folders) {
        List<String> out = new ArrayList<String>();
        for (ClipFolder folder : folders) {
            StringBuilder s = new StringBuilder(folder.name + ":");
            for (ClipItem clip : folder.clips) {
                s.append(' ').append(clip.name).append('/').append(clip.duration);
            }
            out.add(s.toString());
        }
        return out.toString();
    }

    @Before
    public void setUp() throws IOException {
        Robolectric.setupContentProvider(HostMediaProvider.class, "media");
        File root = Environment.getExternalStorageDirectory();
        camera = new File(root, "DCIM/Camera");
        // Camera holds one image and one video, Camera/sub holds an image, Movies holds a video,
        // and notes.txt at the root is of neither type, so it must show up in no result.
        create(camera, "b.jpg");
        create(camera, "A.mp4");
        create(new File(camera, "sub"), "c.png");
        create(new File(root, "Movies"), "m.mp4");
        create(root, "notes.txt");
        // A duration of 3000 for A.mp4 only; the other clips get no metadata.
        ShadowMediaMetadataRetriever.addMetadata(new File(camera, "A.mp4").getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
    }

    @Test
    public void foldersHoldTheClipsOfTheSearchTypeInNameOrder() {
        // The tests take type 0 as images and type 2 as videos. sub is its own folder, named by
        // its last path segment, and is not merged into Camera.
        assertEquals("[Camera: b.jpg/0, sub: c.png/0]", describe(ClipQuery.queryFolders(context, 0)));
        assertEquals("[Camera: A.mp4/3000, Movies: m.mp4/0]", describe(ClipQuery.queryFolders(context, 2)));
        // Type 1 gives all three folders (Camera, sub and Movies). A.mp4 comes before b.jpg both
        // by code point ('A' is 65, 'b' is 98) and when case is ignored, so this check does not
        // show which order is used.
        List<ClipFolder> all = ClipQuery.queryFolders(context, 1);
        assertEquals(3, all.size());
        assertEquals("[Camera: A.mp4/3000 b.jpg/0]", describe(all.subList(0, 1)));
        // path is the folder's full path on storage, while name is only its last segment.
        assertEquals(camera.getPath(), all.get(0).path);
    }

    @Test
    public void oneFolderLeavesOutItsSubfolders() {
        // The clips of Camera/sub must be left out, even though that folder lies under the given
        // path.
        List<ClipFolder> folder = ClipQuery.queryFolder(context, 1, "Camera", camera.getPath());
        assertEquals("[Camera: A.mp4/3000 b.jpg/0]", describe(folder));
        // A path with no files still gives one folder with the given name and no clips, not an
        // empty list.
        assertEquals("[Camera:]", describe(ClipQuery.queryFolder(context, 1, "Camera",
                new File(camera, "none").getPath())));
    }
}
