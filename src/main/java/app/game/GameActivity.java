package app.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import app.engine.SaveData;

import java.io.File;
import java.io.IOException;

import platforms.Android.Display;

/**
 * The start: the only class the host calls. It builds the Display over its content view, loads the
 * saved data, starts the services and the game, and passes the lifecycle on.
 */
public final class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Display display = new Display(this);
		setContentView(display.getView());
		display.getView().requestFocus();
		try {
			SaveData.load(new File(getFilesDir(), "save.properties"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		ServiceManager.init();
		CupidScreen.init(display);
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
		ServiceManager.shutdown();
		super.onDestroy();
	}
}
