package app.game;

import app.engine.EmuState;
import app.engine.Numbers;
import app.engine.Schedulable;
import app.engine.ScreenMetrics;
import app.engine.SpriteDef;
import app.engine.Target;
import platforms.common.ImageTable;

/**
 * Turns raw touch events into game input, using one tracker per pointer.
 */
public final class InputController implements Schedulable {

	GameWorld controller;
	CupidScreen gameHost;

	PointerTracker[] slots;

	/** Shape used for the precise hit test. */
	Target view;

	/** Half width and height of the touch area. */
	int offsetX, offsetY;

	private static InputController instance;

	private final int primaryCount = 2;
	private final int secondaryCount = 4;
	private static final int[][] layouts = EmuState.layoutTables[18];

	public static InputController getInstance() {
		return instance;
	}

	public InputController(CupidScreen host, GameWorld controller) {
		// Eight trackers. onTouch drops pointer indices 8 and above.
		slots = new PointerTracker[8];
		this.controller = controller;
		gameHost = host;
		instance = this;
		for (int i = 0; i < slots.length; i++)
			slots[i] = new PointerTracker(this, i);
	}

	static int[] priorities = EmuState.priorityTables[12];

	/**
	 * Also true when the matching tracker is the caller itself.
	 */
	boolean isTracked(SpriteDef s) {
		boolean result = false;
		for (int i = 0; i < slots.length; i++)
			if (slots[i].trackId == s.id) {
				result = true;
				break;
			}
		return result;
	}

	/** Picks the layout whose scaled size comes closest to 690 and builds the touch area from it. */
	private void chooseLayout() {
		int bestIdx = 0;
		int bestErr = Integer.MAX_VALUE;
		for (int i = 0; i < layouts.length; i++) {
			int w = Numbers.toX((long)layouts[i][3]) * (int)Numbers.screenWidth / ScreenMetrics.scale;
			int h = Numbers.toX((long)layouts[i][4]) * (int)Numbers.screenHeight / ScreenMetrics.scale;
			// The nearer side decides, so a layout wins if either its width or its height is close
			// to 690.
			int err = Math.min(Math.abs(690 - w), Math.abs(690 - h));
			if (err < bestErr) {
				bestErr = err;
				bestIdx = i;
			}
		}
		int[] best = layouts[bestIdx];
		platforms.Android.Image img = (platforms.Android.Image)ImageTable.get(1);
		img.load(best[1], best[2], null);
		view = (Target)ImageTable.get(0);
		view.setup(img, best[3], best[4], null, false);
		// Half the chosen layout size. checkBounds uses it to centre the touch area.
		offsetX = best[3] / 2;
		offsetY = best[4] / 2;
	}

	/**
	 * Synchronized with update, so touch events never interleave with a frame's tracker updates.
	 */
	public final synchronized void onTouch(int x, int y, int pressState, int pointerIndex) {
		if (pointerIndex < slots.length)
			slots[pointerIndex].onInput(x, y, pressState);
	}

	@Override
	public final synchronized void update(long elapsedMillis) {
		for (int i = 0; i < slots.length; i++)
			slots[i].update(elapsedMillis);
	}

	/** Picks the touch layout and clears every tracker. */
	public final synchronized void resetAll() {
		chooseLayout();
		for (int i = 0; i < slots.length; i++)
			slots[i].reset();
	}
}
