/*
 * Wraps an Android Bitmap for the game's drawing code, either given at construction or built by
 * load from ARGB pixels or as a blank white canvas; the size getters read the current bitmap.
 */
package platforms.Android;

import android.graphics.Bitmap;

/**
 * An image held as an android.graphics.Bitmap, which may be made from ARGB pixels.
 */
public final class Image {

    private Bitmap bitmap;

    /**
     * Leaves the bitmap null, so getWidth and getHeight throw until load runs.
     */
    public Image() {
        this(null);
    }

    public Image(Bitmap b) {
        this.bitmap = b;
    }

    /**
     * Makes a w x h ARGB_8888 bitmap from the pixels, or a fully opaque white one when argb is null.
     */
    public void load(int w, int h, int[] argb) {
        if (argb != null) {
            // argb must hold at least w*h entries, read row by row with a stride of w.
            this.bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        } else {
            this.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            this.bitmap.eraseColor(0xFFFFFFFF);
        }
    }

    public int getWidth() {
        return this.bitmap.getWidth();
    }

    public int getHeight() {
        return this.bitmap.getHeight();
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }
}
