package app.game;

import app.engine.ActiveSet;
import app.engine.Dispatcher;
import app.engine.EmuState;
import app.engine.Numbers;
import app.engine.SpriteDef;
import app.engine.Target;
import app.engine.Viewport;

import java.util.Vector;

/**
 * One finger's worth of input bookkeeping. Queues down/move/up samples as
 * they come in, then once a frame decides which hittable targets (if any)
 * the finger is interacting with and fires whatever actions that implies.
 *
 * trackId doubles as an "are we still dragging the same thing" token so
 * InputController can tell when some other tracker has already picked up
 * the sprite we were about to talk to.
 */
final class PointerTracker {

	/**
	 * Track id of the sprite this tracker last started tracking, or -1 after releaseTrack.
	 * InputController.isTracked compares sprites against it.
	 */
	int trackId;

	/** Sprite this pointer is dragging, if any. */
	private SpriteDef activeTrack;

	private InputController manager;

	/**
	 * These bits double as trackType values: 1 is a new press, 2 a move while held, 4 a release. A
	 * press uses bit 8 to pick the sprite to track. Drag frames call applyEffect with 8, and
	 * releaseTrack calls it with 16.
	 */
	static final int MASK_PRESS        = 1;
	static final int MASK_MOVE         = 2;
	static final int MASK_RELEASE      = 4;
	static final int MASK_DRAG         = 8;
	static final int MASK_DROP         = 16;

	/** Target whose hit tests testedBits and passedBits describe. */
	private Target pointerTarget;
	/**
	 * Ring of five reused sample objects. lastSample and currentSample point into it, so a
	 * sample's fields change when its slot is written again.
	 */
	private TouchSample[] snapshots;
	private TouchSample currentSample;
	private TouchSample lastSample;
	/** Bits of the hit tests that passed against pointerTarget. */
	private int passedBits;
	/** Bits of the hit tests already run against pointerTarget. */
	private int testedBits;
	/** Which slot of snapshots is the newest sample. */
	private int writeIndex;
	/** Slot of snapshots that pollSample returned last. */
	private int readIndex;
	/** Samples queued and not yet polled. */
	private int count;
	private long lastTimeMillis;
	private int pressCount;

	/** Position of the latest press sample. */
	private TouchSample pressOrigin = new TouchSample();

	/** Time added while a move sample is current; cleared on each new press. */
	private long[] accumulated = new long[0];
	private int[] slotIds = new int[0];

	/** Whether a press has been dispatched and not yet released. */
	private boolean held;

	private boolean pausedWhileOverlayOpen;

	private final int slotIndex;

	public PointerTracker(InputController manager, int slotIndex) {
		this.manager = manager;
		testedBits = 0;
		passedBits = 0;
		held = false;
		pausedWhileOverlayOpen = false;
		// -1 so that the first advance lands on slot 0.
		writeIndex = readIndex = -1;
		count = pressCount = 0;
		lastTimeMillis = 0;
		snapshots = new TouchSample[5];
		this.slotIndex = slotIndex;
		for (int i = 0; i < snapshots.length; i++)
			snapshots[i] = new TouchSample();
	}

	/**
	 * Each axis is scaled first. onInput compares the result with 57600, which is 240 squared.
	 */
	private static int distanceSq(int x, int y, TouchSample sample) {
		int d0 = Numbers.scaleLength(Math.abs(sample.x - x));
		int d1 = Numbers.scaleLength(Math.abs(sample.y - y));
		return d0 * d0 + d1 * d1;
	}

	/**
	 * Indexed by first code minus 6. Codes outside the table give 0, which matches no mask bit.
	 * The low 16 bits are the mask bits the sprite reacts to. The high 16 bits pick the precise
	 * hit test for those bits.
	 */
	private static int priorityOf(SpriteDef spr) {
		int index = spr.codes[0] - 6;
		return index < InputController.priorities.length && index >= 0 ? InputController.priorities[index] : 0;
	}

	/** Runs the list-wide actions that a new press triggers. */
	private void firePressActions(int trackType) {
		// Equals 2880 only for slotIndex 0, so only the first pointer requests screens.
		int slotValue = (slotIndex + 1) * 2880;
		if (trackType == 1) {
			ActiveSet levelIntro = GameWorld.activeSets[10];
			// The counter is raised while the list is walked and is never left below zero
			// afterwards.
			GameWorld.busy[10]++;
			for (int i = 0; i < levelIntro.size; i++)
				if (levelIntro.ids[i] != -1 && !GameWorld.removed.contains(levelIntro.ids[i])) {
					EmuState.activeId = levelIntro.ids[i];
					if (slotValue == 2880)
						CupidScreen.instance.requestScreen(CupidScreen.instance.currentScreen + 1, false);
				}
			if (--GameWorld.busy[10] < 0)
				GameWorld.busy[10] = 0;
		}
		if (trackType == 1) {
			ActiveSet gameOver = GameWorld.activeSets[17];
			GameWorld.busy[17]++;
			for (int i = 0; i < gameOver.size; i++)
				if (gameOver.ids[i] != -1 && !GameWorld.removed.contains(gameOver.ids[i])) {
					EmuState.activeId = gameOver.ids[i];
					if (slotValue == 2880 && ((Integer)EmuState.tapEnabled.get(EmuState.activeId)).intValue() != 0)
						CupidScreen.instance.requestScreen(Numbers.toX(5760L), false);
				}
			if (--GameWorld.busy[17] < 0)
				GameWorld.busy[17] = 0;
		}
		if (trackType == 1) {
			ActiveSet instructions = GameWorld.activeSets[8];
			GameWorld.busy[8]++;
			for (int i = 0; i < instructions.size; i++)
				if (instructions.ids[i] != -1 && !GameWorld.removed.contains(instructions.ids[i])) {
					EmuState.activeId = instructions.ids[i];
					if (slotValue == 2880)
						CupidScreen.instance.requestScreen(CupidScreen.instance.currentScreen + 1, false);
				}
			if (--GameWorld.busy[8] < 0)
				GameWorld.busy[8] = 0;
		}
	}

	/**
	 * Rewrites the newest queued sample in place, so a run of moves collapses into one sample. A
	 * new sample is pushed only when the queue is empty. rewriteCode decides whether the code is
	 * overwritten too.
	 */
	private void rewriteSample(int x, int y, int code, boolean rewriteCode) {
		if (count > 0) {
			currentSample.x = x;
			currentSample.y = y;
			if (rewriteCode)
				currentSample.code = code;
			if (currentSample.code == 1) {
				pressOrigin.x = currentSample.x;
				pressOrigin.y = currentSample.y;
			}
		}
		else
			pushSample(x, y, code);
	}

	/**
	 * Cached hit results belong to the previous target, so both caches are cleared.
	 */
	private void setTarget(Target target) {
		pointerTarget = target;
		passedBits = 0;
		testedBits = 0;
	}

	/**
	 * Codes run from last to first. Every case needs the first pointer (slotValue 2880). Codes 6,
	 * 7, 32 and 33 act only on trackType 4, and code 28 only on trackType 1.
	 */
	private void applyEffect(SpriteDef spr, int trackType) {
		int slotValue = (slotIndex + 1) * 2880;
		// Set before the switch because the cases and their callees read it.
		EmuState.activeId = manager.controller.idOf(spr);
		for (int k = spr.codes.length - 1; k >= 0; k--)
			switch (spr.codes[k]) {
			case 6:
				if (trackType == 4 && slotValue == 2880) {
					Viewport.attach(manager.controller, EmuState.activeId);
					Viewport.detach(manager.controller, EmuState.activeId);
					TimelineManager.onPlay(EmuState.activeId);
				}
				break;
			case 7:
				if (trackType == 4 && slotValue == 2880) {
					Viewport.attach(manager.controller, EmuState.activeId);
					Viewport.detach(manager.controller, EmuState.activeId);
					EmuState.params[0] = EmuState.counters[1];
					CupidScreen.instance.requestScreen(Numbers.toX(11520L), false);
				}
				break;
			case 28:
				if (trackType == 1 && slotValue == 2880) {
					Viewport.attach(manager.controller, EmuState.activeId);
					Viewport.detach(manager.controller, EmuState.activeId);
					if (EmuState.params[24] == 0 && ((Integer)EmuState.slotValues.get(EmuState.activeId)).intValue() != 0) {
						ActiveSet list = GameWorld.activeSets[15];
						GameWorld.busy[15]++;
						for (int i = 0; i < list.size; i++)
							if (list.ids[i] != -1) {
								EmuState.pendingSlot = list.ids[i];
								TimelineManager.onSlotChanged(EmuState.pendingSlot, ((Integer)EmuState.slotValues.get(EmuState.activeId)).intValue());
							}
						if (--GameWorld.busy[15] < 0)
							GameWorld.busy[15] = 0;
					}
				}
				break;
			case 32:
				if (trackType == 4 && slotValue == 2880) {
					Viewport.attach(manager.controller, EmuState.activeId);
					Viewport.detach(manager.controller, EmuState.activeId);
					EmuState.params[0] = 2880;
					EmuState.counters[1] = 2880;
					CupidScreen.instance.requestScreen(Numbers.toX(8640L), false);
				}
				break;
			case 33:
				if (trackType == 4 && slotValue == 2880) {
					Viewport.attach(manager.controller, EmuState.activeId);
					Viewport.detach(manager.controller, EmuState.activeId);
					ActiveSet special = GameWorld.activeSets[6];
					GameWorld.busy[6]++;
					for (int i = 0; i < special.size; i++)
						if (special.ids[i] != -1) {
							EmuState.pendingSlot = special.ids[i];
							TimelineManager.hideNewGamePanels(EmuState.pendingSlot);
						}
					if (--GameWorld.busy[6] < 0)
						GameWorld.busy[6] = 0;
					Dispatcher.release(manager.controller, EmuState.activeId);
				}
				break;
			}
	}

	private void resetAccumulators() {
		for (int i = 0; i < accumulated.length; i++) {
			accumulated[i] = 0;
			slotIds[i * 2] = -1;
		}
	}

	/**
	 * A press looks for one sprite to act on (bit 1) and one to track (bit 8). A drag re-applies
	 * the tracked sprite. A release ends tracking, then looks for a bit 4 handler.
	 */
	private void dispatchQueued(int trackType) {
		Vector sprites = manager.controller.sprites;
		int last = sprites.size() - 1;
		int pending = 0;
		if (trackType == 1)
			pending = MASK_PRESS | MASK_DRAG;
		else if (trackType == MASK_MOVE) {
			if (activeTrack != null)
				if (trackId == activeTrack.id && !activeTrack.done)
					applyEffect(activeTrack, MASK_DRAG);
				else
					activeTrack = null;
		}
		else if (trackType == MASK_RELEASE) {
			// Runs before the search, so the tracked sprite's release effect comes ahead of any
			// bit 4 handler.
			releaseTrack();
			pending = MASK_RELEASE;
		}
		// topmost sprites first; each mask bit is handled by one sprite at most
		for (int index = last; index >= 0 && pending != 0; index--) {
			SpriteDef sprite = (SpriteDef)sprites.elementAt(index);
			Target target = sprite.target;
			if (target != null && !sprite.done) {
				int priority = priorityOf(sprite);
				int conditions = priority >> 16;
				int matched = (priority & 0xffff) & pending;
				if (matched != 0) {
					// Must come before checkBounds because the hit caches are per target.
					setTarget(target);
					if (trackType == 1) {
						if ((matched & MASK_PRESS) != 0 && checkBounds(conditions & MASK_PRESS)) {
							applyEffect(sprite, 1);
							pending &= ~MASK_PRESS;
						}
						// isTracked keeps two pointers from tracking the same sprite.
						if ((matched & MASK_DRAG) != 0 && checkBounds(conditions & MASK_DRAG) && !manager.isTracked(sprite)) {
							setActiveTrack(sprite);
							pending &= ~MASK_DRAG;
						}
					}
					else if (trackType == MASK_MOVE) {
						// a drag has nothing to dispatch here
					}
					else if (trackType == MASK_RELEASE && (matched & MASK_RELEASE) != 0 && checkBounds(conditions & MASK_RELEASE)) {
						applyEffect(sprite, MASK_RELEASE);
						pending &= ~MASK_RELEASE;
					}
				}
			}
		}
		// Cleared so that a later call does not reuse this frame's hit cache.
		setTarget(null);
	}

	private void pushSample(int x, int y, int code) {
		lastX = x;
		lastY = y;
		writeIndex = (writeIndex + 1) % snapshots.length;
		currentSample = snapshots[writeIndex];
		currentSample.set(x, y, code);
		if (code == 1) {
			pressOrigin.x = x;
			pressOrigin.y = y;
		}
		count++;
		if (code == 1)
			pressCount++;
	}

	private void addElapsed(long m) {
		for (int i = 0; i < accumulated.length; i++)
			accumulated[i] += m;
	}

	private void setActiveTrack(SpriteDef newTrack) {
		activeTrack = newTrack;
		if (newTrack != null)
			trackId = activeTrack.id;
	}

	/**
	 * A nonzero condCode runs the precise hitTest of the view shape at the pointer. Zero tests the
	 * touch area rectangle against the target bounds, and bit 1 of testedBits and passedBits
	 * caches that result.
	 */
	private boolean checkBounds(int condCode) {
		boolean inside = true;
		if (condCode != 0) {
			if ((testedBits & 4) != 0) {
				if ((passedBits & 4) == 0)
					inside = false;
			}
			else {
				testedBits |= 4;
				manager.view.moveTo(screenX - manager.offsetX, screenY - manager.offsetY);
				inside = pointerTarget.hitTest(manager.view);
				if (inside)
					passedBits |= 4;
			}
		}
		else {
			if ((testedBits & 1) != 0) {
				if ((passedBits & 1) == 0)
					inside = false;
			}
			else {
				int left = pointerTarget.getX();
				int right = pointerTarget.getWidth() + left;
				int top = pointerTarget.getY();
				int bottom = pointerTarget.getHeight() + top;
				// Example: clampedX plus viewX of 300 with offsetX 50 gives an area from 250 to
				// 350.
				int areaLeft = clampedX + GameWorld.viewX - manager.offsetX;
				int areaTop = clampedY + GameWorld.viewY - manager.offsetY;
				int areaRight = areaLeft + manager.offsetX * 2;
				int areaBottom = areaTop + manager.offsetY * 2;
				inside = areaRight >= left && areaLeft <= right && areaTop <= bottom && areaBottom >= top;
				testedBits |= 1;
				if (inside)
					passedBits |= 1;
			}
		}
		return inside;
	}

	private void releaseTrack() {
		// Acts only if no other tracker has taken the sprite since.
		if (activeTrack != null && activeTrack.id == trackId && !activeTrack.done) {
			applyEffect(activeTrack, MASK_DROP);
			activeTrack = null;
			trackId = -1;
		}
	}

	/** Takes the oldest queued sample, or null when the queue is empty. */
	private synchronized TouchSample pollSample() {
		if (count == 0)
			return null;
		readIndex = (readIndex + 1) % snapshots.length;
		TouchSample sample = snapshots[readIndex];
		count--;
		if (sample.code == 4)
			pressCount--;
		return sample;
	}

	/** Clamped world coordinates of the last polled sample. */
	private int clampedX, clampedY;
	/** clampedX and clampedY shifted by the world view. */
	private int screenX, screenY;

	/** Set while the overlay is open; input is ignored until the queue drains. */
	private boolean suspended;

	private void updatePosition() {
		TouchSample pos = pollSample();
		if (pos != null) {
			// After conversion, positions are kept within 0..2304000 and 0..1382400.
			clampedX = Math.min(2304000, Math.max(Numbers.toX(pos.x), 0));
			clampedY = Math.min(1382400, Math.max(Numbers.toY(pos.y), 0));
			lastSample = pos;
		}
		// Recomputed every frame even without a new sample, so a scrolled view moves the pointer's
		// world position.
		screenX = clampedX + GameWorld.viewX;
		screenY = clampedY + GameWorld.viewY;
	}

	public final synchronized void reset() {
		held = false;
		currentSample = lastSample = null;
		readIndex = writeIndex = -1;
		count = pressCount = 0;
		setActiveTrack(null);
		setTarget(null);
	}

	public final void onInput(int x, int y, int code) {
		lastTimeMillis = System.currentTimeMillis();
		// Input is dropped while suspended, or while more than one press is queued and the newest
		// sample is a release.
		if (pressCount > 1 && currentSample.code == 4 || suspended)
			return;
		// A first press, or a press after a release, is queued. A press on top of a press is
		// rewritten in place as a move.
		if (code == 1) {
			if (currentSample == null)
				pushSample(x, y, code);
			else if (currentSample.code == 4)
				pushSample(x, y, code);
			else if (currentSample.code == 1)
				rewriteSample(x, y, 2, false);
		}
		else if (currentSample != null) {
			if (code == 2) {
				if (currentSample.code <= 2) {
					// A long jump needs two free slots. Example: count 2 leaves 2.
					int freeSlots = 4 - count;
					// on a single-pointer device a long jump becomes a release plus a new press
					if (manager.slots.length == 1 && freeSlots >= 2 && distanceSq(x, y, currentSample) > 57600) {
						rewriteSample(currentSample.x, currentSample.y, 4, true);
						pushSample(x, y, 1);
					}
					else if (currentSample.code == 2)
						rewriteSample(x, y, code, false);
					else
						pushSample(x, y, 2);
				}
				else if (currentSample.code == 4) {
					if (currentSample.code == 2)
						rewriteSample(x, y, code, false);
					else
						pushSample(x, y, 2);
				}
			}
			else if (code == 4 && currentSample.code <= 4)
				pushSample(x, y, 4);
		}
	}

	public final void update(long m) {
		// A release is injected once at the last position so the game is not left holding a press.
		// After that, suspended blocks new input.
		if (manager.gameHost.overlay() != null && manager.gameHost.overlay().isOpen()) {
			if (!suspended && lastSample != null)
				onInput(lastSample.x, lastSample.y, 4);
			suspended = true;
			return;
		}
		// Stays suspended until the injected release and everything before it have been polled.
		if (suspended && count == 0)
			suspended = false;

		updatePosition();
		int trackType = 0;
		if (lastSample != null) {
			if (lastSample.code == 1) {
				// held makes a press dispatch only once. Later frames on the same press sample
				// dispatch nothing.
				if (held)
					trackType = 0;
				else {
					trackType = 1;
					held = true;
					resetAccumulators();
				}
			} else if (lastSample.code == 2) {
				// Time accumulates only on frames whose sample is a move.
				addElapsed(m);
				if (held) {
					trackType = MASK_MOVE;
				}
				else
					trackType = 0;
			}
			if (lastSample.code == 4) {
				// A release dispatches only if its press was dispatched.
				if (held) {
					trackType = MASK_RELEASE;
				}
				held = false;
			}
			if (trackType != 0) {
				// Dispatch runs first, so its screen requests come before the list-wide ones.
				dispatchQueued(trackType);
				firePressActions(trackType);
				lastX = clampedX;
				lastY = clampedY;
			}
		}
	}

	private int lastX, lastY;
}
