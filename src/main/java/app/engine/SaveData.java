/*
 * Keeps the two volumes in static fields and stores them, with both counters, as a Properties
 * file. load must run first, because it names the file that save writes.
 */
package app.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The settings (music and sound-effect volumes, 0 to 100) and the kept counters, written to a file
 * by save and read back by load at the next start.
 */
public final class SaveData {

	private static File file;
	private static int music = 100;
	private static int sfx = 100;

	/** Reads the file if there is one, and makes it the one save writes. */
	public static void load(File saveFile) throws IOException {
		// The file is remembered before the exists check, so a first run with no file can still
		// save later.
		file = saveFile;
		if (!saveFile.exists())
			return;
		Properties saved = new Properties();
		try (InputStream in = new FileInputStream(saveFile)) {
			saved.load(in);
		}
		// Missing keys fall back to 100 for the volumes and 0 for the counters; a value that is
		// not a number throws NumberFormatException.
		music = Integer.parseInt(saved.getProperty("music", "100"));
		sfx = Integer.parseInt(saved.getProperty("sfx", "100"));
		for (int i = 0; i < EmuState.counters.length; i++)
			EmuState.counters[i] = Integer.parseInt(saved.getProperty("counter" + i, "0"));
	}

	public static void save() throws IOException {
		// This is reached when save runs before any load.
		if (file == null)
			throw new IOException("No save file was loaded");
		Properties saved = new Properties();
		saved.setProperty("music", Integer.toString(music));
		saved.setProperty("sfx", Integer.toString(sfx));
		for (int i = 0; i < EmuState.counters.length; i++)
			saved.setProperty("counter" + i, Integer.toString(EmuState.counters[i]));
		// Each save rewrites the whole file.
		try (OutputStream out = new FileOutputStream(file)) {
			saved.store(out, null);
		}
	}

	public static int music() {
		return music;
	}

	public static int sfx() {
		return sfx;
	}

	public static void setMusic(int volume) {
		// There is no range check: a value outside 0 to 100 is stored and saved exactly as given.
		music = volume;
	}

	public static void setSfx(int volume) {
		sfx = volume;
	}
}
