/*
 * A borderless container that paints centred lines over its background, scrolls them by elapsed
 * time in onTick, and pops itself off the stack on a release.
 */
package app.layout;

import app.game.ViewContext;

import platforms.Android.Canvas;
import platforms.common.Style;

/**
 * Full-screen page of centred lines that scrolls up slowly; a release goes back.
 */
public class TextPanel extends Container {

    protected final String[] lines;
    /**
     * Elapsed ms not yet turned into scrolled pixels.
     */
    private long pending;

    public TextPanel(int w, int h, String[] lines, ViewContext ctx, Style style) {
        super(0, 0, w, h, 0, ctx, style);
        this.lines = lines;
    }

    public void rewind() {
        this.scroll = 0;
        this.pending = 0;
    }

    /**
     * Scrolls up one pixel per 40 ms until the bottom of the last line is on screen.
     */
    @Override
    public void onTick(long elapsed) {
        this.pending += elapsed;
        int lineHeight = this.style.size * 3 / 2;
        // last is the scroll that brings the last line's bottom to the panel's bottom. Example:
        // size 20, 10 lines and height 300 give 40 + 270 - 300 = 10.
        int last = this.style.size * 2 + (this.lines.length - 1) * lineHeight - this.height;
        // Math.max keeps scroll from moving back when last is below it, as it is when last is
        // negative for short text. The remainder under 40 ms stays in pending.
        this.scroll = Math.max(this.scroll, Math.min(this.scroll + (int) (this.pending / 40), last));
        this.pending %= 40;
    }

    @Override
    protected void onPointerEvent(int x, int y, boolean pressed) {
        if (!pressed) {
            // Only the release ends the panel; the press is ignored.
            this.context.back();
        }
    }

    @Override
    public void paint(Canvas c) {
        c.fillRect(this.x, this.y, this.width, this.height, this.style.background);
        int lineHeight = this.style.size * 3 / 2;
        for (int i = 0; i < this.lines.length; i++) {
            int w = c.stringWidth(this.lines[i], this.style.size);
            c.drawText(this.lines[i], this.x + (this.width - w) / 2,
                    this.y - this.scroll + this.style.size + i * lineHeight, this.style.size, this.style.color);
        }
    }
}
