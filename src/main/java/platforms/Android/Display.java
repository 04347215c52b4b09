/*
 * Bridges an Android View to a ViewContext host. The inner Surface view forwards size changes,
 * draws, touches and keys to the host given by setHost; before a host is set, it draws nothing and
 * swallows touches. The frame thread asks for repaints through refresh. Each onDraw wraps the
 * Android canvas and calls host.paint, which waits for any frame in progress because both
 * synchronize on the host.
 */
package platforms.Android;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.game.ViewContext;
import app.layout.Container;

import platforms.common.Style;

/**
 * Owns the Android view: paints the host each frame and passes touches and keys to it.
 */
public final class Display {

    private final View view;
    private ViewContext host;

    public Display(Context ctx) {
        this.view = new Surface(ctx);
    }

    /**
     * The view that paints and receives input; focusable so keys reach it.
     */
    private final class Surface extends View {

        Surface(Context ctx) {
            super(ctx);
            // Focus in touch mode lets key events reach this view after the screen has been
            // touched.
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            if (host != null) {
                // Keeps the host's and Numbers' screen size in step with the view.
                host.resize(w, h);
            }
        }

        @Override
        protected void onDraw(android.graphics.Canvas g) {
            if (host != null) {
                Canvas c = new Canvas(g);
                // Set before painting, so code that draws without a Canvas argument, such as
                // GridPainter, uses this frame's canvas.
                Canvas.current = c;
                host.paint(c);
            }
        }

        /**
         * Codes: 1 press and 4 release for the action's pointer, 2 move for every pointer.
         */
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            int action = e.getActionMasked();
            if (host == null) {
                // Touches are consumed even with no host, so nothing else handles them.
                return true;
            }
            if (action == MotionEvent.ACTION_MOVE) {
                // A move event carries every pointer, so each one is reported with its own id.
                for (int i = 0; i < e.getPointerCount(); i++) {
                    host.onTouch((int) e.getX(i), (int) e.getY(i), 2, e.getPointerId(i));
                }
            } else {
                // Example: a second finger landing is ACTION_POINTER_DOWN, giving code 1 for the
                // pointer at getActionIndex. A cancel counts as a release, and other actions give
                // 0 and are dropped.
                int code = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN ? 1
                        : action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
                                || action == MotionEvent.ACTION_CANCEL ? 4 : 0;
                int i = e.getActionIndex();
                if (code != 0) {
                    host.onTouch((int) e.getX(i), (int) e.getY(i), code, e.getPointerId(i));
                }
            }
            return true;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent e) {
            // Keys the game does not claim go on to View's default handling.
            return key(keyCode, true) || super.onKeyDown(keyCode, e);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent e) {
            return key(keyCode, false) || super.onKeyUp(keyCode, e);
        }

        /**
         * Passes the key to the host; true for the keys the game consumes.
         */
        private boolean key(int keyCode, boolean down) {
            if (host != null) {
                // The host sees every key, including ENTER, which it treats as FIRE but which
                // still falls through to the default handling.
                host.onKey(keyCode, down);
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_SOFT_LEFT:
                case KeyEvent.KEYCODE_SOFT_RIGHT:
                    // Claiming BACK and MENU keeps them from the default handling, so the
                    // container's commands handle them.
                    return true;
                default:
                    return false;
            }
        }
    }

    public View getView() {
        return this.view;
    }

    public void setHost(ViewContext host) {
        this.host = host;
    }

    /**
     * The view's width, or the display's while the view is not laid out yet.
     */
    public int getWidth() {
        // isLaidOut is false before the first layout, while the view's size is still 0.
        return this.view.isLaidOut() ? this.view.getWidth()
                : this.view.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The view's height, or the display's while the view is not laid out yet.
     */
    public int getHeight() {
        return this.view.isLaidOut() ? this.view.getHeight()
                : this.view.getResources().getDisplayMetrics().heightPixels;
    }

    public void refresh() {
        // postInvalidate is used because the frame thread, not the UI thread, calls this.
        this.view.postInvalidate();
    }

    /**
     * The plain full-screen main view.
     */
    public Container createView() {
        // With border 0, this view draws nothing and isOpen is false for it.
        return new Container(0, 0, getWidth(), getHeight(), 0, this.host, Style.presets[0]);
    }
}
