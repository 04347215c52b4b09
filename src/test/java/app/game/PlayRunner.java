/*
 * Merges the requested actions into one timeline keyed by milliseconds from launch, adds a wait
 * step at every whole second, and then replays it against wall-clock time, capturing the view
 * after each step. Unlike Harness it never stops the game, so the shots show whatever frames ran
 * in real time. It also restores and keeps the save file, answers binds to the console component
 * with a local ConsoleService, and prints whether ServiceManager started and then shut down.
 */
package app.game;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the game as a user would, with Robolectric as the Android host: launches GameActivity on a
 * landscape screen, lets frames pass in real time, taps at the given points and times, and saves
 * what the view shows as a PNG after each step. Options (system properties):
 * play.seconds (how long to run), play.taps ("ms:x,y;ms:x,y", times from the start),
 * play.keys ("ms:keycode;..."), play.level (a saved level to continue from, written before the start),
 * play.out (folder for the PNGs, default target/play). The save file is kept between runs.
 * Not named like a test, so mvn test leaves it out: mvn -q test -Dtest=PlayRunner -Dplay.seconds=8
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayRunner {

	@Test
	public void play() throws Exception {
		long seconds = Long.parseLong(System.getProperty("play.seconds", "6"));
		File out = new File(System.getProperty("play.out", "target/play"));
		out.mkdirs();
		// A TreeMap keeps the steps sorted by time; a later entry at the same time replaces an
		// earlier one.
		java.util.TreeMap<Long, String> steps = new java.util.TreeMap<>();
		for (String tap : System.getProperty("play.taps", "").split(";"))
			if (tap.contains(":"))
				steps.put(Long.parseLong(tap.split(":")[0]), "tap " + tap.split(":")[1]);
		for (String key : System.getProperty("play.keys", "").split(";"))
			if (key.contains(":"))
				steps.put(Long.parseLong(key.split(":")[0]) + 1, "key " + key.split(":")[1]);
		for (long t = 0; t <= seconds * 1000; t += 1000)
			steps.putIfAbsent(t, "wait");
		// The save file outlives the run in target/play.properties, as the app's files would on a device.
		File kept = new File("target/play.properties");
		File save = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "save.properties");
		java.util.Properties saved = new java.util.Properties();
		if (kept.exists())
			try (java.io.InputStream in = new java.io.FileInputStream(kept)) {
				saved.load(in);
			}
		if (System.getProperty("play.level") != null)
			saved.setProperty("counter1", Integer.toString(Integer.parseInt(System.getProperty("play.level")) * 2880));
		try (java.io.OutputStream stream = new FileOutputStream(save)) {
			// Written before the activity is built so the game reads it when it starts.
			saved.store(stream, null);
		}
		// The console app is not here: a bind to it hands back the stand-in.
		mominis.gameconsole.services.ConsoleService console = new mominis.gameconsole.services.ConsoleService();
		// Binds to this component name get the local ConsoleService, whose toString is printed
		// after the start and after the shutdown.
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.setComponentNameAndServiceForBindService(new android.content.ComponentName("mominis.gameconsole", "console"), console);
		// Only create runs here; start, resume and visible come after the loader shot.
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create();
		View view = ((android.view.ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		long begin = System.currentTimeMillis();
		// The loader lasts one frame: it is saved as soon as its world is built.
		while (GameWorld.activeSets[40].size == 0 && System.currentTimeMillis() < begin + 3000)
			Thread.sleep(2);
		save(view, out, "01-loader.png");
		controller.start().resume().visible();
		// Idling the main looper runs posted work, such as the service bind, before the status
		// line is printed.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("play: services " + (ServiceManager.isInitialized() ? "started" : "stopped") + "; " + console);
		int shot = 1;
		for (java.util.Map.Entry<Long, String> step : steps.entrySet()) {
			// Times count from begin, so a slow step makes later ones run late rather than skip
			// them; a wait of 0 or less runs the step at once.
			long wait = begin + step.getKey() - System.currentTimeMillis();
			if (wait > 0)
				Thread.sleep(wait);
			String what = step.getValue();
			if (what.startsWith("tap ")) {
				String[] xy = what.substring(4).split(",");
				float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
				long now = SystemClock.uptimeMillis();
				view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				// The press is held for 120 ms of real time so running frames see it down before
				// the up, whose event time is 100 ms after the down's.
				Thread.sleep(120);
				view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
			} else if (what.startsWith("key ")) {
				int code = Integer.parseInt(what.substring(4));
				controller.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
				controller.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
			}
			// Every step after the one at 0 ms gets 300 ms more for frames to draw its result
			// before the capture.
			if (step.getKey() > 0)
				Thread.sleep(300);
			// Names sort in step order: the step "tap 400,240" at 1500 ms taken as shot 3 is saved
			// as 03-01500-tap_400_240.png.
			save(view, out, String.format("%02d-%05d-%s.png", ++shot, step.getKey(), what.replaceAll("[^a-z0-9]+", "_")));
		}
		controller.pause().stop().destroy();
		// Copied back after destroy so whatever the game saved on the way out is kept for the next
		// run.
		java.nio.file.Files.copy(save.toPath(), kept.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		System.out.println("play: services " + (ServiceManager.isInitialized() ? "started" : "shut down") + "; " + console);
	}

	/** Draws the view as the screen shows it (800x480 before it is laid out) into a PNG. */
	private static void save(View view, File out, String name) throws java.io.IOException {
		// Before layout the view is 0x0, and the 800x480 floor keeps createBitmap from rejecting a
		// zero size.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 800), Math.max(view.getHeight(), 480), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream stream = new FileOutputStream(new File(out, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("play: " + name + " screen " + CupidScreen.instance.currentScreen);
	}
}
