package app.engine;

/**
 * A part of the game that ViewContext runs once a frame, after updateScreen.
 */
public interface Schedulable {

	/** Advances the part by the milliseconds elapsed since the previous frame. */
	void update(long elapsed);
}
