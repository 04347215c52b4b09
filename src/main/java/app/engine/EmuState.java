/*
 * Holds the game's variables and constant tables as statics, so every class works on one shared
 * copy. Several names point to one object, for example values, params, stats, levelValues and
 * timers, so a write or clear through any name shows under all of them. The per-instance maps are
 * keyed by slot id, so a leaving instance's entries must be removed or the slot's next occupant
 * inherits them. A collections row reads left to right: {2, 0, 1, 0, 2, 3, 284, 300, 0, 1, 0} is
 * two records, a single of type 1, then an enabled group of type 3 at 284, 300, depth 0, with no
 * effect.
 */
package app.engine;

import java.util.Arrays;

/**
 * The game's shared state and data tables. The files name the same array or map in several ways;
 * each is declared once here and its other names are references to that same object.
 */
public final class EmuState {

	/**
	 * The 28 game variables, fixed point: [0] level, [1] draw range, [2] preview time, [3] score,
	 * [4] target pair, [5] misses, [7..18] drawn pairs, [19] repeat flag, [20] packed draw, [21]
	 * streak, [22] countdown, [23] cards to deal, [24] input lock, [26] continue offered, [27] lives.
	 */
	public static final int[] values = new int[28];
	/**
	 * These are aliases, not copies, so clearValues zeroes them as well.
	 */
	public static final int[] params = values, stats = values, levelValues = values, timers = values;
	/** The kept variables: [0] best score, [1] level to continue from. */
	public static final int[] counters = new int[2];

	/** Per instance, keyed by slot id: a slot's position, a card's limit, a cover's value, a ready flag. */
	public static final IntMap slotValues = new IntMap();
	public static final IntMap slotLimits = slotValues;
	/** Per instance: a slot's drawn pair, the deal counter, a banner's kind, type 17's first pool. */
	public static final IntMap pools = new IntMap();
	/** Per instance: a slot's "already hit" flag, the controller's last seen level. */
	public static final IntMap baseValues = new IntMap();
	public static final IntMap slotFlags = baseValues, stages = baseValues;
	/** Per instance: type 17's second pool. */
	public static final IntMap altPools = new IntMap();
	/** Per instance: type 17's "tap enabled" flag. */
	public static final IntMap tapEnabled = new IntMap();

	/** Each file's cursors, saved and restored around its calls. */
	public static int currentId, lastId, activeId, pendingSlot, currentTarget, currentSprite, previousTarget;
	public static int currentSlot, currentItem, parentSlot, slot, target;
	public static SpriteDef currentDef, sprite;
	public static ActiveSet activeSet;
	public static Object pendingEvent;
	/**
	 * Leaving the loader snapshots the game state (the restart item restores it) instead of
	 * resetting it.
	 */
	public static boolean keepState = true;

	/** Per index, a type and its ancestors' types: the codes an instance built from it has. */
	public static final short[][] spriteDefs = {
			{37, 34}, {38, 34}, {39}, {31}, {32}, {33}, {25}, {23}, {29}, {28}, {1}, {3}, {4}, {5},
			{6}, {7}, {8}, {9}, {10}, {11}, {12}, {13}, {14}, {15}, {16}, null, {17}, {18},
			{19}, {20}, {42}, {43}, {44}, {45}, {46}, {47}, {48}, {49}, {50}, {40}, {30}, {27}};
	/** Text colour, then fill colour for instances without an image. */
	public static final int[][] palettes = {
			{0xFF202020, 0xFFFFC0CB}, {0xFF202020, 0xFFFFE4E1}, {0xFF202020}, {0xFFFFFFFF}, {0xFFFFFFFF},
			null, null, {0xFF202020, 0xFFFFE4E1}, {0xFFB03060}};
	/** The text places of a sprite: {text number, x, y, size, label string or -1}, in view pixels. */
	public static final int[][][] effects = {
			{{0, 20, 10, 28, 134}}, {{0, 20, 8, 26, 99}}, {{0, 25, 8, 26, 100}}, {}, {}, {},
			{{0, 40, 4, 24, 140}}, {{0, -200, -20, 40, 141}}, {{0, 40, 14, 30, 142}, {1, 260, 14, 30, -1}},
			{{0, 120, 20, 34, 143}}, {{0, 80, 20, 34, 144}}, {{0, 50, 15, 44, -1}}, {{0, 80, 10, 34, 145}},
			{{4, 10, 10, 22, 145}, {0, 80, 10, 22, -1}, {5, 130, 10, 22, 146}, {1, 220, 10, 22, -1},
					{6, 270, 10, 22, 147}, {2, 350, 10, 22, -1}, {7, 450, 10, 22, 148}, {3, 520, 10, 22, -1},
					{8, 610, 10, 22, 149}, {9, 690, 10, 22, -1}},
			{{0, 20, 12, 30, -1}},
			{{0, 150, 20, 40, 150}, {1, 40, 110, 28, 147}, {2, 40, 180, 28, 145}, {3, 40, 250, 28, 142},
					{8, 295, 250, 28, -1}},
			{{0, 20, 10, 30, 151}},
			{{0, 40, 60, 26, 152}, {1, 40, 110, 26, 153}, {2, 40, 160, 26, 154}, {3, 40, 210, 26, 155},
					{4, 40, 300, 22, 156}}};
	/**
	 * Each screen's records, in the order its builder indexes them: the count, then tag 0 single
	 * {0, type, 0}, tag 2 group {2, type, x, y, z, enabled, withEffect} or tag 3 sprite {3, type,
	 * x, y, z, enabled, image, withEffect}; coordinates in view pixels.
	 */
	public static final short[][] collections = {
			{2, 0, 1, 0, 2, 3, 284, 300, 0, 1, 0},
			{1, 2, 4, 395, 235, 0, 1, 0},
			{4, 2, 5, 211, 60, 0, 1, 0, 2, 6, 0, 0, 0, 1, 0, 2, 7, 80, 395, 0, 1, 0, 3, 9, 150, 150, 0, 1, 33, 0},
			{2, 0, 8, 0, 2, 30, 62, 40, 0, 1, 1},
			{4, 0, 10, 0, 3, 9, 150, 90, 0, 1, 34, 0, 2, 12, 337, 290, 0, 1, 0, 2, 13, 273, 230, 0, 1, 0},
			{15, 0, 14, 0, 3, 15, 350, 340, 1, 1, 3, 0,
					3, 15, 70, 56, 1, 1, 3, 0, 3, 15, 182, 56, 1, 1, 3, 0, 3, 15, 294, 56, 1, 1, 3, 0,
					3, 15, 406, 56, 1, 1, 3, 0, 3, 15, 518, 56, 1, 1, 3, 0, 3, 15, 630, 56, 1, 1, 3, 0,
					3, 15, 70, 196, 1, 1, 3, 0, 3, 15, 182, 196, 1, 1, 3, 0, 3, 15, 294, 196, 1, 1, 3, 0,
					3, 15, 406, 196, 1, 1, 3, 0, 3, 15, 518, 196, 1, 1, 3, 0, 3, 15, 630, 196, 1, 1, 3, 0,
					3, 16, 0, 0, 2, 1, 35, 0},
			{5, 0, 17, 0, 2, 18, 450, 180, 1, 1, 0, 2, 18, 450, 250, 1, 1, 0, 2, 19, 175, 80, 0, 1, 0,
					3, 20, 680, 300, 1, 1, 36, 0}};
	/** [5], [6]: the play screen's sounds (kind in the high 16 bits, 5 for music); [11]: the screens with no pause menu. */
	public static final int[][] tables = {null, null, null, null, null, {0x20000, 0x20001, 0x20002}, {0x50005},
			null, null, null, null, {0, 1, 2, 6}};
	/** [25]: the play screen's match and miss sounds. */
	public static final int[][] extraTables = new int[26][];
	/** [18]: the touch areas {number, mask width, mask height, width, height}, sizes in fixed point for the last two. */
	public static final int[][][] layoutTables = new int[19][][];
	/** [12]: per type minus 6, the touch bits the type reacts to (1 press, 4 release). */
	public static final int[][] priorityTables = new int[13][];

	static {
		// Only rows 25, 18 and 12 of these tables get content; every other row stays null.
		extraTables[25] = new int[]{0x20003, 0x20004};
		// The last two columns are the first two in fixed point: 8 view pixels times 2880 is
		// 23040, 16 gives 46080 and 24 gives 69120.
		layoutTables[18] = new int[][]{{0, 8, 8, 23040, 23040}, {1, 16, 16, 46080, 46080}, {2, 24, 24, 69120, 69120}};
		// The array is indexed by type minus 6, so its 28 entries cover types 6 to 33; a type
		// outside that range would index past the array and throw.
		int[] touches = new int[28];
		// Types 6 and 7 react to release (4).
		touches[6 - 6] = 4;
		touches[7 - 6] = 4;
		// Type 28 reacts only to press (1), and types 32 and 33 react only to release.
		touches[28 - 6] = 1;
		touches[32 - 6] = 4;
		touches[33 - 6] = 4;
		priorityTables[12] = touches;
	}

	public static void clearValues() {
		// Zeroes all 28 variables under every alias; counters, which holds the best score and the
		// level to continue from, is not touched.
		Arrays.fill(values, 0);
	}

	public static void reset() {
		clearValues();
	}

	/** Forgets the level to continue from. */
	public static void newGame() {
		// The best score in counters[0] is kept.
		counters[1] = 0;
	}
}
