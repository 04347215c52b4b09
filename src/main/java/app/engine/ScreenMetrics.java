/*
 * Passes its calls through to Viewport: new instances start at the view's corner, and measure
 * gives a slot's width in fixed point, throwing on an empty slot.
 */
package app.engine;

import app.game.GameWorld;

/**
 * The layouts' view width, and where instances appear before they are placed.
 */
public final class ScreenMetrics {

	/** The view width, in view pixels, that the layouts are made for. */
	public static final int scale = Numbers.VIEW_WIDTH;

	public static int getX() {
		return Viewport.cursorX();
	}

	public static int getY() {
		return Viewport.cursorY();
	}

	public static int measure(GameWorld world, int slot) {
		return Viewport.spanX(world, slot);
	}
}
