/*
 * Walks the screen flow by number (splash 1, title 2, instructions 3, level intro 4, play 5, game
 * over 6) and checks when and how each screen moves on. Title buttons are found by sprite type: 6
 * plays, 7 continues and appears only with a saved level, and 31 to 33 form the prompt shown when
 * Play would replace a saved level, with 32 confirming and 33 going back.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.engine.EmuState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ScreensTest {

	private final Harness harness = new Harness();

	@After
	public void close() {
		this.harness.close();
	}

	private int screen() {
		return this.harness.game.currentScreen;
	}

	@Test
	public void theSplashMovesOnAfter1660Milliseconds() {
		this.harness.screen(1);
		this.harness.frame(0);
		// After 1500 ms, short of 1660, the splash stays; the next 300 ms bring the total to 1800,
		// and the frame after that takes the request.
		this.harness.frame(1500);
		this.harness.frame(0);
		assertEquals(1, screen());
		this.harness.frame(300);
		this.harness.frame(0);
		assertEquals(2, screen());
	}

	@Test
	public void playWithNoSavedLevelGoesThroughInstructionsAndTheLevelIntro() {
		EmuState.counters[1] = 0;
		this.harness.screen(2);
		// With counters[1] at 0 there is no Continue sprite.
		assertNull(this.harness.first(7));
		this.harness.tapOn(6);
		assertEquals(3, screen());
		// A tap at the centre of the screen moves both the instructions and the level intro on.
		this.harness.tap(400, 240);
		assertEquals(4, screen());
		assertEquals("1", this.harness.first(12).getText(0));
		this.harness.tap(400, 240);
		assertEquals(5, screen());
	}

	@Test
	public void continueGoesToTheLevelIntroAtTheSavedLevel() {
		EmuState.counters[1] = 3 * 2880;
		this.harness.screen(2);
		this.harness.tapOn(7);
		assertEquals(4, screen());
		assertEquals("3", this.harness.first(12).getText(0));
	}

	@Test
	public void playWithASavedLevelAsksFirstAndBackRestoresTheTitle() {
		EmuState.counters[1] = 3 * 2880;
		this.harness.screen(2);
		this.harness.tapOn(6);
		assertEquals(2, screen());
		// Play with a saved level keeps the title, hides Play and shows the prompt (type 31).
		assertEquals(false, this.harness.first(6).visible);
		assertNotNull(this.harness.first(31));
		this.harness.tapOn(33);
		assertNull(this.harness.first(31));
		assertNull(this.harness.first(33));
		assertEquals(true, this.harness.first(6).visible);
		assertEquals(true, this.harness.first(7).visible);
		this.harness.tapOn(6);
		this.harness.tapOn(32);
		assertEquals(3, screen());
		// Confirming sets both the saved level and the current level to 1 before the instructions.
		assertEquals(2880, EmuState.counters[1]);
		assertEquals(2880, EmuState.values[0]);
	}

	@Test
	public void gameOverShowsScoreAndLevelAndTakesATapAfter300Milliseconds() {
		this.harness.screen(2);
		EmuState.values[0] = 4 * 2880;
		EmuState.values[3] = 35 * 2880;
		this.harness.screen(6);
		// Set 18's first two instances show the score and then the level as plain numbers.
		assertEquals("35", this.harness.game.world.findDef(GameWorld.activeSets[18].ids[0]).getText(0));
		assertEquals("4", this.harness.game.world.findDef(GameWorld.activeSets[18].ids[1]).getText(0));
		this.harness.tap(400, 240);
		assertEquals(6, screen());
		// The first tap came about 40 ms in and was ignored; after 400 ms more, a tap returns to
		// the title.
		this.harness.frame(400);
		this.harness.tap(400, 240);
		assertEquals(2, screen());
	}
}
