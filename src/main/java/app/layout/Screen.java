/*
 * Derives the layout unit from the screen size kept in Numbers.
 */
package app.layout;

import app.engine.Numbers;

/**
 * Screen-size unit that the lists are laid out in.
 */
public final class Screen {

    /**
     * An eighth of the shorter screen side; lists take a third of it as their gap between items.
     * Chosen so that the six-item level menu and the three-item dialog fit a landscape screen and
     * each item's hit box is about a finger tall.
     */
    public static int getWidth() {
        // Example: a 1280 by 720 screen gives 720 / 8 = 90.
        return Math.min(Numbers.screenWidth, Numbers.screenHeight) / 8;
    }
}
