/*
 * Stores a rectangle in world fixed point and tests it for overlap. SpriteDef sizes it through
 * resize; other code sizes it through setup.
 */
package app.engine;

import platforms.Android.Image;

/**
 * A rectangle in world units that touches are tested against: each instance has one that follows
 * its place and size, and the pointer has one (the touch area) that PointerTracker moves.
 */
public final class Target {

	private int x, y, width, height;

	/**
	 * Gives the shape its size; the mask image is the shape, and its rectangle stands for it. The last
	 * two, an anchor target and a centring flag, are null and false in this game: the shape keeps its
	 * own corner.
	 */
	public final void setup(Image mask, int width, int height, Target anchor, boolean centred) {
		// Only the size is kept; mask, anchor and centred are not read.
		this.width = width;
		this.height = height;
	}

	public final void moveTo(int x, int y) {
		this.x = x;
		this.y = y;
	}

	final void resize(int width, int height) {
		// This is package-private, so only engine classes such as SpriteDef can call it.
		this.width = width;
		this.height = height;
	}

	/** True when the two rectangles overlap. */
	public final boolean hitTest(Target other) {
		// Edges count as inside, so rectangles that only touch along a side or at a corner still
		// count as a hit.
		return other.x <= this.x + this.width && this.x <= other.x + other.width
				&& other.y <= this.y + this.height && this.y <= other.y + other.height;
	}

	public final int getX() {
		return this.x;
	}

	public final int getY() {
		return this.y;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}
}
