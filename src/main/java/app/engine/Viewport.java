/*
 * Reads places and sizes from the world's instances by slot, and throws on an empty slot. Keeps
 * two drawn values in a static array. Records which instance a touch handler is working on.
 */
package app.engine;

import app.game.GameWorld;

import java.util.Random;

/**
 * Places and sizes of instances in world fixed point, and the two drawn values a round is dealt
 * from.
 */
public final class Viewport {

	private static final Random random = new Random();
	private static final int[] slotValues = new int[2];
	/** The instance whose touch handler is running, between attach and detach. */
	public static SpriteDef touched;

	public static int offsetX(GameWorld world, int slot) {
		return world.findDef(slot).x;
	}

	public static int offsetY(GameWorld world, int slot) {
		return world.findDef(slot).y;
	}

	public static int spanX(GameWorld world, int slot) {
		return world.findDef(slot).width * Numbers.ONE;
	}

	public static int spanY(GameWorld world, int slot) {
		return world.findDef(slot).height * Numbers.ONE;
	}

	/** Where new instances appear before they are placed: the view's corner. */
	public static int cursorX() {
		return GameWorld.viewX;
	}

	public static int cursorY() {
		return GameWorld.viewY;
	}

	/** Draws slot i at random in 0..max in steps of 2880. */
	public static void setSlotValue(int i, long max) {
		// With max 8640, nextInt(4) gives 0, 2880, 5760 or 8640. max must be above -2880, or
		// nextInt throws.
		slotValues[i] = random.nextInt((int) (max / Numbers.ONE) + 1) * Numbers.ONE;
	}

	/** Draws slot 0 at random in 2880..max in steps of 2880, or 0 when max is below 2880. */
	public static void setDuration(int max) {
		// With max 8640, nextInt(3) + 1 gives 2880, 5760 or 8640. This overwrites slot 0, just as
		// setSlotValue(0, ...) does.
		slotValues[0] = max < Numbers.ONE ? 0 : (random.nextInt(max / Numbers.ONE) + 1) * Numbers.ONE;
	}

	public static int getSlotValue(int i) {
		return slotValues[i];
	}

	public static void attach(GameWorld world, int slot) {
		touched = world.findDef(slot);
	}

	public static void detach(GameWorld world, int slot) {
		// Clears whatever instance is touched; the arguments are not read.
		touched = null;
	}
}
