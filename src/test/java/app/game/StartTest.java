/*
 * Starts GameActivity under Robolectric and polls the static CupidScreen instance every 50 ms, for
 * up to five seconds, until it reaches screen 2. Teardown runs before the assertion, so the
 * activity is destroyed even when the test fails.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartTest {

	@Test
	public void theActivityShowsTheTitleByItselfAfterTheLoader() throws InterruptedException {
		// A screen 2 left over from an earlier test would end the wait at once.
		if (CupidScreen.instance != null)
			CupidScreen.instance.currentScreen = -1;
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		long end = System.currentTimeMillis() + 5000;
		while (CupidScreen.instance.currentScreen != 2 && System.currentTimeMillis() < end)
			Thread.sleep(50);
		controller.pause().stop().destroy();
		assertEquals(2, CupidScreen.instance.currentScreen);
	}
}
