/*
 * Holds one instance: its types, slot and serial, its fixed-point corner and view-pixel size, a
 * touch Target that moveTo keeps on the same corner, and up to ten text places. The factories
 * differ only in image and size. create draws an image, createGroup fills with a palette colour,
 * and createSingle has neither and a zero size. draw converts both edges through Numbers every
 * frame, so the picture follows moves and screen-size changes. An instance that is not visible
 * draws nothing, its text included.
 */
package app.engine;

import app.game.GameWorld;
import platforms.Android.Canvas;
import platforms.Android.Image;
import platforms.common.ImageTable;

/**
 * An instance in the world. codes holds its type first, then its ancestors' types; slot is its
 * index in the world (reused after a removal) and id its serial, unique for the run. x and y are
 * its top-left corner in world fixed point; width and height are in view pixels.
 */
public final class SpriteDef {

	public final short[] codes;
	public int slot = -1;
	public int id;
	/** Set when the instance is destroyed; it leaves the world at the next flushRemovals. */
	public boolean done;
	public final Target target = new Target();
	public int image;
	public int x, y, width, height, depth;
	public boolean visible = true;
	/** The enabled flag the instance was created with. */
	public final boolean enabled;
	/** Text colour first, then fill colour (drawn when the instance has no image); null for none. */
	private int[] palette;
	/** Per text number: {number, x, y, size, label string or -1}, in view pixels from the corner. */
	private final int[][] places = new int[10][];
	private final String[] texts = new String[10];

	private SpriteDef(short[] codes, int image, int width, int height, int x, int y, int depth, int[] palette, boolean enabled) {
		this.codes = codes;
		this.image = image;
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.palette = palette;
		this.enabled = enabled;
		// The target is sized in fixed point before moveTo places it, so a 100 by 50 instance gets
		// 288000 by 144000.
		this.target.resize(width * Numbers.ONE, height * Numbers.ONE);
		moveTo(x, y);
	}

	/** An instance drawn with image number image; type repeats codes[0]. */
	public static SpriteDef create(short[] codes, int type, int image, int width, int height, int x, int y, int depth, int[] palette, boolean enabled) {
		return new SpriteDef(codes, image, width, height, x, y, depth, palette, enabled);
	}

	/** An instance with no image, drawn by its palette and texts. */
	public static SpriteDef createGroup(short[] codes, int width, int height, int x, int y, int depth, int[] palette, boolean enabled) {
		return new SpriteDef(codes, -1, width, height, x, y, depth, palette, enabled);
	}

	/** An instance with neither size nor place, such as a controller. */
	public static SpriteDef createSingle(short[] codes) {
		return new SpriteDef(codes, -1, 0, 0, 0, 0, 0, null, true);
	}

	/** Whether the instance's type has the key flag (bit 1) in GameWorld.flagTable. */
	public final boolean isFlagged() {
		// Tests the lowest bit of the type's entry; codes[0] must be below 51, the length of the
		// table.
		return (GameWorld.flagTable[this.codes[0]] & 1) != 0;
	}

	public final void moveTo(int x, int y) {
		this.x = x;
		this.y = y;
		this.target.moveTo(x, y);
	}

	/** Gives the instance the text places of an effect, with their labels. */
	public final void apply(int[][] effect) {
		for (int i = 0; i < effect.length; i++) {
			int[] place = effect[i];
			// Places are indexed by their own number, which must be 0 to 9; a later place with the
			// same number replaces the earlier one.
			this.places[place[0]] = place;
			// A place with label -1 keeps whatever text it had, which setText can fill in.
			if (place[4] >= 0)
				this.texts[place[0]] = ImageTable.strings[place[4]];
		}
	}

	/** The palette to draw with; the second is the one a pressed instance would show, and goes unused here. */
	public final void setPalettes(int[] palette, int[] pressed) {
		this.palette = palette;
	}

	public final void setText(int number, String text) {
		this.texts[number] = text;
	}

	public final String getText(int number) {
		return this.texts[number];
	}

	/** Image layer 0 is the instance's own image. */
	public final void setImage(int layer, int frame) {
		// The layer is not read; any layer sets the instance's own image.
		this.image = frame;
	}

	public final void draw(Canvas canvas) {
		if (!this.visible)
			return;
		int left = Numbers.screenX(this.x - GameWorld.viewX);
		int top = Numbers.screenY(this.y - GameWorld.viewY);
		// Width and height are taken from the screen positions of both edges, not from a scaled
		// length, so two instances that share an edge in the world share it on screen.
		int w = Numbers.screenX(this.x + this.width * Numbers.ONE - GameWorld.viewX) - left;
		int h = Numbers.screenY(this.y + this.height * Numbers.ONE - GameWorld.viewY) - top;
		// When getImage gives null, the palette fill is used instead.
		Image picture = this.image >= 0 ? ImageTable.getImage(this.image) : null;
		if (picture != null)
			canvas.drawImage(picture, left, top, w, h);
		else if (this.palette != null && this.palette.length > 1)
			canvas.fillRect(left, top, w, h, this.palette[1]);
		int colour = this.palette != null ? this.palette[0] : 0xFF000000;
		// Text offsets and sizes are in view pixels and are scaled by the width ratio alone.
		for (int i = 0; i < this.places.length; i++)
			if (this.places[i] != null && this.texts[i] != null)
				canvas.drawText(this.texts[i], left + Numbers.pixels(this.places[i][1]), top + Numbers.pixels(this.places[i][2]), Numbers.pixels(this.places[i][3]), colour);
	}
}
