/*
 * Holds slot ids in a growable array, in the order they were added. getAt and isActive take a
 * position in that array, not a slot. clear compacts the array and keeps the order.
 */
package app.engine;

import app.game.GameWorld;

/**
 * The slot ids of the instances a game-over text is shown on: setSpriteId binds one, and
 * isActive tells whether the instance in that slot is still in the world.
 */
public final class ObjectPool implements Cloneable {

	private final GameWorld world;
	private int[] ids = new int[4];
	public int count;

	public ObjectPool(GameWorld world) {
		this.world = world;
	}

	public final void setSpriteId(int slot) {
		if (this.count == this.ids.length) {
			int[] grown = new int[this.ids.length * 2];
			System.arraycopy(this.ids, 0, grown, 0, this.count);
			this.ids = grown;
		}
		// When the array is full it doubles, so the fifth id grows it from 4 to 8.
		this.ids[this.count++] = slot;
	}

	public final int size() {
		return this.count;
	}

	public final int getAt(int index) {
		return this.ids[index];
	}

	public final boolean isActive(int index) {
		SpriteDef def = this.world.findDef(this.ids[index]);
		// Returns false both for an empty slot and for an instance that is marked done but not yet
		// flushed.
		return def != null && !def.done;
	}

	/** Drops the ids whose instances have left the world. */
	public final void clear() {
		int kept = 0;
		// An id is kept while its slot holds any instance, including one that is marked done.
		for (int i = 0; i < this.count; i++)
			if (this.world.findDef(this.ids[i]) != null)
				this.ids[kept++] = this.ids[i];
		this.count = kept;
	}

	public final void release() {
		clear();
	}

	@Override
	public final ObjectPool clone() {
		// Builds a new pool on the same world with the same ids in the same order; super.clone is
		// never called.
		ObjectPool copy = new ObjectPool(this.world);
		for (int i = 0; i < this.count; i++)
			copy.setSpriteId(this.ids[i]);
		return copy;
	}
}
