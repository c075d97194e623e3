package com.wm.lang.ns.search;

/**
 * Where in a node a search item was found. The kinds are the subclasses; their simple class
 * names are what a result writes as <code>itemLocation</code>, and two locations are equal when
 * they are of the same kind.
 */
public abstract class LocationType {

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getClass().getName().hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
