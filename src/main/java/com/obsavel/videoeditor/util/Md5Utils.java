/*
 * Streams a file through MessageDigest in 8 KB blocks and renders the 16-byte digest as hex.
 */
package com.obsavel.videoeditor.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file.
 */
public class Md5Utils {
	/** The file's MD5 in lower-case hex, or "" when it can't be read, as AdPrefs stores it. */
	public static String getFileMd5(String path) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					md.update(buf, 0, n);
				}
			} finally {
				// The stream is closed in finally, so a read error doesn't leave the file open;
				// the IOException still ends in the empty answer.
				in.close();
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest()) {
				// Masking with 0xff turns a negative byte into 0 to 255, so -1 prints as ff; 16
				// bytes give 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (IOException e) {
			return "";
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
}
