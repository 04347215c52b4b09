/*
 * Wraps one android.graphics.Canvas for a single draw. All drawing shares one anti-aliased Paint,
 * which every draw method sets up again before use, so calls do not depend on each other's
 * settings. Rectangles are given as x, y, width and height. Display creates one of these per
 * onDraw and stores it in current.
 */
package platforms.Android;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * J2ME-style drawing surface over an android.graphics.Canvas: colours are ARGB ints, text is
 * placed by its top, and setClip replaces the clip instead of narrowing it.
 */
public final class Canvas {

    /**
     * The canvas being painted this frame; set by the caller.
     */
    public static Canvas current;

    private final android.graphics.Canvas g;
    /**
     * Save count of the base state that setClip restores to.
     */
    private final int base;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Canvas(android.graphics.Canvas g) {
        this.g = g;
        // The value that save returns restores to the state before this save, so setClip can
        // discard every later save and clip.
        this.base = g.save();
        this.paint.setTypeface(Typeface.DEFAULT);
    }

    public int getClipX() {
        return this.g.getClipBounds().left;
    }

    public int getClipY() {
        return this.g.getClipBounds().top;
    }

    public int getClipWidth() {
        return this.g.getClipBounds().width();
    }

    public int getClipHeight() {
        return this.g.getClipBounds().height();
    }

    /**
     * Replaces the clip: back to the base state, then a fresh save clipped to the rectangle.
     */
    public void setClip(int x, int y, int w, int h) {
        this.g.restoreToCount(this.base);
        this.g.save();
        // Example: setClip(0, 0, 100, 50) followed by setClip(50, 0, 100, 50) leaves only the
        // second rectangle.
        this.g.clipRect(x, y, x + w, y + h);
    }

    public void fillRect(int x, int y, int w, int h, int argb) {
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(argb);
        this.g.drawRect(x, y, x + w, y + h, this.paint);
    }

    /**
     * Outline of the rectangle, stroke pixels wide, drawn inside its bounds.
     */
    public void drawRect(int x, int y, int w, int h, int argb, int stroke) {
        // Android centres a stroke on its path, so the path is inset by half the stroke. Example:
        // stroke 4 on (0, 0, 100, 50) gives a path from (2, 2) to (98, 48), and the stroke covers
        // exactly 0 to 100.
        float half = stroke / 2f;
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(stroke);
        this.paint.setColor(argb);
        this.g.drawRect(new RectF(x + half, y + half, x + w - half, y + h - half), this.paint);
    }

    /**
     * Draws s with its left edge at x and the top of the text at y.
     */
    public void drawText(String s, int x, int y, int size, int argb) {
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTextSize(size);
        this.paint.setColor(argb);
        // Android draws text at the baseline and ascent is negative, so subtracting it lowers the
        // baseline until the text's top is at y.
        this.g.drawText(s, x, y - this.paint.ascent(), this.paint);
    }

    /**
     * Width in pixels of s at the given text size, for centring text.
     */
    public int stringWidth(String s, int size) {
        // This changes the shared Paint's text size, but every draw sets its own size, so the
        // change does not carry into later text.
        this.paint.setTextSize(size);
        return (int) this.paint.measureText(s);
    }

    /**
     * Draws the whole image scaled into (x, y, w, h).
     */
    public void drawImage(Image img, int x, int y, int w, int h) {
        // A null source rectangle draws the whole bitmap.
        this.g.drawBitmap(img.getBitmap(), null, new Rect(x, y, x + w, y + h), null);
    }

    /**
     * Copies the source rectangle (sx, sy, sw, sh) of img unscaled to (dx, dy).
     */
    public void drawRegion(Image img, int sx, int sy, int sw, int sh, int dx, int dy) {
        // Source and destination rectangles are the same size, so nothing is scaled.
        this.g.drawBitmap(img.getBitmap(), new Rect(sx, sy, sx + sw, sy + sh),
                new Rect(dx, dy, dx + sw, dy + sh), null);
    }
}
