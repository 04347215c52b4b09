/*
 * Keeps the game's resources in static tables shared by every caller: strings parsed once when the
 * class loads, PNG images decoded on demand and cached by number, fixed tile-set layouts, and a
 * small object table built on first use. The sound methods touch no audio and only keep lists and
 * flags. Ids queued by loadSound move to loaded on commitLoad, play adds to playing unless paused,
 * and the stop and unload methods empty these lists, so tests can read the state back. Every
 * mutator is synchronized on the class, but the public Vectors and flags can also be read and
 * changed directly.
 */
package platforms.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.engine.Target;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import platforms.Android.Image;

/**
 * Static tables of the game's resources: strings, images, tile sets, banner frames, and the sound
 * state that stands in for the device's audio (there are no sound files, so it keeps state only).
 */
public final class ImageTable {

    /**
     * Text by index, from /text/strings.txt; missing indexes are null.
     */
    public static String[] strings = loadStrings();

    /**
     * Image numbers of the banner faces; index k is frame k.
     */
    public static int[] frames = {40, 41, 42, 43, 44, 45, 46, 47};

    /**
     * Sound ids that are loaded and playing (Integers); readable by tests.
     */
    public static Vector loaded = new Vector();
    /**
     * Ids recorded by play, without duplicates; stopEffects and stopAll empty it.
     */
    public static Vector playing = new Vector();
    /**
     * Set by playMusic and cleared by stopAll; pauseSound and resumeSound leave it as it is.
     */
    public static boolean musicPlaying;
    /**
     * While true, play records nothing; pausing does not clear playing.
     */
    public static boolean paused;
    /**
     * Volume of channel 0 (music) and 1 (effects).
     */
    public static int[] volumes = {100, 100};

    /**
     * Ids queued by loadSound, without duplicates, until commitLoad or unloadAll empties it.
     */
    private static Vector pending = new Vector();
    /**
     * Decoded images keyed by Integer image number; a failed load is not stored, so a missing file
     * is looked up again on every call.
     */
    private static Hashtable images = new Hashtable();
    private static Object[] objects;

    /**
     * Per tile set: the tile of each frame piece, in the order bottom-left, bottom-right,
     * top-left, top-right, left, right, top, bottom, centre.
     */
    private static final int[][][] TILES = {{{6}, {8}, {0}, {2}, {3}, {5}, {1}, {7}, {4}}};
    /**
     * Per tile set: {imageW, imageH, cellW, cellH}.
     */
    private static final int[][] DIMS = {{48, 48, 16, 16}};

    /**
     * Reads lines "index=text"; the array is as long as the highest index + 1.
     */
    private static String[] loadStrings() {
        Hashtable table = new Hashtable();
        // max starts at -1 so an absent or empty file yields a zero-length array.
        int max = -1;
        try (InputStream in = ImageTable.class.getResourceAsStream("/text/strings.txt")) {
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    int eq = line.indexOf('=');
                    // eq > 0 skips lines with no '=' or nothing before it; the text keeps
                    // everything after the first '=', including later '=' signs and leading
                    // spaces.
                    if (eq > 0) {
                        // A non-numeric index throws NumberFormatException, which is not caught
                        // here and so fails class initialisation.
                        int index = Integer.parseInt(line.substring(0, eq).trim());
                        // A repeated index keeps the text of the last such line.
                        table.put(Integer.valueOf(index), line.substring(eq + 1));
                        max = Math.max(max, index);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String[] result = new String[max + 1];
        for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
            Integer key = (Integer) keys.nextElement();
            result[key.intValue()] = (String) table.get(key);
        }
        return result;
    }

    /**
     * Decodes /img/n.png once and caches it; null when the file is missing.
     */
    public static synchronized Image getImage(int n) {
        Image image = (Image) images.get(Integer.valueOf(n));
        if (image == null) {
            try (InputStream in = ImageTable.class.getResourceAsStream("/img/" + n + ".png")) {
                // decodeStream returns null for data it cannot decode, so a bad file is treated
                // like a missing one.
                Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    image = new Image(bitmap);
                    images.put(Integer.valueOf(n), image);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image;
    }

    /**
     * Object table built on first use: [0] the touch target, [1] its image.
     */
    public static synchronized Object get(int n) {
        if (objects == null) {
            // Built once; n outside 0..1 throws ArrayIndexOutOfBoundsException.
            objects = new Object[] {new Target(), new Image()};
        }
        return objects[n];
    }

    /**
     * Only tile set 0 exists; any other id throws ArrayIndexOutOfBoundsException, as getDims does.
     */
    public static int[][] getTiles(int id) {
        return TILES[id];
    }

    public static int[] getDims(int id) {
        return DIMS[id];
    }

    /**
     * Tile set id maps to image number 100 + id, so set 0 is /img/100.png; the result can be null,
     * as with getImage.
     */
    public static Image getTileImage(int id) {
        return getImage(100 + id);
    }

    /**
     * Marks a sound to be loaded by the next commitLoad.
     */
    public static synchronized void loadSound(int id) {
        // contains compares Integers by value, so queuing the same id again is ignored.
        if (!pending.contains(Integer.valueOf(id))) {
            pending.addElement(Integer.valueOf(id));
        }
    }

    public static synchronized void loadSounds(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            loadSound(ids[i]);
        }
    }

    /**
     * Moves the pending sounds into loaded.
     */
    public static synchronized void commitLoad() {
        // Ids already loaded are not added twice, and pending is emptied of them too.
        for (int i = 0; i < pending.size(); i++) {
            if (!loaded.contains(pending.elementAt(i))) {
                loaded.addElement(pending.elementAt(i));
            }
        }
        pending.removeAllElements();
    }

    /**
     * Records id as playing unless sound is paused.
     */
    public static synchronized void play(int id, int priority, int loops, boolean loop) {
        // priority, loops and loop are not used; a call made while paused is dropped, not
        // deferred.
        if (!paused && !playing.contains(Integer.valueOf(id))) {
            playing.addElement(Integer.valueOf(id));
        }
    }

    public static synchronized void playMusic() {
        musicPlaying = true;
    }

    public static synchronized void pauseSound() {
        paused = true;
    }

    public static synchronized void resumeSound() {
        paused = false;
    }

    public static synchronized void stopEffects() {
        playing.removeAllElements();
    }

    public static synchronized void stopAll() {
        playing.removeAllElements();
        musicPlaying = false;
    }

    public static synchronized void unloadAll() {
        loaded.removeAllElements();
        pending.removeAllElements();
    }

    /**
     * Drops the loaded music: ids whose high 16 bits are 5.
     */
    public static synchronized void unloadMusic() {
        unload(true);
    }

    /**
     * Drops the loaded effects: ids whose high 16 bits are not 5.
     */
    public static synchronized void unloadEffects() {
        unload(false);
    }

    private static void unload(boolean music) {
        // Walks backwards so removing an element does not shift the ones still to be checked.
        for (int i = loaded.size() - 1; i >= 0; i--) {
            // Example: id 0x50003 has 5 in its high half and counts as music; id 3 has 0 there and
            // counts as an effect.
            if ((((Integer) loaded.elementAt(i)).intValue() >>> 16 == 5) == music) {
                loaded.removeElementAt(i);
            }
        }
    }

    /**
     * Channel 0 is music, 1 effects.
     */
    public static synchronized void setVolume(int channel, int volume) {
        // channel must be 0 or 1; the volume is stored as given.
        volumes[channel] = volume;
    }
}
