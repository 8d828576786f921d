package com.jalvedex.potp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A list that holds its elements weakly: an element that is no longer referenced elsewhere drops
 * out.
 */
public class WeakArrayList<E> {
	private final ArrayList<WeakReference<E>> items;

	public WeakArrayList(int capacity) {
		items = new ArrayList<WeakReference<E>>(capacity);
	}

	public synchronized boolean add(E e) {
		return items.add(new WeakReference<E>(e));
	}

	/**
	 * Removes the first live element equal to o and drops cleared references found before it.
	 * Returns true only when a live element was removed.
	 */
	public synchronized boolean remove(Object o) {
		for (int i = 0; i < items.size(); i++) {
			E e = items.get(i).get();
			if (e == null || e.equals(o)) {
				items.remove(i);
				if (e != null)
					return true;
				// The next entry has shifted into slot i, so check slot i again.
				i--;
			}
		}
		return false;
	}

	public synchronized void clear() {
		items.clear();
	}
}
