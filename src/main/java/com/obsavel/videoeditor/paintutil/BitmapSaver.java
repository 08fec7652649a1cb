/*
 * Saves a Bitmap as a PNG file, creating the parent folder first and logging rather than throwing
 * on an I/O failure.
 */
package com.obsavel.videoeditor.paintutil;

import android.graphics.Bitmap;

import com.obsavel.videoeditor.tool.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes pictures to files.
 */
public class BitmapSaver {
	/** Writes the bitmap as PNG to path, making its folder first. */
	public static void saveBitmap(String path, Bitmap bitmap) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument 100 has no effect; try-with-resources
			// closes the stream even when compress fails.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			LogUtil.e("BitmapSaver", "can't write " + path + ": " + e);
		}
	}
}
