/*
 * Carries only a room number; load builds a new record on every call, and records are never
 * shared.
 */
package app.engine;

/**
 * A stage's room record, loaded into the world when the stage is built.
 */
public final class LevelData {

	public final int number;

	private LevelData(int number) {
		this.number = number;
	}

	public static LevelData load(int number) {
		return new LevelData(number);
	}
}
