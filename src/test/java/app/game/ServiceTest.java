/*
 * Tests how GameActivity starts and stops ServiceManager, with a local ConsoleService answering
 * binds to the console component. Launching initialises the services and opens one connection, and
 * destroying shuts them down. A second init throws, and connectService ignores a service that
 * refuses. ConsoleService's toString reports the open count that the asserts read.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import mominis.gameconsole.services.ConsoleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ServiceTest {

	private final ConsoleService console = new ConsoleService();

	private ActivityController<GameActivity> launch() {
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("mominis.gameconsole", "console"), this.console);
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		// Idles the main looper so the posted bind completes before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void theActivityStartsConnectsAndShutsDownTheServices() {
		ActivityController<GameActivity> controller = launch();
		assertTrue(ServiceManager.isInitialized());
		assertTrue(this.console.toString().startsWith("console: 1 open"));
		controller.pause().stop().destroy();
		assertFalse(ServiceManager.isInitialized());
	}

	@Test
	public void aSecondInitWithoutShutdownThrows() {
		ActivityController<GameActivity> controller = launch();
		try {
			ServiceManager.init();
			throw new AssertionError("init ran twice");
		} catch (RuntimeException e) {
			assertEquals("Cannot reinitialize services! Call destroyServices() first!", e.getMessage());
		} finally {
			// Destroys in finally so the initialised services do not carry over into the next
			// test.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aRefusalByTheServiceIsSwallowed() {
		// The service refuses this empty Intent; connectService swallows the refusal and opens
		// nothing.
		ServiceManager.connectService(this.console, new Intent());
		assertTrue(this.console.toString().startsWith("console: 0 open"));
	}
}
