/*
 * Builds the picker from two folders scanned once in onCreate. The file list and the shown names
 * are filled in the same order, so a tapped position maps to its file. pick() first probes the
 * file's length with MediaPlayer. It then either returns the path alone, or fills a SoundEntity,
 * copies the caller's sound list, clip index and render time into the statics, and returns the
 * sound.
 */
package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obsavel.videoeditor.notification.PathManager;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.video.music.show.R;

import org.xvideo.videoeditor.database.SoundEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The music picker: lists the music files of the app's music folder and of the storage's Music
 * folder; a tap returns that file, whole and looping, as a SoundEntity (result 2, extra "item").
 * The pick, with the caller's sound list, clip index and render time, also stays in the statics
 * for a caller that was rebuilt meanwhile. Back returns RESULT_CANCELED. A caller that asks
 * for the path alone (RETURN_PATH) gets result 1 with the path in "extra_data".
 */
public class MusicActivityNew extends BaseActivity {
	/**
	 * Matched against the text after the last dot, lowercased: "Song.MP3" is listed, while a name
	 * with no dot is not.
	 */
	private static final Set<String> AUDIO_EXTENSIONS = new HashSet<String>(Arrays.asList(
			"mp3", "aac", "m4a", "wav", "ogg", "flac", "amr", "mid"));

	/** Extra: the caller takes only the file's path back (result 1, extra "extra_data"). */
	public static final String RETURN_PATH = "return_path";

	/**
	 * Written only by pick and never cleared here, so it keeps the most recent pick.
	 */
	public static SoundEntity selectedSound;
	public static ArrayList<SoundEntity> savedSoundList;
	public static int savedClipIndex;
	public static float savedRenderTime;

	private final ArrayList<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> names = new ArrayList<String>();
		for (File dir : new File[] {new File(PathManager.getMusicDir()),
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)}) {
			File[] list = dir.listFiles();
			// listFiles gives null for a missing or unreadable folder, and that folder is skipped.
			if (list == null) {
				continue;
			}
			// Sorted by path within each folder; the app's music folder is scanned first, so its
			// files lead the list.
			Arrays.sort(list);
			for (File file : list) {
				String name = file.getName();
				int dot = name.lastIndexOf('.');
				if (file.isFile() && dot >= 0
						&& AUDIO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) {
					files.add(file);
					names.add(name);
				}
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// files and names are filled in step, so the list position is the file's index.
				pick(files.get(position));
			}
		});
		setContentView(list);
	}

	private void pick(File file) {
		SoundEntity sound = new SoundEntity();
		MediaPlayer player = new MediaPlayer();
		// A file MediaPlayer can't prepare is refused with a toast and the screen stays open; the
		// player is released in every case.
		try {
			player.setDataSource(file.getPath());
			player.prepare();
			sound.duration = player.getDuration();
		} catch (IOException | RuntimeException e) {
			ToastUtil.show(R.string.music_unreadable);
			return;
		} finally {
			player.release();
		}
		// In path mode the duration is probed only to prove the file plays; no statics are
		// written.
		if (getIntent().getBooleanExtra(RETURN_PATH, false)) {
			setResult(1, new Intent().putExtra("extra_data", file.getPath()));
			finish();
			return;
		}
		sound.name = file.getName();
		sound.path = file.getPath();
		// The sound spans the whole file, e.g. end 183000 ms for a 3:03 track.
		sound.end = sound.duration;
		sound.isLoop = true;
		sound.musicset_video = 50;
		Intent caller = getIntent();
		ArrayList<SoundEntity> sounds = (ArrayList<SoundEntity>) caller.getSerializableExtra("soundList");
		// A caller with no "soundList" gets an empty list, so savedSoundList is never null after a
		// pick.
		savedSoundList = sounds != null ? sounds : new ArrayList<SoundEntity>();
		savedClipIndex = caller.getIntExtra("editorClipIndex", 0);
		savedRenderTime = caller.getFloatExtra("editorRenderTime", 0);
		// The statics are written before the result, so a caller rebuilt before it reads the
		// result can still find the pick.
		selectedSound = sound;
		// Result code 2 marks a full sound; 1 is the path-only answer.
		setResult(2, new Intent().putExtra("item", sound));
		finish();
	}
}
