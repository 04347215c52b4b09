/*
 * Holds an immutable text style, a size plus three ARGB colours for text, background and focus,
 * and the two shared presets that UI code picks by index.
 */
package platforms.common;

/**
 * Text size and colours of a UI element; presets holds the styles the game uses.
 */
public final class Style {

    /**
     * [0] normal: dark text on light; [1] highlighted buttons: white text on crimson.
     */
    public static final Style[] presets = {
        new Style(24, 0xFF202020, 0xFFF4F0E8, 0xFFFFC0CB),
        new Style(24, 0xFFFFFFFF, 0xFFB03060, 0xFFE05080)
    };

    /**
     * Colours are packed 0xAARRGGBB; both presets use alpha FF, fully opaque.
     */
    public final int size;
    public final int color;
    public final int background;
    public final int focusColor;

    public Style(int size, int color, int background, int focusColor) {
        this.size = size;
        this.color = color;
        this.background = background;
        this.focusColor = focusColor;
    }
}
