package app.game;

import app.engine.Numbers;
import app.engine.Schedulable;

/**
 * Samples the button mask each frame, tracks how long each button has been
 * held and keeps the mask saved while the overlay is open.
 */
public final class ButtonHoldTracker implements Schedulable {

	private static ButtonHoldTracker instance;

	/** Time at which each button bit was first seen held, or -1. */
	private long[] holdStartTimes;

	private GameWorld controller;
	private CupidScreen host;

	private static int clearUnsupported(int bits) {
		// Keeps only the bits that are in Numbers.supportedMask.
		return bits & Numbers.supportedMask;
	}

	public static ButtonHoldTracker getInstance() {
		return instance;
	}

	public ButtonHoldTracker(CupidScreen host, GameWorld controller) {
		this.controller = controller;
		this.host = host;
		holdStartTimes = new long[32];
		for (int i = 0; i < 32; i++)
			holdStartTimes[i] = -1;
		// Runs after the timers are set up. A second construction throws.
		if (instance != null) {
			throw new RuntimeException("Only one instance is allowed");
		}
		instance = this;
	}

	/** Bits of the buttons held for less than 100 ms in the current period. */
	private int pressedMask;

	/** Button mask read this frame. */
	private int currentMask;

	/** Button mask read the frame before. */
	private int previousMask;

	/** Mask saved while the overlay is open. */
	private int savedMask;

	private long elapsedTime = 0;

	/**
	 * A held bit records its start on the first frame. Its pressedMask bit is set while under 100
	 * ms, then cleared, and the start moves on by 100. Example: start 0, set at 50, cleared at
	 * 100, set again at 150. A released bit goes back to -1.
	 */
	private void updateHoldTimers(int newMask) {
		for (int i = 0; i < 32; i++)
			if (((newMask >>> i) % 2) == 1) {
				if (holdStartTimes[i] != -1) {
					if (elapsedTime - holdStartTimes[i] >= 100) {
						pressedMask &= ~(1 << i);
						holdStartTimes[i] += 100;
					} else
						pressedMask |= 1 << i;
				}
				else
					holdStartTimes[i] = elapsedTime;
			} else
				holdStartTimes[i] = -1;
	}

	private void sampleMask() {
		previousMask = currentMask;
		currentMask = host.readButtons();
	}

	/** Reset previousMask, currentMask and pressedMask. */
	private void resetMasks() {
		previousMask = 0;
		currentMask = 0;
		// -1 sets every bit.
		pressedMask = -1;
	}

	/** Save currentMask|previousMask into savedMask. */
	private void saveMask() {
		savedMask = currentMask | previousMask;
	}

	/** Restore previousMask from savedMask. */
	private void restoreMask() {
		previousMask = savedMask;
	}

	private boolean overlayOpen = false;

	@Override
	public final void update(long m) {
		elapsedTime += m;
		// Refreshed every frame before the mask is filtered.
		Numbers.supportedMask = Numbers.mask;
		sampleMask();
		updateHoldTimers(clearUnsupported(currentMask));
		if (host.overlay() != null && host.overlay().isOpen()) {
			enabled = true;
			// Saved only on the frame the overlay opens. The saved mask becomes previousMask when
			// it closes.
			if (!overlayOpen) {
				overlayOpen = true;
				saveMask();
			}
		}
		else {
			if (overlayOpen) {
				overlayOpen = false;
				restoreMask();
			}
			if (!Numbers.ready)
				enabled = true;
			else
				enabled = false;
		}
	}

	/** Set while the overlay is open or the engine is not ready. */
	private boolean enabled = true;

	private boolean paused = false;

	public final void shutdown() {
		CupidScreen.instance.clearAll();
		resetMasks();
	}

}
