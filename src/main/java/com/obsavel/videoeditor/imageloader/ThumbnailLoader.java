/*
 * Thin wrapper over ClipThumbnails: images shown through it share that static cache and worker
 * thread, and the same ClipThumbnails.release frees them.
 */
package com.obsavel.videoeditor.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.obsavel.videoeditor.media.ClipThumbnails;

/**
 * Loads clip thumbnails for a screen.
 */
public class ThumbnailLoader {
    public ThumbnailLoader(Context context) {
    }

    /** Shows the file's thumbnail in view; every size key gets the clip lists' thumbnail. */
    public void display(String path, ImageView view, String sizeKey) {
        ClipThumbnails.show(view, path);
    }
}
