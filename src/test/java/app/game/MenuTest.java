/*
 * Tests the in-game level menu and its confirmation dialogs through real key events and taps on an
 * 800x480 landscape screen. Each test reaches play screen 5 by way of title screen 2, opens the
 * menu with the menu key, and picks items by position with choose. The asserts then read game
 * state, ImageTable's sound flags, SaveData and EmuState. GameWorld, ImageTable and EmuState are
 * static, so their state carries over between tests unless a test resets it.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.engine.EmuState;
import app.engine.SaveData;
import app.layout.Container;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import platforms.common.ImageTable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class MenuTest {

	/**
	 * A new Harness for each test instance; tests that need a fresh start close it and assign
	 * another.
	 */
	private Harness harness = new Harness();

	@After
	public void close() {
		this.harness.close();
	}

	private void key(int code) {
		// Down and up go to the activity, not the view, and the frame after them lets the game act
		// on the key.
		this.harness.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		this.harness.controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		this.harness.frame(0);
	}

	/**
	 * Taps item index of the list on top (of count items, 40 pixels each with 20 between) twice: the
	 * first release selects it, the second press fires it. (A press fires whatever item is
	 * selected, so each test chooses with no earlier selection under a later tap.)
	 */
	private void choose(int index, int count) {
		Container list = this.harness.game.getCurrent();
		// The items are centred in the container: count*60-20 is the stack's height, and +20 aims
		// at the middle of a 40-pixel item. Example: 7 items in a 480-high container at y 0 stack
		// 400 pixels starting at 40, so item 2 is tapped at 40 + 120 + 20 = 180.
		int y = list.getY() + (list.getHeight() - (count * 60 - 20)) / 2 + index * 60 + 20;
		this.harness.tap(300, y);
		this.harness.tap(300, y);
	}

	private void openMenu() {
		this.harness.screen(2);
		this.harness.screen(5);
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(this.harness.game.isLevelMenuShown());
	}

	@Test
	public void theMenuKeyOpensTheLevelMenuAndResumeClosesIt() {
		openMenu();
		// Opening the menu pauses sound, and item 0 both unpauses it and starts the music.
		assertTrue(ImageTable.paused);
		choose(0, 7);
		assertFalse(this.harness.game.isLevelMenuShown());
		assertFalse(ImageTable.paused);
		assertTrue(ImageTable.musicPlaying);
	}

	@Test
	public void theVolumesApplyAndAreReadBackAtTheNextStart() {
		SaveData.setMusic(100);
		SaveData.setSfx(100);
		openMenu();
		choose(2, 7);
		// Item 2 sets the music volume to 0 both in SaveData and on ImageTable channel 0.
		assertEquals(0, SaveData.music());
		assertEquals(0, ImageTable.volumes[0]);
		this.harness.close();
		// Raised again in memory only; reading back 0 after the new start shows the start reloads
		// the value the menu saved.
		SaveData.setMusic(100);
		this.harness = new Harness();
		assertEquals(0, SaveData.music());
	}

	@Test
	public void mainMenuGoesToTheTitle() {
		openMenu();
		choose(3, 7);
		assertEquals(2, this.harness.game.currentScreen);
	}

	@Test
	public void restartDealsANewRoundAtLevelOneWithTwoLives() {
		// A new process: no earlier game's values are left over.
		this.harness.close();
		// Clearing EmuState's values starts the round from its defaults, as in a new process.
		EmuState.clearValues();
		this.harness = new Harness();
		openMenu();
		choose(5, 7);
		// Twelve seconds of 500 ms frames let the new round's opening finish before the checks.
		for (int i = 0; i < 24; i++)
			this.harness.frame(500);
		assertEquals(5, this.harness.game.currentScreen);
		// On the first type-16 sprite, text 0 shows the level and text 9 the lives.
		assertEquals("1", this.harness.first(16).getText(0));
		assertEquals("2", this.harness.first(16).getText(9));
		assertEquals(1 + 4, GameWorld.activeSets[28].state);
	}

	@Test
	public void quitAsksAndNoGoesBack() {
		openMenu();
		choose(6, 7);
		assertFalse(this.harness.game.isLevelMenuShown());
		// The quit dialog has three items: item 2 declines and returns to the level menu, item 1
		// accepts.
		choose(2, 3);
		assertTrue(this.harness.game.isLevelMenuShown());
	}

	@Test
	public void quitAsksAndYesLeaves() {
		openMenu();
		choose(6, 7);
		choose(1, 3);
		assertTrue(this.harness.controller.get().isFinishing());
	}

	@Test
	public void newGameAsksAndNoGoesBack() {
		openMenu();
		choose(4, 7);
		assertFalse(this.harness.game.isLevelMenuShown());
		choose(2, 3);
		assertTrue(this.harness.game.isLevelMenuShown());
	}

	@Test
	public void newGameAsksAndYesStartsOverAtTheTitle() {
		// Saved level 3, stored as 3 * 2880 like every counter here, shows that accepting New game
		// resets it to 0.
		EmuState.counters[1] = 3 * 2880;
		openMenu();
		choose(4, 7);
		choose(1, 3);
		assertEquals(0, EmuState.counters[1]);
		assertEquals(2, this.harness.game.currentScreen);
	}

	@Test
	public void theBackKeyOpensTheQuitDialogAndATapOutsideTheItemsClearsTheSelection() {
		this.harness.screen(2);
		this.harness.screen(5);
		Container loading = this.harness.game.getCurrent();
		key(KeyEvent.KEYCODE_BACK);
		Container dialog = this.harness.game.getCurrent();
		assertTrue(dialog.isOpen());
		// Taps 2 pixels under the dialog's top fall outside its items, so the dialog stays and the
		// later choose starts with nothing selected.
		this.harness.tap(300, dialog.getY() + 2);
		this.harness.tap(300, dialog.getY() + 2);
		assertEquals(dialog, this.harness.game.getCurrent());
		choose(2, 3);
		assertEquals(loading, this.harness.game.getCurrent());
	}

	@Test
	public void pauseStopsTheGameAndResumeOnAPlayScreenOpensTheMenu() {
		this.harness.screen(2);
		this.harness.screen(5);
		// Pausing the activity suspends the game, pauses sound and stops the effects; resuming on
		// a play screen opens the level menu instead of going straight back into play.
		this.harness.controller.pause();
		assertTrue(this.harness.game.suspended);
		assertTrue(ImageTable.paused);
		assertTrue(ImageTable.playing.isEmpty());
		this.harness.controller.resume();
		assertFalse(this.harness.game.suspended);
		assertTrue(this.harness.game.isLevelMenuShown());
	}
}
