/*
 * A screen rectangle shown through the ViewContext stack. It receives ticks, paint, touches and
 * key bits only while on top, and it turns the soft keys into Command objects for its
 * CommandListener. Subclasses override the protected hooks; the final pointer and keys methods are
 * how ViewContext, in another package, reaches them. The base class paints only its border.
 */
package app.layout;

import app.engine.Command;
import app.engine.CommandListener;
import app.game.ViewContext;

import platforms.Android.Canvas;
import platforms.common.Style;

/**
 * A rectangle on screen with an optional border, a scroll offset and two soft-key commands. A
 * plain container has no items; subclasses add content and input handling.
 */
public class Container {

    public int x;
    public int y;
    public int width;
    public int height;
    public int border;
    public ViewContext context;
    public Style style;
    /**
     * Vertical scroll offset in pixels; TextPanel subtracts it when painting.
     */
    public int scroll;
    /**
     * hideBorder sets this and no method here clears it; while it is set, the border is not
     * painted and isOpen is false.
     */
    public boolean borderHidden;
    public CommandListener listener;
    public Command left;
    public Command right;

    public Container(int x, int y, int w, int h, int border, ViewContext ctx, Style style) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
        this.border = border;
        this.context = ctx;
        this.style = style;
    }

    /**
     * True when (px, py) lies in the rectangle: x <= px < x + w and y <= py < y + h.
     */
    public static boolean contains(int px, int py, int x, int y, int w, int h) {
        // The test is half-open on the right and bottom: with x 10 and w 20, px 29 is inside and
        // px 30 is not.
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getScroll() {
        return this.scroll;
    }

    public void setScroll(int scroll) {
        this.scroll = scroll;
    }

    public void setListener(CommandListener l) {
        this.listener = l;
    }

    public void setLeftCommand(Command command) {
        this.left = command;
    }

    public void setRightCommand(Command command) {
        this.right = command;
    }

    public Command getLeftCommand() {
        return this.left;
    }

    public Command getRightCommand() {
        return this.right;
    }

    /**
     * Sends the left or right command to the listener when both are set.
     */
    public void fireCommand(boolean left) {
        Command command = left ? this.left : this.right;
        // If either the listener or the command is missing, the key does nothing.
        if (this.listener != null && command != null) {
            this.listener.onCommand(command);
        }
    }

    public void fillScreen() {
        this.x = 0;
        this.y = 0;
        // Needs context to be set; uses the size from the host's last resize.
        this.width = this.context.screenWidth;
        this.height = this.context.screenHeight;
    }

    public void hideBorder() {
        this.borderHidden = true;
    }

    /**
     * True for a framed menu or dialog shown over the game: on the container stack with a border
     * that is shown and wider than 0. The main view and the invisible loading list are not open.
     */
    public boolean isOpen() {
        // The stack check means a popped container is not open even if it is framed; a container
        // with border 0, as made by createView or TextPanel, is never open.
        return this.context != null && this.context.isShown(this) && !this.borderHidden && this.border > 0;
    }

    /**
     * Passes a touch from the ViewContext (in another package) to onPointerEvent.
     */
    public final void pointer(int x, int y, boolean pressed) {
        onPointerEvent(x, y, pressed);
    }

    /**
     * Passes a key's game-action bits from the ViewContext to onStateChanged.
     */
    public final void keys(int flags) {
        onStateChanged(flags);
    }

    /**
     * Default: ignores (a plain container has no items).
     */
    protected void onStateChanged(int flags) {
    }

    /**
     * Default: ignores (a plain container has no items).
     */
    protected void onPointerEvent(int x, int y, boolean pressed) {
    }

    /**
     * Default: ignores (a plain container has no items).
     */
    public void onTick(long elapsed) {
    }

    /**
     * Draws the border, border pixels wide in style.focusColor, around the bounds when it is shown.
     */
    public void paint(Canvas c) {
        if (!this.borderHidden && this.border > 0) {
            // The rectangle grows by border on every side, and Canvas.drawRect strokes inside its
            // bounds, so the border falls just outside the container. Example: x 10 and border 2
            // put the stroke over x 8 to 10.
            c.drawRect(this.x - this.border, this.y - this.border, this.width + this.border * 2,
                    this.height + this.border * 2, this.style.focusColor, this.border);
        }
    }
}
