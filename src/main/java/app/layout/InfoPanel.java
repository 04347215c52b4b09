/*
 * A full-screen text panel whose only line shows the whole seconds counted by update.
 */
package app.layout;

import app.game.ViewContext;

import platforms.common.Style;

/**
 * Full-screen panel showing for how many whole seconds it has been shown; a release goes back.
 */
public class InfoPanel extends TextPanel {

    /**
     * Shown time in ms.
     */
    private long shown;

    public InfoPanel(int w, int h, ViewContext ctx, Style style) {
        super(w, h, new String[] {"0"}, ctx, style);
    }

    public void update(int elapsed) {
        // Integer division floors the value: after 1999 ms the line reads 1.
        this.shown += elapsed;
        this.lines[0] = Long.toString(this.shown / 1000);
    }
}
