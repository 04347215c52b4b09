/*
 * Starts one shared WorkerThread in init and stops it in shutdown; the initialized flag makes
 * these calls alternate, so a second init or shutdown in a row throws instead of starting or
 * stopping another worker.
 */
package app.game;

import android.content.Intent;

import mominis.gameconsole.services.n;
import mominis.gameconsole.services.o;

public final class ServiceManager {

	private static WorkerThread worker;
	private static n boundService = null;
	private static boolean initialized = false;

	public static final void init() {
		if (initialized) {
			throw new RuntimeException("Cannot reinitialize services! Call destroyServices() first!");
		}
		worker = new WorkerThread();
		worker.start();
		initialized = true;
	}

	/**
	 * The given service is kept only if both chained calls on it finish without throwing o.
	 */
	public static void connectService(n service, Intent intent) {
		boundService = service;
		try {
			// Exceptions of type o are swallowed; boundService is cleared when the call fails.
			boundService.a(boundService.a(intent));
		} catch (o e) { boundService = null; }
	}

	public static final void shutdown() {
		if (!initialized) {
			throw new IllegalStateException("Services were already destroyed!");
		}
		worker.stop();
		initialized = false;
	}

	public static final boolean isInitialized() {
		return initialized;
	}
}
