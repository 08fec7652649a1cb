/*
 * Keeps the paint pad's draft list as one text file in the draft folder and rewrites the whole
 * file on every save. A save reads the current list through getPaintDraftList, drops any record
 * with the same time text, puts the new record first and writes every record back. Reading parses
 * each line back into a PaintDraftEntity. Both methods lock the same handler instance, so on one
 * object a save's read-modify-write doesn't interleave with another call.
 */
package org.xvideo.videoeditor.database;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The paint pad's drafts: their pictures live in the draft folder, their records in a list
 * file there, one draft a line, its fields separated by tabs.
 */
public class PaintDraftHandler {
	private static final String TAG = "PaintDraftHandler";
	private static final String LIST_FILE = "drafts.txt";

	/** The draft folder; ends with a separator. */
	public static String getPaintDraftConstructDirPath() {
		return VideoEditorApplication.getRootPath() + File.separator + "PaintDraft" + File.separator;
	}

	/** Adds a draft as the newest; one of the same time text is replaced. */
	public synchronized void savePaintDraftData(String timeText, int backgroundColor,
			String backgroundPicturePath, String foregroundPicturePath, String thumbnailPath) {
		// Calls the synchronized reader while already holding this lock, which works because Java
		// monitors are reentrant.
		ArrayList<PaintDraftEntity> drafts = getPaintDraftList();
		for (Iterator<PaintDraftEntity> it = drafts.iterator(); it.hasNext(); ) {
			// Every stored record with this time text is removed, not just the first, so saving
			// again replaces a draft instead of duplicating it.
			if (it.next().getTimeText().equals(timeText)) {
				it.remove();
			}
		}
		// Index 0 keeps the list newest first, the order the reader hands back.
		drafts.add(0, new PaintDraftEntity(timeText, backgroundColor, backgroundPicturePath,
				foregroundPicturePath, thumbnailPath));
		File file = new File(getPaintDraftConstructDirPath(), LIST_FILE);
		// Creates the draft folder when it is absent, since FileOutputStream can't create a file
		// whose parent folder doesn't exist.
		file.getParentFile().mkdirs();
		// Opening truncates the file, and the loop writes every record again. After a complete
		// write the file matches the in-memory list exactly.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			for (PaintDraftEntity draft : drafts) {
				// A record is one line of exactly five tab-separated fields in constructor order,
				// the only shape the reader accepts. The fields must therefore hold no tabs or
				// line breaks.
				out.write(draft.getTimeText() + "\t" + draft.getBackgroundColor() + "\t"
						+ draft.getBackgroundPicturePath() + "\t"
						+ draft.getFroegroundPciturePath() + "\t" + draft.getThumbnailPath() + "\n");
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "can't write the draft list: " + e);
		}
	}

	/** The drafts, newest first; none while the list can't be read. */
	public synchronized ArrayList<PaintDraftEntity> getPaintDraftList() {
		ArrayList<PaintDraftEntity> drafts = new ArrayList<PaintDraftEntity>();
		File file = new File(getPaintDraftConstructDirPath(), LIST_FILE);
		// A list file that doesn't exist yet means no drafts, not an error.
		if (!file.isFile()) {
			return drafts;
		}
		try (BufferedReader in = new BufferedReader(
				new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				// The -1 limit keeps trailing empty fields. For example, "t\t0\ta\tb\t" still
				// gives five fields, the last one empty.
				String[] fields = line.split("\t", -1);
				// A line with any other number of fields is skipped without notice.
				if (fields.length == 5) {
					// The colour is parsed as a signed decimal int, the form concatenation wrote
					// it in, so negative values round-trip.
					drafts.add(new PaintDraftEntity(fields[0], Integer.parseInt(fields[1]), fields[2], fields[3], fields[4]));
				}
			}
		} catch (IOException | NumberFormatException e) {
			// Reached on a bad colour field as well as on an I/O error. Drafts parsed before the
			// failing line are still returned, but reading stops there.
			LogUtil.e(TAG, "can't read the draft list: " + e);
		}
		return drafts;
	}
}
