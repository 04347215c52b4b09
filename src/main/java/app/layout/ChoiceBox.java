/*
 * Cycles a list item through string options and shows the label together with the chosen option;
 * every change is reported to the listener as event 256.
 */
package app.layout;

import java.util.Vector;

import platforms.common.Style;

/**
 * A ListItem that cycles through options and shows "label: option".
 */
public class ChoiceBox extends ListItem {

    private final Vector options = new Vector();
    private int selectedIndex;

    public ChoiceBox(String label, Style style) {
        super(label, style);
    }

    public void addOption(String option) {
        this.options.addElement(option);
    }

    /**
     * Selects index, clamped into the range of options.
     */
    public void select(int index) {
        // Example with 3 options: select(3) gives 2 and select(-1) gives 0. With no options, min
        // gives -1 and max then gives 0.
        this.selectedIndex = Math.max(0, Math.min(index, this.options.size() - 1));
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Bit 4 (LEFT) selects the previous option and bit 32 (RIGHT) the next; any of 4, 32 or 256
     * then fires 256.
     */
    @Override
    public void onStateChanged(int flags) {
        // LEFT at 0 and RIGHT at the last option do not wrap, but 256 still fires.
        if ((flags & 4) != 0) {
            select(this.selectedIndex - 1);
        }
        if ((flags & 32) != 0) {
            select(this.selectedIndex + 1);
        }
        if ((flags & (4 | 32 | 256)) != 0) {
            fire(256);
        }
    }

    /**
     * Selects the next option, wrapping to 0 past the last, and fires 256.
     */
    @Override
    public void press() {
        // Example with 3 options: from index 2 the selection wraps to 0.
        select(this.selectedIndex + 1 < this.options.size() ? this.selectedIndex + 1 : 0);
        fire(256);
    }

    @Override
    protected String text() {
        // The empty check keeps elementAt from being called while selectedIndex is 0 and there are
        // no options.
        return this.options.isEmpty() ? this.label : this.label + ": " + this.options.elementAt(this.selectedIndex);
    }
}
