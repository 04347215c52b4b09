package app.game;

import app.engine.Dispatcher;
import app.engine.EmuState;
import app.engine.IntMap;
import app.engine.Numbers;
import app.engine.Schedulable;

/**
 * Watches the objects of list 14 for stage and slot values that differ from
 * the current ones and runs the matching handlers.
 */
public final class ActionTimer implements Schedulable {

	/** Time at which each object's stage was last handled. */
	public static IntMap pendingStartTimes = new IntMap();
	/** Time at which each object's slot value was last handled. */
	public static IntMap pendingEndTimes = new IntMap();
	/**
	 * Sum of every m passed to update; the 100 ms spacing is measured on it.
	 */
	private long elapsed = 0;

	private GameWorld controller;
	private CupidScreen host;

	public ActionTimer(CupidScreen host, GameWorld controller) {
		this.controller = controller;
		this.host = host;
	}

	private void handleStageEvent(int eventType) {
		switch (eventType) {
		case 0:
			// Checked before the stage is overwritten, so the extra actions see the old stage.
			if (((Integer)EmuState.stages.get(EmuState.activeId)).intValue() == 46080) {
				Dispatcher.play(EmuState.params[3]);
				CupidScreen.instance.requestScreen(Numbers.toX(17280L), false);
				EmuState.currentDef = controller.findSprite(EmuState.activeId);
				Dispatcher.schedule(0, EmuState.activeId, EmuState.currentDef.id, 2000, true);
			}
			// Storing params[0] ends the mismatch, so a later frame removes the entry.
			EmuState.stages.put(EmuState.activeId, new Integer(EmuState.params[0]));
			// Integer division rounds down to a multiple of 2880. Example: params[0] 2880 gives
			// 48960*2880/11520 = 12240, then 4 and 11520, plus 11520 makes 23040.
			EmuState.params[1] = (int)((51840L - EmuState.params[0]) * 2880L / 11520L / 2880L * 2880L + 11520L);
			// Example: params[0] 2880 gives 5760*2880/5760 = 2880, then 1 and 2880, so the result
			// is 34560.
			EmuState.params[2] = (int)(37440L - (EmuState.params[0] + 2880L) * 2880L / 5760L / 2880L * 2880L);
			break;
		}
	}

	private static void handleValueEvent(int eventType) {
		switch (eventType) {
		case 0:
			EmuState.slotValues.put(EmuState.activeId, new Integer(EmuState.params[25]));
			break;
		}
	}

	/**
	 * Scans list 14 for objects whose stage differs from params[0] and whose
	 * slot value differs from params[25]. The first mismatch starts a timer and
	 * calls the handler; while it lasts the handler runs again every 100 ms.
	 */
	@Override
	public final void update(long m) {
		elapsed += m;
		EmuState.activeSet = GameWorld.activeSets[14];
		if (EmuState.activeSet.state != 0) {
			for (int i = 0; i < EmuState.activeSet.size; i++)
				if (EmuState.activeSet.ids[i] != -1 && !GameWorld.removed.contains(EmuState.activeSet.ids[i])) {
					// Both ids are set before any handler reads them.
					EmuState.activeId = EmuState.pendingSlot = EmuState.activeSet.ids[i];
					if (((Integer)EmuState.stages.get(EmuState.activeId)).intValue() != EmuState.params[0]) {
						// The first mismatch is handled at once. Example: an entry made at 1000
						// repeats on the first frame with elapsed above 1100.
						if (!pendingStartTimes.contains(EmuState.pendingSlot)) {
							pendingStartTimes.put(EmuState.pendingSlot, new Long(elapsed));
							handleStageEvent(0);
						}
						else if (elapsed - ((Long)pendingStartTimes.get(EmuState.pendingSlot)).longValue() > 100) {
							pendingStartTimes.put(EmuState.pendingSlot, new Long(elapsed));
							handleStageEvent(1);
						}
					}
					else if (pendingStartTimes.contains(EmuState.pendingSlot)) {
						pendingStartTimes.remove(EmuState.pendingSlot);
						handleStageEvent(2);
					}
				}
		}
		EmuState.activeSet = GameWorld.activeSets[14];
		if (EmuState.activeSet.state != 0) {
			for (int i = 0; i < EmuState.activeSet.size; i++)
				if (EmuState.activeSet.ids[i] != -1 && !GameWorld.removed.contains(EmuState.activeSet.ids[i])) {
					EmuState.activeId = EmuState.pendingSlot = EmuState.activeSet.ids[i];
					if (((Integer)EmuState.slotValues.get(EmuState.activeId)).intValue() != EmuState.params[25]) {
						if (!pendingEndTimes.contains(EmuState.pendingSlot)) {
							pendingEndTimes.put(EmuState.pendingSlot, new Long(elapsed));
							handleValueEvent(0);
						}
						else if (elapsed - ((Long)pendingEndTimes.get(EmuState.pendingSlot)).longValue() > 100) {
							pendingEndTimes.put(EmuState.pendingSlot, new Long(elapsed));
							handleValueEvent(1);
						}
					}
					else if (pendingEndTimes.contains(EmuState.pendingSlot)) {
						pendingEndTimes.remove(EmuState.pendingSlot);
						handleValueEvent(2);
					}
				}
		}
	}

}
