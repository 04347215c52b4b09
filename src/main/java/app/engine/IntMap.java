/*
 * Wraps a Hashtable and boxes each int key as an Integer; contains tells a stored key apart from
 * the null that get returns for a missing one, and Hashtable rejects null values.
 */
package app.engine;

import java.util.Hashtable;

/**
 * A map keyed by int, used for the per-instance variables (keyed by slot id).
 */
public final class IntMap {

	private final Hashtable table = new Hashtable();

	public final Object get(int key) {
		return this.table.get(Integer.valueOf(key));
	}

	public final void put(int key, Object value) {
		this.table.put(Integer.valueOf(key), value);
	}

	public final void remove(int key) {
		this.table.remove(Integer.valueOf(key));
	}

	public final boolean contains(int key) {
		return this.table.containsKey(Integer.valueOf(key));
	}

	public final void clear() {
		this.table.clear();
	}
}
