/*
 * Sets up the window, the display and the saved data, then starts the services and the game, in
 * that order. Lifecycle calls are forwarded to CupidScreen.instance, which exists once onCreate
 * has run. The binding hands the service to ServiceManager whenever it arrives.
 */
package app.game;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;

import app.engine.SaveData;

import java.io.File;
import java.io.IOException;

import mominis.gameconsole.services.n;

import platforms.Android.Display;

/**
 * The start: the only class the host calls. It builds the Display over its content view, loads the
 * saved data, starts the services and the game, connects the game console's service, and passes
 * the lifecycle on.
 */
public final class GameActivity extends Activity {

	/** Hands the console's service, once bound, to ServiceManager with this Activity's intent. */
	private final ServiceConnection console = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A binder that is not an n is ignored.
			if (service instanceof n)
				ServiceManager.connectService((n) service, getIntent());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// ServiceManager keeps the service it was given; there is nothing to undo.
		}
	};

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Display display = new Display(this);
		setContentView(display.getView());
		display.getView().requestFocus();
		try {
			SaveData.load(new File(getFilesDir(), "save.properties"));
		} catch (IOException e) {
			// A failed read is only printed: the file is already remembered for save, and values
			// not yet read keep their defaults.
			e.printStackTrace();
		}
		ServiceManager.init();
		// The intent names n's class as its action and n's package as its target; BIND_AUTO_CREATE
		// starts the service if it is not already running.
		bindService(new Intent(n.class.getName()).setPackage(n.class.getPackage().getName()), this.console, BIND_AUTO_CREATE);
		// init must come before the calls below, all of which go through CupidScreen.instance.
		CupidScreen.init(display);
		CupidScreen.instance.resetProgress();
		CupidScreen.instance.requestScreen(CupidScreen.rootState, false);
		CupidScreen.instance.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CupidScreen.instance.onPause();
	}

	/** Only a game that was paused (by this Activity or an earlier one) is resumed; a first start needs none. */
	@Override
	protected void onResume() {
		super.onResume();
		if (CupidScreen.instance.suspended)
			CupidScreen.instance.onResume();
	}

	@Override
	protected void onDestroy() {
		CupidScreen.instance.stop();
		// Saved once the frame loop has stopped: the save's pop of a container waits for the next start.
		CupidScreen.instance.requestSave();
		unbindService(this.console);
		ServiceManager.shutdown();
		super.onDestroy();
	}
}
