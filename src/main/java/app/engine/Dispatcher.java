/*
 * Routes the game's requests to the engine. Screen switches go to CupidScreen, destruction to
 * GameWorld, and placement, visibility and image to the SpriteDef. Timers go onto CupidScreen's
 * pending event stack and sounds to ImageTable. The stage size and background wait in static
 * fields until bind copies them into a world, so setViewport and setBackground must come before
 * bind. The room path, room number and reported score are only stored here, for other code to
 * read.
 */
package app.engine;

import app.game.CupidScreen;
import app.game.GameWorld;
import app.game.LevelBuilder;
import app.timer.TimerEvent;

import platforms.common.ImageTable;

/**
 * The actions the game's code asks of the engine. Each action is written once; the other names
 * the files call it by are one-line delegates.
 */
public final class Dispatcher {

	/** The size and background the stage being built asks for. */
	private static int viewWidth = Numbers.VIEW_WIDTH, viewHeight = Numbers.VIEW_HEIGHT;
	private static int background = 0xFFFFFFFF;
	/** The room path and number the screens ask for. */
	public static String roomPath;
	public static int room;
	/** The last score reported. */
	public static int reportedScore;

	/** Sets the current screen and loads it. */
	public static void switchTo(int screen) {
		// The number is stored before loadScreen runs, so code that loadScreen reaches already
		// sees the new screen as current.
		CupidScreen.instance.currentScreen = screen;
		CupidScreen.instance.loadScreen(screen);
	}

	/** Destroys an instance. */
	public static void release(GameWorld world, int slot) {
		// Destruction is deferred: the instance keeps its slot, marked done, until the world's
		// flushRemovals.
		world.destroy(slot);
	}

	public static void refresh(GameWorld world, int slot) {
		release(world, slot);
	}

	public static void refreshSprite(GameWorld world, int slot) {
		release(world, slot);
	}

	public static void post(GameWorld world, int slot) {
		release(world, slot);
	}

	public static void setPosition(SpriteDef def, int x, int y) {
		def.moveTo(x, y);
	}

	public static void post(SpriteDef def, int x, int y) {
		setPosition(def, x, y);
	}

	public static void setVisible(SpriteDef def, boolean visible) {
		def.visible = visible;
	}

	public static void post(SpriteDef def, boolean visible) {
		setVisible(def, visible);
	}

	public static void start(SpriteDef def, boolean visible) {
		setVisible(def, visible);
	}

	/** Sets the image an instance is drawn with. */
	public static void assignLayer(GameWorld world, SpriteDef def, int image) {
		// The world argument is not read; only the image number changes, and draw picks it up on
		// the next frame.
		def.image = image;
	}

	public static void post(GameWorld world, SpriteDef def, int image) {
		assignLayer(world, def, image);
	}

	/** Queues a timer event for the instance in slot with serial id; the scheduler takes it next frame. */
	public static void schedule(int type, int slot, int id, int delay, boolean repeating) {
		// Nothing starts here, and there is no check for duplicates: two calls for the same slot
		// and id push two separate events.
		CupidScreen.instance.pendingEvents.push(new TimerEvent(type, slot, id, delay, repeating));
	}

	public static void sendEvent(int type, int slot, int id, int delay, boolean repeating) {
		schedule(type, slot, id, delay, repeating);
	}

	public static void postTimed(int type, int slot, int id, int delay, boolean repeating) {
		schedule(type, slot, id, delay, repeating);
	}

	public static void post(int type, int slot, int id, int delay, boolean repeating) {
		schedule(type, slot, id, delay, repeating);
	}

	/** Plays a sound. */
	public static void post(int sound, int priority, int loops, boolean loop) {
		ImageTable.play(sound, priority, loops, loop);
	}

	public static void sendGlobalEvent(int sound, int priority, int loops, boolean loop) {
		post(sound, priority, loops, loop);
	}

	/** Reports the score. */
	public static void play(int score) {
		// The score is only stored; nothing here compares it with the best score.
		reportedScore = score;
	}

	public static void post(int score) {
		play(score);
	}

	public static void setViewport(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	public static void setBackground(int argb) {
		background = argb;
	}

	/** Gives the world the size and background the stage asked for. */
	public static void bind(GameWorld world) {
		// Without earlier setViewport or setBackground calls, the world gets 800 by 480 and opaque
		// white.
		world.setRoom(viewWidth, viewHeight, background);
	}

	/** Puts the view at the world's corner. */
	public static void attach(GameWorld world) {
		// The world argument is not read; the corner is static, so every world shares it.
		GameWorld.viewX = 0;
		GameWorld.viewY = 0;
	}

	public static void loadRoom(String path) {
		roomPath = path;
	}

	public static void setRoom(int number) {
		room = number;
	}

	/** Back to the first room, before the title is requested again. */
	public static void reset() {
		// roomPath becomes null, so any reader sees that no room path is set.
		setRoom(0);
		roomPath = null;
	}

	/** Runs the instance's create ops again. */
	public static void updateDef(SpriteDef def) {
		// Only the slot is passed, so the ops run for whatever instance holds that slot at the
		// moment of the call.
		LevelBuilder.updateSprite(def.slot);
	}
}
