/*
 * Hosts the game on a Display with a stack of containers drawn over the world, a background frame
 * loop and the routing of input. The frame thread runs frame() about every 33 ms. The UI thread
 * calls paint, onTouch and onKey through the Display, and all four synchronize on this object, so
 * a frame's updates never interleave with painting or input. The separate lock object only parks
 * the loop while suspended. Only the container on top of the stack gets ticks, paint, touches and
 * keys; the ones below it are kept but stay idle.
 */
package app.game;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import app.engine.Numbers;
import app.engine.Schedulable;
import app.layout.Container;

import java.util.Stack;
import java.util.Vector;

import platforms.Android.Canvas;
import platforms.Android.Display;

/**
 * The game's host in J2ME style: a stack of containers shown over the world, the frame loop (on
 * its own thread: updateScreen, then update of each element, then a repaint), pause and resume on
 * lock, and the routing of touches and keys from the Display.
 */
public abstract class ViewContext {

	/** Game-action key bits: up, left, right, down, fire. */
	static final int UP = 1 << 1, LEFT = 1 << 2, RIGHT = 1 << 5, DOWN = 1 << 6, FIRE = 1 << 8;
	/** Milliseconds a frame lasts at least, and the least pause after one. */
	private static final long FRAME = 33L, PAUSE = 5L;

	public static int level;
	public static int state;

	public int screenWidth;
	public int screenHeight;
	/** The Schedulable parts run each frame. */
	protected final Vector elements = new Vector();
	protected Container mainView;
	protected Display surface;
	protected final Object lock = new Object();
	protected boolean suspended;
	protected boolean started;
	protected long lastTime;
	protected int ticks;
	protected int frameIndex;
	private final Stack stack = new Stack();
	/** The container a press went to, until its release. */
	private Container pressed;
	/**
	 * Bitmask of the held game-action keys, set and cleared by onKey.
	 */
	private int keys;
	/**
	 * Last value measured by elapsed(); frame passes it to every element and to the top container.
	 */
	private long frameElapsed;
	/**
	 * Volatile because start, stop or exit write it while the frame thread reads it in loop.
	 */
	private volatile boolean running;
	private Thread thread;

	protected ViewContext(Display display) {
		// attach runs first, so surface and the screen size are already set when the subclass
		// builds its controls.
		attach(display);
		createControls();
	}

	public static void setState(int newState) {
		state = newState;
	}

	/** Takes the display to paint on and receive input from. */
	public void attach(Display display) {
		this.surface = display;
		// Registers this object with the Display, so the view's draws, size changes, touches and
		// keys reach this host.
		display.setHost(this);
		// The size may come from the display metrics if the view is not laid out yet; the view's
		// onSizeChanged corrects it later.
		resize(display.getWidth(), display.getHeight());
		// The mask is 2 | 4 | 32 | 64 | 256 = 358.
		Numbers.mask = UP | LEFT | RIGHT | DOWN | FIRE;
	}

	/** The screen's size in pixels, for the layouts and the world's units. */
	public void resize(int width, int height) {
		// The size is kept in Numbers too, where Screen.getWidth reads it.
		this.screenWidth = Numbers.screenWidth = width;
		this.screenHeight = Numbers.screenHeight = height;
	}

	public void show(Container container) {
		// Pushes only when the container is not already on top, so showing the same one twice in a
		// row adds one entry; it can still appear deeper in the stack.
		if (this.stack.isEmpty() || this.stack.peek() != container)
			this.stack.push(container);
		// Requests a repaint, so the new top shows without waiting for the next frame.
		invalidate();
	}

	public void back() {
		// On an empty stack, back only repaints.
		if (!this.stack.isEmpty())
			this.stack.pop();
		invalidate();
	}

	public Container getCurrent() {
		// Returns null when the stack is empty; frame, paint, onTouch and onKey then skip the
		// container.
		return this.stack.isEmpty() ? null : (Container) this.stack.peek();
	}

	public boolean isShown(Container container) {
		// Searches the whole stack, so a container covered by another one still counts as shown.
		return this.stack.contains(container);
	}

	public void resetStack() {
		// Unlike show and back, this requests no repaint.
		this.stack.removeAllElements();
	}

	/** The container over the game; its isOpen tells whether it is a menu or dialog. */
	public Container overlay() {
		return getCurrent();
	}

	/** The game-action bits of the keys held. */
	public int readButtons() {
		return this.keys;
	}

	/** Forgets the keys held. */
	public void clearAll() {
		this.keys = 0;
	}

	/** Restarts the frame clock, so time spent loading or paused is not counted. */
	public void resync() {
		this.lastTime = System.currentTimeMillis();
	}

	public void invalidate() {
		if (this.surface != null)
			this.surface.refresh();
	}

	public void refresh() {
		invalidate();
	}

	/** Milliseconds since the previous call (or resync), which this frame's elements advance by. */
	public int elapsed() {
		long now = System.currentTimeMillis();
		// Example: lastTime 1000 and now 1033 give 33, and the next call measures from 1033.
		this.frameElapsed = now - this.lastTime;
		this.lastTime = now;
		return (int) this.frameElapsed;
	}

	protected boolean isRunning() {
		return this.running;
	}

	/** Starts the frame loop on its own thread; it waits while the game is suspended. */
	public void start() {
		this.running = true;
		// Starts the clock now, so the first elapsed() does not count time spent before start.
		resync();
		this.thread = new Thread(this::loop, "frames");
		this.thread.start();
	}

	/** Ends the frame loop and waits for its thread. */
	public void stop() {
		this.running = false;
		// Wakes a loop parked in lock.wait, so it sees running as false and ends.
		synchronized (this.lock) {
			this.lock.notifyAll();
		}
		// A thread joining itself would only wait out the full timeout, so a stop called from
		// inside the frame thread skips the join.
		if (this.thread != null && this.thread != Thread.currentThread()) {
			try {
				// Waits at most 2000 ms for the loop to return.
				this.thread.join(2000L);
			} catch (InterruptedException e) {
				// Restores the interrupt flag, which catching the exception cleared.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Leaves the game: the loop ends and the Activity closes. */
	public void exit() {
		// The loop ends at its next check of running.
		this.running = false;
		Context context = this.surface.getView().getContext();
		// Only an Activity context is finished; with any other context, only the loop stops.
		if (context instanceof Activity)
			((Activity) context).finish();
	}

	private void loop() {
		while (isRunning()) {
			synchronized (this.lock) {
				// Parks under lock while suspended, until a notifyAll on lock. running is checked
				// again so that stop can end a parked loop, and an interrupt ends the loop.
				while (this.suspended && isRunning()) {
					try {
						this.lock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			long begin = System.currentTimeMillis();
			frame();
			// Every frame ends with a pause, at least a short one, so the UI thread can paint it.
			long rest = FRAME - (System.currentTimeMillis() - begin);
			try {
				// Example: a 10 ms frame sleeps 23 ms; a 40 ms frame gives rest -7 and sleeps
				// PAUSE, 5 ms.
				Thread.sleep(Math.max(rest, PAUSE));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** One frame: updateScreen, then each element, then the current container's tick and a repaint. */
	public synchronized void frame() {
		Numbers.ready = true;
		// frame never calls elapsed() itself. The elements and the top container receive
		// frameElapsed as last set by elapsed(), which is 0 before the first call.
		updateScreen();
		// The Vector is read by index while size is checked each pass, so an element added during
		// an update is also updated in this frame.
		for (int i = 0; i < this.elements.size(); i++)
			((Schedulable) this.elements.elementAt(i)).update(this.frameElapsed);
		Container current = getCurrent();
		if (current != null)
			current.onTick(this.frameElapsed);
		this.ticks++;
		this.frameIndex++;
		// Goes through the Display's postInvalidate; the UI thread then calls paint.
		invalidate();
	}

	/** Paints the world, then the container on top. */
	public synchronized void paint(Canvas canvas) {
		// The world is painted first so the top container draws over it; containers lower in the
		// stack are not painted.
		paintWorld(canvas);
		Container current = getCurrent();
		if (current != null)
			current.paint(canvas);
	}

	/**
	 * A touch (1 press, 2 move, 4 release) goes to the current container and to the game's input. A
	 * release goes to the container only if it also had the press: one that a press just opened
	 * does not take the release of that press.
	 */
	public synchronized void onTouch(int x, int y, int code, int pointer) {
		Container current = getCurrent();
		// Move events (2) never reach the container, and a release reaches it only if the same
		// container had the press, as pressed records.
		if (current != null && (code == 1 || code == 4 && current == this.pressed))
			current.pointer(x, y, code == 1);
		if (code != 2)
			this.pressed = code == 1 ? current : null;
		if (InputController.getInstance() != null)
			InputController.getInstance().onTouch(x, y, code, pointer);
	}

	/**
	 * The menu key and the left soft key fire the current container's left command, the back key and
	 * the right soft key its right command; the D-pad keys are game actions held in readButtons and
	 * passed to the container.
	 */
	public synchronized void onKey(int keyCode, boolean down) {
		Container current = getCurrent();
		// Example: KEYCODE_DPAD_LEFT gives LEFT (4). Keys with no game action give 0, which leaves
		// keys unchanged.
		int bit = keyCode == KeyEvent.KEYCODE_DPAD_UP ? UP : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? LEFT
				: keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? RIGHT : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? DOWN
				: keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER ? FIRE : 0;
		// The held bits are updated before the checks below, so a release always clears its bit,
		// even with no container shown.
		this.keys = down ? this.keys | bit : this.keys & ~bit;
		// Only presses reach the container; releases only change the held bits.
		if (!down || current == null)
			return;
		// A game-action key goes only to keys(). ENTER counts as FIRE, so it never fires a
		// command.
		if (bit != 0)
			current.keys(bit);
		else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SOFT_LEFT)
			current.fireCommand(true);
		else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SOFT_RIGHT)
			current.fireCommand(false);
	}

	public abstract void paintWorld(Canvas canvas);

	protected abstract void updateScreen();

	protected abstract void createControls();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void resetProgress();
}
