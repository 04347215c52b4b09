/*
 * Converts between screen pixels, view pixels (800 by 480) and world fixed point at 2880 per view
 * pixel. It uses the screen size and offset held in static fields, which must be set before any
 * drawing or touch conversion. Conversions into fixed point widen to long first, because 1600
 * times 800 times 2880 already exceeds the int range.
 */
package app.engine;

import app.layout.Container;

/**
 * Fixed-point units and the frame's screen and key state. World values are fixed point: 2880 is
 * one view pixel, and the view is 800 by 480 view pixels (2304000 by 1382400), drawn over the
 * whole screen.
 */
public final class Numbers {

	public static final int ONE = 2880;
	public static final int VIEW_WIDTH = 800;
	public static final int VIEW_HEIGHT = 480;

	/** Screen size in pixels. */
	public static int screenWidth = VIEW_WIDTH, screenHeight = VIEW_HEIGHT;
	/** The main view, and the screen offset the game is drawn at. */
	public static Container view;
	public static int offsetX, offsetY;
	/** Key bits the device has, the bits ButtonHoldTracker keeps, and whether frames are running. */
	public static int mask, supportedMask;
	public static boolean ready;

	/** Fixed point to a whole number: toX(17280L) is 6. */
	public static int toX(long value) {
		// Division truncates toward zero, so toX(-2879L) is 0. Pass a long here: an int argument
		// selects the screen-pixel overload below.
		return (int) (value / ONE);
	}

	public static int format(long value) {
		return toX(value);
	}

	public static int scale(long value) {
		return toX(value);
	}

	public static int toInt(long value) {
		return toX(value);
	}

	/** A touch's screen x in pixels to world fixed point. */
	public static int toX(int screenPixels) {
		// On a screen 1600 pixels wide, toX(100) is 100 * 800 * 2880 / 1600 = 144000, which is 50
		// view pixels.
		return (int) ((long) screenPixels * VIEW_WIDTH * ONE / screenWidth);
	}

	/** A touch's screen y in pixels to world fixed point. */
	public static int toY(int screenPixels) {
		return (int) ((long) screenPixels * VIEW_HEIGHT * ONE / screenHeight);
	}

	/** A length in screen pixels to view pixels. */
	public static int scaleLength(int screenPixels) {
		return screenPixels * VIEW_WIDTH / screenWidth;
	}

	/** A world x in fixed point to a screen pixel. */
	public static int screenX(int worldX) {
		// The inverse of toX(int), plus the offset: on that screen, 144000 * 1600 / 2304000 gives
		// 100.
		return (int) ((long) worldX * screenWidth / (VIEW_WIDTH * ONE)) + offsetX;
	}

	/** A world y in fixed point to a screen pixel. */
	public static int screenY(int worldY) {
		return (int) ((long) worldY * screenHeight / (VIEW_HEIGHT * ONE)) + offsetY;
	}

	/** A size in view pixels to screen pixels. */
	public static int pixels(int viewPixels) {
		return viewPixels * screenWidth / VIEW_WIDTH;
	}
}
