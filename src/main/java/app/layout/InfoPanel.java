package app.layout;

import app.game.ViewContext;

import platforms.Android.Canvas;
import platforms.common.Style;

/**
 * Full-screen panel showing for how many whole seconds it has been shown; a release goes back.
 */
public class InfoPanel extends Container {

    /**
     * Shown time in ms.
     */
    private long shown;

    public InfoPanel(int w, int h, ViewContext ctx, Style style) {
        super(0, 0, w, h, 0, ctx, style);
    }

    public void update(int elapsed) {
        this.shown += elapsed;
    }

    @Override
    protected void onPointerEvent(int x, int y, boolean pressed) {
        if (!pressed) {
            this.context.back();
        }
    }

    @Override
    public void paint(Canvas c) {
        c.fillRect(this.x, this.y, this.width, this.height, this.style.background);
        String text = Long.toString(this.shown / 1000);
        c.drawText(text, this.x + (this.width - c.stringWidth(text, this.style.size)) / 2,
                this.y + (this.height - this.style.size) / 2, this.style.size, this.style.color);
    }
}
