/*
 * Plays single rounds through taps on covers, with the level and streak set directly in EmuState
 * values. round goes from the title to the play screen and waits out the opening. position scans
 * the slot set (type 15) for a covered card whose pair does or does not equal values[4], and
 * tapCover taps the cover (type 28) at that position. The tests then check the score, streak,
 * misses, level-ups, the end screen, and the reported and saved scores.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.engine.ActiveSet;
import app.engine.Dispatcher;
import app.engine.EmuState;
import app.engine.SpriteDef;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import platforms.common.ImageTable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class RoundTest {

	private Harness harness = new Harness();

	@After
	public void close() {
		this.harness.close();
	}

	/** Starts a round at a level and runs it through the banner and the preview. */
	private void round(int level, int streak) {
		this.harness.screen(2);
		// Level and streak are written after the title loads and before screen 5 builds the round,
		// in the same 2880 units as every value here.
		EmuState.values[0] = level * 2880;
		EmuState.values[21] = streak * 2880;
		this.harness.screen(5);
		// values[24] is 2880 when the round starts and must reach 0 after twelve seconds of
		// frames.
		assertEquals(2880, EmuState.values[24]);
		for (int i = 0; i < 24; i++)
			this.harness.frame(500);
		assertEquals(0, EmuState.values[24]);
	}

	/** The position of a dealt, still covered slot whose pair is (or is not) the target. */
	private int position(boolean target) {
		ActiveSet slots = GameWorld.activeSets[15];
		for (int i = 0; i < slots.size; i++) {
			// For each slot instance, slotValues holds its position, pools its pair and slotFlags
			// whether it is uncovered; position 0 or pair 0 is skipped as not dealt.
			int position = ((Integer) EmuState.slotValues.get(slots.ids[i])).intValue();
			Object pair = EmuState.pools.get(slots.ids[i]);
			boolean covered = ((Integer) EmuState.slotFlags.get(slots.ids[i])).intValue() == 0;
			if (position != 0 && covered && ((Integer) pair).intValue() != 0 && (((Integer) pair).intValue() == EmuState.values[4]) == target)
				return position;
		}
		throw new AssertionError("no such slot");
	}

	private void tapCover(int position) {
		ActiveSet covers = GameWorld.activeSets[28];
		for (int i = 0; i < covers.size; i++)
			if (covers.ids[i] != -1 && ((Integer) EmuState.slotValues.get(covers.ids[i])).intValue() == position) {
				SpriteDef cover = this.harness.game.world.findDef(covers.ids[i]);
				assertTrue(cover.visible);
				// Taps 40 and 50 units inside the cover's corner (x and y are fixed-point, hence *
				// 2880), then checks that the tap hid it.
				this.harness.tap(app.engine.Numbers.screenX(cover.x + 40 * 2880), app.engine.Numbers.screenY(cover.y + 50 * 2880));
				assertEquals(false, cover.visible);
				return;
			}
		throw new AssertionError("no cover at " + position);
	}

	@Test
	public void aRoundDealsFourCardsAndAMatchScoresAndStartsANewRound() {
		round(1, 1);
		assertEquals(1 + 4, GameWorld.activeSets[28].state);
		tapCover(position(true));
		// A match at level 1 with streak 1 scores 5, raises the streak to 2 and records sound 3 as
		// playing.
		assertEquals(5 * 2880, EmuState.values[3]);
		assertEquals(2 * 2880, EmuState.values[21]);
		assertTrue(ImageTable.playing.contains(Integer.valueOf(3)));
		for (int i = 0; i < 8; i++)
			this.harness.frame(500);
		// Four seconds later a new round is on screen 5, and text 2 of the first type-16 sprite
		// shows the score 5.
		assertEquals("5", this.harness.first(16).getText(2));
		assertEquals(5, this.harness.game.currentScreen);
	}

	@Test
	public void aSecondMissEndsTheGame() {
		round(1, 1);
		tapCover(position(false));
		// The first miss sets values[5] to 1 and the lives text (9) to 1; a second miss, after the
		// next round's opening, ends the game on screen 6.
		assertEquals(2880, EmuState.values[5]);
		assertEquals("1", this.harness.first(16).getText(9));
		for (int i = 0; i < 8; i++)
			this.harness.frame(500);
		assertEquals(0, EmuState.values[24]);
		tapCover(position(false));
		for (int i = 0; i < 6; i++)
			this.harness.frame(500);
		assertEquals(6, this.harness.game.currentScreen);
	}

	@Test
	public void theFifthMatchInARowLevelsUp() {
		round(2, 5);
		tapCover(position(true));
		// With streak 5, a match at level 2 raises both the current level and the saved
		// counters[1] to 3, and screen 4 then shows that level.
		assertEquals(3 * 2880, EmuState.values[0]);
		assertEquals(3 * 2880, EmuState.counters[1]);
		for (int i = 0; i < 6; i++)
			this.harness.frame(500);
		assertEquals(4, this.harness.game.currentScreen);
		assertEquals("3", this.harness.first(12).getText(0));
	}

	@Test
	public void passingLevelSixteenReportsTheScoreAndShowsTheEnd() {
		round(16, 5);
		tapCover(position(true));
		this.harness.frame(20);
		// Passing the last level hands the final score to Dispatcher.reportedScore one frame
		// later.
		assertEquals(EmuState.values[3], Dispatcher.reportedScore);
		assertEquals(6, this.harness.game.currentScreen);
	}

	@Test
	public void theBestScoreAndTheLevelToContinueFromAreReadBackAtTheNextStart() {
		round(16, 5);
		tapCover(position(true));
		this.harness.frame(20);
		this.harness.close();
		// A new process: the counters are only in the save file.
		EmuState.counters[0] = 0;
		EmuState.counters[1] = 0;
		this.harness = new Harness();
		assertEquals(80 * 2880, EmuState.counters[0]);
		assertEquals(17 * 2880, EmuState.counters[1]);
	}
}
