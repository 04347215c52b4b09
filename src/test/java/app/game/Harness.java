/*
 * Builds a fully set-up GameActivity through Robolectric and then drives CupidScreen by hand. The
 * constructor stops the game and runs one frame. Each later helper sets lastTime back by the
 * wanted milliseconds before calling frame, so the game sees exactly that much time pass. The
 * touch helpers send MotionEvents to the activity's content view, and first and tapOn find live
 * sprites through GameWorld's active sets.
 */
package app.game;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.engine.ActiveSet;
import app.engine.Numbers;
import app.engine.SpriteDef;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game through GameActivity, then stops its frame thread and runs frames by hand, each
 * with a chosen number of elapsed milliseconds, so tests see every step.
 */
final class Harness {

	final ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
	/**
	 * Fields initialise in order, so this reads the instance only after setup has run the
	 * activity.
	 */
	final CupidScreen game = CupidScreen.instance;
	/**
	 * The first child of the content frame is the view the activity set, and it receives the
	 * touches.
	 */
	final View view = ((android.view.ViewGroup) this.controller.get().findViewById(android.R.id.content)).getChildAt(0);

	/** Sound is on, as at a first start (an earlier test's resume may have left it paused). */
	Harness() {
		this.game.stop();
		platforms.common.ImageTable.resumeSound();
		frame(0);
	}

	/** One frame in which ms milliseconds pass. */
	void frame(long ms) {
		// Backdating lastTime by ms makes the frame see ms pass.
		this.game.lastTime = System.currentTimeMillis() - ms;
		this.game.frame();
	}

	/** Requests a screen and runs the frame that loads it. */
	void screen(int screen) {
		this.game.requestScreen(screen, false);
		frame(0);
	}

	/** Presses and releases at a view point, a frame after each and one to take a screen request. */
	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The 20 ms frames let the press and the release each be handled before the next event;
		// the closing 0 ms frame acts on any screen request the release made.
		frame(20);
		touch(MotionEvent.ACTION_UP, x, y);
		frame(20);
		frame(0);
	}

	/** The first instance of a type that is not destroyed. */
	SpriteDef first(int type) {
		ActiveSet set = GameWorld.activeSets[type];
		for (int i = 0; i < set.size; i++)
			if (set.ids[i] != -1 && !this.game.world.findDef(set.ids[i]).done)
				return this.game.world.findDef(set.ids[i]);
		return null;
	}

	/** Taps the centre of the first instance of a type. */
	void tapOn(int type) {
		SpriteDef def = first(type);
		// def.x and def.y are fixed-point, so half the size is scaled by Numbers.ONE before
		// screenX and screenY turn the centre into view pixels.
		tap(Numbers.screenX(def.x + def.width * Numbers.ONE / 2), Numbers.screenY(def.y + def.height * Numbers.ONE / 2));
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		this.view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void close() {
		// Runs the rest of the lifecycle so the activity's shutdown code finishes before the next
		// test builds another.
		this.controller.pause().stop().destroy();
	}
}
