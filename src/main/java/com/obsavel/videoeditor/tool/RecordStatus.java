/*
 * Records the microphone into a WAV file. startRecord checks storage and permission, opens
 * AudioRecord at 16 kHz mono 16-bit, reserves a 44-byte header and starts a thread that copies
 * samples into the file. stopRecord stops the recorder, waits for the thread to write the header
 * and close the file, then frees the recorder and returns the path. Both synchronized methods
 * share the static recorder, reader and path, and a non-null recorder means a take is running.
 */
package com.obsavel.videoeditor.tool;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.obsavel.videoeditor.notification.PathManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The voice-over recorder: reads the microphone with AudioRecord on a thread of its own and
 * writes what it reads to a WAV file (16-bit mono PCM) in the app's voice folder.
 * <p>
 * startRecord answers 0 when the storage is unavailable, 1 when a recording already runs, 2 when
 * the app may not record, 3 when the microphone fails, and 4 once the recording runs.
 */
public class RecordStatus {
	public static final int STORAGE_UNAVAILABLE = 0;
	public static final int BUSY = 1;
	public static final int NO_PERMISSION = 2;
	public static final int AUDIO_ERROR = 3;
	public static final int RECORDING = 4;

	private static final String TAG = "RecordStatus";
	private static final int SAMPLE_RATE = 16000;
	private static final int HEADER_SIZE = 44;

	private static AudioRecord recorder;
	private static Thread reader;
	private static String path;

	public static synchronized int startRecord(Context context) {
		if (recorder != null) {
			return BUSY;
		}
		File root = PathManager.getRootDir();
		File dir = root == null ? null : new File(root, "voice");
		// The folder must exist or be creatable. A null root also counts as unavailable storage.
		if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
			return STORAGE_UNAVAILABLE;
		}
		if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED) {
			return NO_PERMISSION;
		}
		// Named by the current time in ms, so successive takes get distinct names.
		final File file = new File(dir, "voice_" + System.currentTimeMillis() + ".wav");
		final RandomAccessFile out;
		try {
			int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// The buffer is at least 4096 bytes, even when the reported minimum is smaller or is a
			// negative error code.
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096));
			if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new IllegalStateException("microphone not initialized");
			}
			out = new RandomAccessFile(file, "rw");
			// Truncates any existing file of that name, then writes 44 zero bytes as room for the
			// header that is filled in later.
			out.setLength(0);
			out.write(new byte[HEADER_SIZE]);
			recorder.startRecording();
		} catch (Exception e) {
			LogUtil.e(TAG, "cannot record: " + e);
			release();
			// Removes the half-made file, so a failed start leaves no recording behind.
			file.delete();
			return AUDIO_ERROR;
		}
		path = file.getPath();
		// The thread keeps its own reference, because release() clears the static field.
		final AudioRecord source = recorder;
		reader = new Thread(new Runnable() {
			@Override
			public void run() {
				// 3200 bytes, or 1600 two-byte samples: a tenth of a second at 16 kHz.
				byte[] buffer = new byte[SAMPLE_RATE / 10 * 2];
				long start = System.currentTimeMillis();
				long written = 0;
				try {
					// The loop ends when stopRecord's stop() changes the recording state, when
					// read reports an error, or when the sleep is interrupted.
					while (source.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
						int read = source.read(buffer, 0, buffer.length);
						if (read < 0) {
							break;
						}
						out.write(buffer, 0, read);
						written += read;
						// A microphone gives its samples at their own pace; a source that answers
						// at once is held to that pace, so the file is as long as the take.
						long ahead = written * 1000 / (SAMPLE_RATE * 2) - (System.currentTimeMillis() - start);
						// Example: if 32000 bytes (1 s of audio) were read in 200 ms, ahead is
						// 1000 - 200 = 800, and the thread sleeps 800 ms.
						if (ahead > 0) {
							try {
								Thread.sleep(ahead);
							} catch (InterruptedException e) {
								break;
							}
						}
					}
					// The data size is the file length minus the reserved header. A 10 s take
					// gives 320000 data bytes.
					writeHeader(out, (int) out.length() - HEADER_SIZE);
					out.close();
				} catch (IOException e) {
					LogUtil.e(TAG, "cannot write " + file + ": " + e);
				}
			}
		});
		reader.start();
		return RECORDING;
	}

	/** Ends the recording and gives its file, or null when none runs. */
	public static synchronized String stopRecord(Context context) {
		if (recorder == null) {
			return null;
		}
		try {
			recorder.stop();
		} catch (IllegalStateException e) {
			LogUtil.e(TAG, "stop: " + e);
		}
		try {
			// Waits for the thread, so the header is written and the file closed before the path
			// is returned.
			reader.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		release();
		return path;
	}

	/**
	 * Frees the microphone and clears the shared state, so a later startRecord is allowed.
	 */
	private static void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		reader = null;
	}

	/**
	 * Writes the 44-byte RIFF/WAVE header over the reserved bytes. RandomAccessFile writes
	 * big-endian, so each number is byte-reversed to get WAV's little-endian order.
	 */
	private static void writeHeader(RandomAccessFile out, int dataSize) throws IOException {
		out.seek(0);
		out.writeBytes("RIFF");
		// The RIFF chunk size is the whole file minus 8: the 36 header bytes after this field plus
		// the data.
		out.writeInt(Integer.reverseBytes(36 + dataSize));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		// Format 1 (PCM), then 1 channel.
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		// Byte rate is 16000 samples × 2 bytes = 32000 per second. Block align 2 and 16 bits per
		// sample follow.
		out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
		out.writeShort(Short.reverseBytes((short) 2));
		out.writeShort(Short.reverseBytes((short) 16));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(dataSize));
	}
}
