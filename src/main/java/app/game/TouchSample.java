/*
 * Holds one touch: a screen position and a code, overwritten in place by set.
 */
package app.game;

/**
 * One touch sample: a screen position and its code (1 press, 2 move, 4 release).
 */
final class TouchSample {

	int x;
	int y;
	int code;

	final void set(int x, int y, int code) {
		this.x = x;
		this.y = y;
		this.code = code;
	}
}
