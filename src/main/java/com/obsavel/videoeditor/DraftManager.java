/*
 * Keeps an in-memory list of the ".draft" files in one folder, sorted so the newest is at index 0.
 * saveDraft either creates a new time-named file at the front or overwrites the front one, and
 * deleteDraftBoxAfterExport removes the front one. These see drafts already on disk only after
 * initDrafts has run. draftSerialToJson reads each draft back with Java serialization and writes a
 * JSON copy built by reflection. Every public method is synchronized on the instance, so the list
 * and the files change one call at a time.
 */
package com.obsavel.videoeditor;

import com.obsavel.videoeditor.tool.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The draft box: unfinished projects (MediaDatabase) saved as serialized files in one folder,
 * newest first.
 */
public class DraftManager {
	private static final String TAG = "DraftManager";
	private static final String DRAFT = ".draft";

	private final File dir;
	private final List<File> drafts = new ArrayList<File>();

	public DraftManager(File dir) {
		this.dir = dir;
	}

	/** Reads the list of drafts from the folder, making the folder when it is missing. */
	public synchronized void initDrafts() {
		dir.mkdirs();
		drafts.clear();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().endsWith(DRAFT)) {
					drafts.add(f);
				}
			}
		}
		// Names are "draft_" plus milliseconds, so reverse string order puts the latest time
		// first.
		Collections.sort(drafts, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return b.getName().compareTo(a.getName());
			}
		});
	}

	/**
	 * Saves the project as a new draft, or, when isNew is false, over the newest draft. Returns
	 * whether it was written.
	 */
	public synchronized boolean saveDraft(MediaDatabase project, boolean isNew) {
		dir.mkdirs();
		File file;
		// With no drafts listed, a save meant to overwrite creates a new file instead.
		if (isNew || drafts.isEmpty()) {
			long time = System.currentTimeMillis();
			// A taken name bumps the time by 1 ms until a free one is found; if draft_1000 exists,
			// draft_1001 is used.
			do {
				file = new File(dir, "draft_" + time++ + DRAFT);
			} while (file.exists());
			drafts.add(0, file);
		} else {
			file = drafts.get(0);
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(project);
			} finally {
				// Closing flushes the serialized bytes; a failed write is logged and returns
				// false.
				out.close();
			}
			return true;
		} catch (IOException e) {
			LogUtil.e(TAG, "saveDraft failed: " + e);
			return false;
		}
	}

	/** Writes each serialized draft once more as JSON, beside it (draft_1.draft: draft_1.json). */
	public synchronized void draftSerialToJson() {
		initDrafts();
		for (File f : drafts) {
			// replace changes every ".draft" in the name; names made by saveDraft hold it once, at
			// the end.
			File json = new File(dir, f.getName().replace(DRAFT, ".json"));
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
				Object project;
				try {
					project = in.readObject();
				} finally {
					in.close();
				}
				Writer out = new FileWriter(json);
				try {
					out.write(toJson(project, new IdentityHashMap<Object, Boolean>()).toString());
				} finally {
					out.close();
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "draft " + f.getName() + " not converted: " + e);
			}
		}
	}

	/** Values as they are, lists and arrays as arrays, other objects by their fields. */
	private static Object toJson(Object value, Map<Object, Boolean> seen)
			throws JSONException, IllegalAccessException {
		// seen is compared by identity, so an object met again through a cycle or a shared
		// reference becomes null instead of recursing forever. A shared object therefore appears
		// in full only at its first place.
		if (value == null || seen.containsKey(value)) {
			return JSONObject.NULL;
		}
		// These become JSON values as they are; characters and enums below become their strings.
		if (value instanceof Number || value instanceof Boolean || value instanceof String) {
			return value;
		}
		if (value instanceof Character || value instanceof Enum) {
			return value.toString();
		}
		// Marked before descending, so a container that holds itself ends in null.
		seen.put(value, true);
		if (value instanceof Collection) {
			// Collections take the array branch, so lists become JSON arrays in iteration order.
			value = ((Collection<?>) value).toArray();
		}
		if (value.getClass().isArray()) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < Array.getLength(value); i++) {
				array.put(toJson(Array.get(value, i), seen));
			}
			return array;
		}
		JSONObject object = new JSONObject();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				// Keys become text through String.valueOf, so a null key becomes "null".
				object.put(String.valueOf(e.getKey()), toJson(e.getValue(), seen));
			}
			return object;
		}
		// Walks up to Object so inherited fields are included. A superclass field sharing a
		// subclass field's name is written later, so it is the one kept.
		for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				// Static and transient fields are skipped, as Java serialization does.
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
					field.setAccessible(true);
					object.put(field.getName(), toJson(field.get(value), seen));
				}
			}
		}
		return object;
	}

	/** Once exported the project is no longer a draft: the newest draft, the one it was saved as, goes. */
	public synchronized void deleteDraftBoxAfterExport() {
		if (!drafts.isEmpty()) {
			// Removes the entry from the list and deletes its file; with no drafts nothing
			// happens.
			drafts.remove(0).delete();
		}
	}
}
