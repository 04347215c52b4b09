/*
 * One selectable line of a list. It draws its text, highlighted while selected, and reports
 * presses and FIRE to its ItemListener as event 256. onSelect sets the selection and reset clears
 * it; subclasses change the shown text through text() and can override the input handling.
 */
package app.layout;

import platforms.Android.Canvas;
import platforms.common.Style;

/**
 * One line of text in a SelectableList; fires 256 to its listener when pressed.
 */
public class ListItem {

    public String label;
    public Style style;
    /**
     * Style used while selected; null means style is used.
     */
    public Style focusStyle;
    public boolean focusable = true;
    public boolean selected;
    public ItemListener listener;

    public ListItem(String label, Style style, Style focusStyle) {
        this.label = label;
        this.style = style;
        this.focusStyle = focusStyle;
    }

    public ListItem(String label, Style style) {
        this(label, style, null);
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public boolean isFocusable() {
        return this.focusable;
    }

    /**
     * Passes the event to the listener when one is set.
     */
    public void fire(int event) {
        if (this.listener != null) {
            this.listener.onItemSelected(this, event);
        }
    }

    /**
     * Height of one text line with padding; the same for every width.
     */
    public int measure(int width) {
        // Example: size 24 gives 24 + 16 = 40 pixels.
        return this.style.size + this.style.size * 2 / 3;
    }

    public void reset() {
        this.selected = false;
    }

    public void onSelect() {
        this.selected = true;
    }

    /**
     * Fires 256 when bit 256 (FIRE) is set.
     */
    public void onStateChanged(int flags) {
        if ((flags & 256) != 0) {
            fire(256);
        }
    }

    public void press() {
        fire(256);
    }

    /**
     * Fills the item's row with the focus colour while selected, then draws the text.
     */
    public void paint(Canvas c, int x, int y, int width) {
        // focusStyle applies only while selected; otherwise, or when focusStyle is null, style is
        // used.
        Style current = this.selected && this.focusStyle != null ? this.focusStyle : this.style;
        if (this.selected) {
            c.fillRect(x, y, width, measure(width), current.focusColor);
        }
        // The offsets come from style even when focusStyle sets the text size and colour.
        // Canvas.drawText treats y as the top of the text.
        c.drawText(text(), x + this.style.size / 2, y + this.style.size / 3, current.size, current.color);
    }

    protected String text() {
        return this.label;
    }
}
