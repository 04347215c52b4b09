/*
 * Keeps one type's member slot ids in an array that grows by doubling; a removal leaves a -1 hole
 * that a later add refills, so the other members never change position while the set is walked.
 */
package app.engine;

/**
 * The instances of one type (and of the types below it). ids holds slot ids, -1 for a hole left
 * by a removal; size is the number of entries in use, holes included; state counts the live
 * members, those not marked removed.
 */
public final class ActiveSet {

	public int[] ids = new int[8];
	public int size;
	public int state;

	/** Fills the first hole, or appends. */
	public final void add(int id) {
		// Scans only up to size, so entries past it that clear left behind are ignored and then
		// overwritten.
		int i = 0;
		while (i < this.size && this.ids[i] != -1)
			i++;
		if (i == this.ids.length) {
			int[] grown = new int[this.ids.length * 2];
			System.arraycopy(this.ids, 0, grown, 0, this.ids.length);
			this.ids = grown;
		}
		this.ids[i] = id;
		// Only an append grows size; refilling a hole leaves it as it is.
		if (i == this.size)
			this.size++;
		this.state++;
	}

	/** Leaves a hole where the id was. */
	public final void remove(int id) {
		// Every matching entry becomes a hole, and each one lowers state by one.
		for (int i = 0; i < this.size; i++)
			if (this.ids[i] == id) {
				this.ids[i] = -1;
				this.state--;
			}
	}

	public final void clear() {
		this.size = 0;
		this.state = 0;
	}
}
