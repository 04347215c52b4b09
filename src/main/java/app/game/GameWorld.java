/*
 * Owns one world's instances: a slot list indexed by slot id and a drawing list sorted by depth.
 * The per-type sets, the walk counters and the removal map are static, so every GameWorld shares
 * them. Adding an instance seeds its variables and joins its sets at once, unless a set is being
 * walked; destroying one only marks it. Each frame, flushRemovals and flushAdditions apply what
 * was deferred, and step recounts each set's live members so that marked instances are left out.
 */
package app.game;

import app.engine.ActiveSet;
import app.engine.IntMap;
import app.engine.LevelData;
import app.engine.Numbers;
import app.engine.Schedulable;
import app.engine.SpriteDef;

import java.util.Vector;

import platforms.Android.Canvas;

/**
 * The world of instances. An instance's slot id is its index in slots; activeSets[t] holds the
 * instances whose codes contain type t. While a caller walks set t it raises activeCounts[t]; an
 * instance added meanwhile joins set t at flushAdditions. A destroyed instance is marked done and
 * listed in removed, and leaves its sets and the world at flushRemovals.
 */
public final class GameWorld implements Schedulable {

	/** Types run from 0 to 50. */
	public static final int TYPES = 51;
	public static final ActiveSet[] activeSets = new ActiveSet[TYPES];
	/**
	 * These are aliases of the same arrays, not copies.
	 */
	public static final ActiveSet[] sets = activeSets, groups = activeSets;
	public static final int[] activeCounts = new int[TYPES];
	public static final int[] busy = activeCounts, nesting = activeCounts, groupDepth = activeCounts;
	public static final IntMap removed = new IntMap();
	/** The view's top-left corner in the world, fixed point. */
	public static int viewX, viewY;
	/** Per type: bit 4 when the type has a create op that LevelBuilder.updateSprite runs. */
	public static final int[] flagTable = new int[TYPES];

	static {
		for (int t = 0; t < TYPES; t++)
			activeSets[t] = new ActiveSet();
		// Only bit 4 is set here; every other type's entry stays 0.
		int[] withCreateOps = {1, 4, 5, 6, 7, 8, 10, 12, 14, 15, 16, 17, 19, 25, 40};
		for (int i = 0; i < withCreateOps.length; i++)
			flagTable[withCreateOps[i]] |= 4;
	}

	/** Instances in drawing order: by depth, later ones on top among equals. */
	public final Vector sprites = new Vector();
	private final Vector slots = new Vector();
	/** {type, slot, serial} of instances waiting to join a set that was being walked. */
	private final Vector additions = new Vector();
	private final Vector removals = new Vector();
	private int serial;
	private LevelData room;
	private int roomWidth = Numbers.VIEW_WIDTH, roomHeight = Numbers.VIEW_HEIGHT;
	private int background = 0xFFFFFFFF;

	public static GameWorld create() {
		return new GameWorld();
	}

	/**
	 * Puts the instance in the first free slot, seeds its variables (its ancestors' types first, as
	 * updateSprite runs their ops) and returns its slot id.
	 */
	public final int addSprite(SpriteDef def) {
		// Reuses the lowest freed slot, so slot ids stay small but repeat over time; the serial id
		// stays unique.
		int slot = this.slots.indexOf(null);
		if (slot < 0) {
			slot = this.slots.size();
			this.slots.addElement(def);
		} else
			this.slots.setElementAt(def, slot);
		def.slot = slot;
		def.id = ++this.serial;
		int at = 0;
		// Inserts after every instance of equal or lower depth, so adding depths 1, 1 and 0 in
		// that order gives 0, then the first 1, then the second 1.
		while (at < this.sprites.size() && ((SpriteDef) this.sprites.elementAt(at)).depth <= def.depth)
			at++;
		this.sprites.insertElementAt(def, at);
		// Reverse order seeds the root ancestor first and the instance's own type last, so the
		// type's values win wherever they overlap.
		for (int k = def.codes.length - 1; k >= 0; k--)
			LevelBuilder.initSprite(def.codes[k], slot);
		for (int i = 0; i < def.codes.length; i++) {
			int type = def.codes[i];
			// A set being walked must not change under its walker, so the entry waits in
			// additions, tagged with the serial.
			if (activeCounts[type] > 0)
				this.additions.addElement(new int[]{type, slot, def.id});
			else
				activeSets[type].add(slot);
		}
		return slot;
	}

	/** The instance in a slot, or null when the slot is empty. */
	public final SpriteDef findDef(int slot) {
		return slot >= 0 && slot < this.slots.size() ? (SpriteDef) this.slots.elementAt(slot) : null;
	}

	public final SpriteDef findSprite(int slot) {
		return findDef(slot);
	}

	public final SpriteDef getSprite(int slot) {
		return findDef(slot);
	}

	public final SpriteDef getView(int slot) {
		return findDef(slot);
	}

	public final SpriteDef spriteAt(int slot) {
		return findDef(slot);
	}

	public final SpriteDef spriteDefAt(int slot) {
		return findDef(slot);
	}

	/** The slot id of an instance of this world, or -1. */
	public final int idOf(SpriteDef def) {
		// Compares identity, so a definition never added, or one whose slot now holds another
		// instance, gives -1.
		return findDef(def.slot) == def ? def.slot : -1;
	}

	public final int indexOf(SpriteDef def) {
		return idOf(def);
	}

	/** Marks the instance destroyed; it leaves at flushRemovals. */
	public final void destroy(int slot) {
		SpriteDef def = findDef(slot);
		// Destroying an instance twice, or an empty slot, does nothing.
		if (def != null && !def.done) {
			def.done = true;
			removed.put(slot, def);
			this.removals.addElement(def);
		}
	}

	public final void flushRemovals() {
		for (int i = 0; i < this.removals.size(); i++) {
			SpriteDef def = (SpriteDef) this.removals.elementAt(i);
			// Leaves a hole in each of the instance's sets.
			for (int k = 0; k < def.codes.length; k++)
				activeSets[def.codes[k]].remove(def.slot);
			this.sprites.removeElement(def);
			// The slot is freed only now, so addSprite cannot reuse it while the instance is still
			// marked.
			this.slots.setElementAt(null, def.slot);
			clearVariables(def);
		}
		// Empties both the removal list and the static removed map.
		clearAlarms();
	}

	public final void flushAdditions() {
		for (int i = 0; i < this.additions.size(); i++) {
			int[] entry = (int[]) this.additions.elementAt(i);
			SpriteDef def = findDef(entry[1]);
			// The serial check skips any entry whose slot was emptied, or given to a newer
			// instance, after it was queued.
			if (def != null && def.id == entry[2])
				activeSets[entry[0]].add(entry[1]);
		}
		// Every entry is dropped after one pass, whether it joined a set or not.
		clearPaths();
	}

	/** Removes the instance's variables, for its type and each ancestor, as initSprite seeded them. */
	private static void clearVariables(SpriteDef def) {
		for (int k = def.codes.length - 1; k >= 0; k--)
			LevelBuilder.clearSprite(def.codes[k], def.slot);
	}

	/** Every instance leaves at once, its variables with it. */
	public final void clearObjects() {
		for (int slot = 0; slot < this.slots.size(); slot++) {
			SpriteDef def = findDef(slot);
			if (def != null)
				clearVariables(def);
		}
		// Emptying the slot list restarts slot ids at 0, but serial keeps counting, so ids stay
		// unique.
		this.slots.removeAllElements();
		this.sprites.removeAllElements();
		// ActiveSet.clear keeps the arrays, so each set's capacity carries over.
		for (int t = 0; t < TYPES; t++)
			activeSets[t].clear();
	}

	/** Drops the room and its size and background. */
	public final void clearLayers() {
		this.room = null;
		setRoom(Numbers.VIEW_WIDTH, Numbers.VIEW_HEIGHT, 0xFFFFFFFF);
	}

	/** Drops the additions waiting for a set. */
	public final void clearPaths() {
		this.additions.removeAllElements();
	}

	/** Ends every set walk still counted. */
	public final void clearTimelines() {
		// With every count at 0, later addSprite calls join sets directly.
		for (int t = 0; t < TYPES; t++)
			activeCounts[t] = 0;
	}

	/** Drops the removal marks. */
	public final void clearAlarms() {
		this.removals.removeAllElements();
		removed.clear();
	}

	public final void load(LevelData room) {
		this.room = room;
	}

	public final void setRoom(int width, int height, int background) {
		this.roomWidth = width;
		this.roomHeight = height;
		this.background = background;
	}

	/** Brings each set's count of live members up to date. */
	public final void step() {
		for (int t = 0; t < TYPES; t++) {
			ActiveSet set = activeSets[t];
			// Recounted from scratch: a hole or an id in removed is not live, so a destroyed
			// instance stops counting before flushRemovals.
			set.state = 0;
			for (int i = 0; i < set.size; i++)
				if (set.ids[i] != -1 && !removed.contains(set.ids[i]))
					set.state++;
		}
	}

	@Override
	public final void update(long elapsed) {
		step();
	}

	/** Clears the screen, fills the room's part of the view with its background and draws the instances. */
	public final void draw(Canvas canvas, int clearColor) {
		canvas.fillRect(0, 0, Numbers.screenWidth, Numbers.screenHeight, clearColor);
		// The room is clipped to the view: a room 400 wide, on a 1600-pixel screen with offset 0,
		// ends at screenX(1152000), which is 800.
		int right = Numbers.screenX((Math.min(this.roomWidth, Numbers.VIEW_WIDTH)) * Numbers.ONE);
		int bottom = Numbers.screenY((Math.min(this.roomHeight, Numbers.VIEW_HEIGHT)) * Numbers.ONE);
		canvas.fillRect(Numbers.offsetX, Numbers.offsetY, right - Numbers.offsetX, bottom - Numbers.offsetY, this.background);
		// Drawn in list order, so later entries paint over earlier ones.
		for (int i = 0; i < this.sprites.size(); i++)
			((SpriteDef) this.sprites.elementAt(i)).draw(canvas);
	}
}
