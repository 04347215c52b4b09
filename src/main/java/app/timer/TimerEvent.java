/*
 * Record for one timed event: its type, instance slot and serial id, the milliseconds left and
 * whether it repeats. Only time can change after construction.
 */
package app.timer;

/**
 * A timed event for EventScheduler: its type, the slot of the instance it is for and that
 * instance's serial id, and the milliseconds left until it fires.
 */
public final class TimerEvent {

	public final int type;
	public final int slot;
	public final int id;
	public long time;
	public final boolean repeating;

	public TimerEvent(int type, int slot, int id, long time, boolean repeating) {
		this.type = type;
		this.slot = slot;
		this.id = id;
		this.time = time;
		this.repeating = repeating;
	}
}
