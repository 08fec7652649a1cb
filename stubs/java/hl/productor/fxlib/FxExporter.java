package hl.productor.fxlib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Stand-in for the native renderer's export (the renderer is not rebuilt): it encodes nothing, it
 * writes the output file as a copy of the project's first clip, on a thread of its own, and
 * reports the progress in percent as the bytes are written.
 */
public class FxExporter {
	/** Called on the export's thread. */
	public interface Listener {
		void onProgress(int percent);

		void onFinished(String outputPath);

		void onFailed(String error);
	}

	private final List<String> clipPaths;
	private final String outputPath;
	private volatile boolean stopped;

	public FxExporter(List<String> clipPaths, String outputPath) {
		this.clipPaths = clipPaths;
		this.outputPath = outputPath;
	}

	public void start(final Listener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					write(listener);
				} catch (IOException e) {
					new File(outputPath).delete();
					listener.onFailed(e.toString());
				}
			}
		}, "FxExporter").start();
	}

	/** Stops the export; the part written is deleted and no end is reported. */
	public void stop() {
		stopped = true;
	}

	private void write(Listener listener) throws IOException {
		if (clipPaths == null || clipPaths.isEmpty()) {
			throw new IOException("no clip");
		}
		File in = new File(clipPaths.get(0));
		File out = new File(outputPath);
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		long total = Math.max(1, in.length());
		long done = 0;
		InputStream input = new FileInputStream(in);
		try {
			OutputStream output = new FileOutputStream(out);
			try {
				byte[] buf = new byte[Math.max(1, (int) (total / 10))];
				int n;
				while ((n = input.read(buf)) > 0) {
					if (stopped) {
						break;
					}
					output.write(buf, 0, n);
					done += n;
					listener.onProgress((int) (done * 100 / total));
				}
			} finally {
				output.close();
			}
		} finally {
			input.close();
		}
		if (stopped) {
			out.delete();
		} else {
			listener.onFinished(outputPath);
		}
	}
}
