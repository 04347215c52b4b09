/*
 * Tests the engine's bookkeeping with no activity. Sprites added to or released from a type's
 * active set join or leave only at the next flush. A freed slot is reused with a fresh def id.
 * Numbers converts between screen pixels and fixed-point units at a given screen size.
 */
package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game.GameWorld;

import org.junit.Test;

public class EngineTest {

	/**
	 * Every sprite here is created with this one-entry list and 23, and lands in activeSets[23].
	 */
	private static final short[] CARD = {23};

	@Test
	public void anInstanceAddedWhileItsSetIsWalkedJoinsAtTheFlush() {
		GameWorld world = GameWorld.create();
		world.clearObjects();
		world.addSprite(SpriteDef.create(CARD, 23, 7, 86, 114, 0, 0, 0, null, false));
		// Raising the count marks set 23 as in use, which the asserts show defers the next add
		// until flushAdditions.
		GameWorld.activeCounts[23]++;
		int added = world.addSprite(SpriteDef.create(CARD, 23, 7, 86, 114, 0, 0, 0, null, false));
		assertEquals(1, GameWorld.activeSets[23].size);
		// Lowered before flushing so the set is no longer marked in use.
		GameWorld.activeCounts[23]--;
		world.flushAdditions();
		assertEquals(2, GameWorld.activeSets[23].size);
		assertEquals(added, GameWorld.activeSets[23].ids[1]);
	}

	@Test
	public void aDestroyedInstanceStaysInItsSetUntilTheFlushAndItsSlotIsReused() {
		GameWorld world = GameWorld.create();
		world.clearObjects();
		SpriteDef first = SpriteDef.create(CARD, 23, 7, 86, 114, 0, 0, 0, null, false);
		int slot = world.addSprite(first);
		world.addSprite(SpriteDef.create(CARD, 23, 7, 86, 114, 0, 0, 0, null, false));
		assertTrue(EmuState.slotValues.contains(slot));
		Dispatcher.release(world, slot);
		assertTrue(first.done);
		assertTrue(GameWorld.removed.contains(slot));
		// The released slot keeps its place in the set until flushRemovals, which writes -1 there
		// rather than compacting.
		assertEquals(slot, GameWorld.activeSets[23].ids[0]);
		world.flushRemovals();
		assertEquals(-1, GameWorld.activeSets[23].ids[0]);
		assertNull(world.findDef(slot));
		assertFalse(EmuState.slotValues.contains(slot));
		assertFalse(world.sprites.contains(first));
		SpriteDef next = SpriteDef.create(CARD, 23, 7, 86, 114, 0, 0, 0, null, false);
		assertEquals(slot, world.addSprite(next));
		// The slot number is reused but the def id grows, so the old def and the new one can be
		// told apart.
		assertTrue(next.id > first.id);
		assertEquals(slot, GameWorld.activeSets[23].ids[0]);
	}

	@Test
	public void fixedPointConvertsAtTheScreenBoundsThePointerIsClampedTo() {
		Numbers.screenWidth = 1600;
		Numbers.screenHeight = 960;
		assertEquals(2304000, Numbers.toX(1600));
		assertEquals(1382400, Numbers.toY(960));
		assertEquals(0, Numbers.toX(0));
		assertEquals(240, Numbers.scaleLength(480));
		// The long overload goes back by dividing by 2880 (17280 / 2880 = 6, 2304000 / 2880 =
		// 800), while the int overload at this size gives 1440 units per pixel (1600 → 2304000).
		assertEquals(6, Numbers.toX(17280L));
		assertEquals(800, Numbers.toX(2304000L));
	}
}
