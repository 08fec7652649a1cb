/*
 * zip opens the output and add walks the source tree recursively, writing each file as an entry
 * named by its path under srcDir.
 */
package com.obsavel.videoeditor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder's files into a zip file.
 */
public class ZipHelper {
	/** Zips the files of srcDir (its sub-folders with their paths) into zipPath. */
	public static void zip(String srcDir, String zipPath) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			// The zip's canonical path is passed down so that a zip written inside srcDir is not
			// packed into itself.
			add(out, new File(srcDir), "", new File(zipPath).getCanonicalFile());
		} finally {
			// The stream is closed in finally; after a failure, a partly written zip stays on
			// disk.
			out.close();
		}
	}

	private static void add(ZipOutputStream out, File dir, String prefix, File zipFile) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("not a folder: " + dir);
		}
		byte[] buf = new byte[8192];
		for (File f : files) {
			if (f.isDirectory()) {
				// Folders get no entry of their own, so a folder with no files leaves no trace in
				// the zip; names use '/', as in a/b.txt.
				add(out, f, prefix + f.getName() + "/", zipFile);
			} else if (!f.getCanonicalFile().equals(zipFile)) {
				out.putNextEntry(new ZipEntry(prefix + f.getName()));
				InputStream in = new FileInputStream(f);
				try {
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		}
	}
}
