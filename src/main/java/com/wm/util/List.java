package com.wm.util;

import java.util.Vector;

/**
 * A simple vector of objects.
 */
public class List extends Vector<Object> {

	private static final long serialVersionUID = 1L;

	public List() {
		super();
	}

	/**
	 * Removes and returns the last element, or null when the list is empty.
	 */
	public synchronized Object removeLastElement() {
		int n = size();
		return n == 0 ? null : remove(n - 1);
	}
}
