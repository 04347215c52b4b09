/*
 * Drives the game frame by frame through Harness and checks event 12, scheduled on the first id of
 * active set 6, by what it writes to that slot in EmuState.slotValues.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import app.engine.Dispatcher;
import app.engine.EmuState;
import app.engine.SpriteDef;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class TimerTest {

	private final Harness harness = new Harness();

	@After
	public void close() {
		this.harness.close();
	}

	/** Event 12 marks the instance ready (EventScheduler.handleType12). */
	@Test
	public void aTimedEventFiresOnceThroughTheScheduler() {
		this.harness.screen(2);
		int slot = GameWorld.activeSets[6].ids[0];
		SpriteDef play = this.harness.game.world.findDef(slot);
		EmuState.slotValues.put(slot, 0);
		Dispatcher.schedule(12, slot, play.id, 300, false);
		// Frames of 0 and 200 stay short of the 300 delay; the next 200 reaches 400 and the event
		// writes 2880. Once the slot is reset, it stays 0 through 1000 more.
		this.harness.frame(0);
		this.harness.frame(200);
		assertEquals(0, ((Integer) EmuState.slotValues.get(slot)).intValue());
		this.harness.frame(200);
		assertEquals(2880, ((Integer) EmuState.slotValues.get(slot)).intValue());
		EmuState.slotValues.put(slot, 0);
		this.harness.frame(1000);
		assertEquals(0, ((Integer) EmuState.slotValues.get(slot)).intValue());
	}

	@Test
	public void anEventIsDroppedWhenItsSlotNowHoldsAnotherInstance() {
		this.harness.screen(2);
		GameWorld world = this.harness.game.world;
		int slot = GameWorld.activeSets[6].ids[0];
		Dispatcher.schedule(12, slot, world.findDef(slot).id, 100, false);
		this.harness.frame(0);
		// Freeing and flushing the slot, then adding groups until one lands there, puts another
		// instance in it; 500 later, past the 100 delay, the slot is still 0.
		Dispatcher.release(world, slot);
		world.flushRemovals();
		while (world.addSprite(SpriteDef.createGroup(EmuState.spriteDefs[14], 329, 72, 0, 0, 0, null, false)) != slot)
			;
		this.harness.frame(500);
		assertEquals(0, ((Integer) EmuState.slotValues.get(slot)).intValue());
	}
}
