package com.wm.lang.ns.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One place a search found: its location kind and its path inside the node, with the infos a
 * refactoring adds to it. Items are equal when location and path are.
 */
public class Item {

	private final LocationType location;
	private final String itemPath;
	private final List<Info> infos = new ArrayList<Info>();

	public Item(LocationType location, String itemPath) {
		this.location = location;
		this.itemPath = itemPath;
	}

	public LocationType getLocationType() {
		return location;
	}

	public String getItemPath() {
		return itemPath;
	}

	public void addItemInfo(Info info) {
		if (info != null) {
			infos.add(info);
		}
	}

	public List<Info> getItemInfo() {
		return infos;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Item && Objects.equals(((Item) o).location, location)
				&& Objects.equals(((Item) o).itemPath, itemPath);
	}

	@Override
	public int hashCode() {
		return Objects.hash(location, itemPath);
	}

	@Override
	public String toString() {
		return location + ":" + itemPath;
	}
}
