package com.wm.lang.flow;

import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;

/**
 * A parsed pipeline path of a map step, a switch key or a loop array.
 */
public class MapWmPathInfo extends WmPathInfo {

	private final WmPathItem[] items;

	MapWmPathInfo(WmPathItem[] items) {
		this.items = items;
	}

	/** The parsed path, or null for a null or empty one. */
	public static MapWmPathInfo create(String path) {
		WmPathItem[] items = parsePath(path);
		return items.length == 0 ? null : new MapWmPathInfo(items);
	}

	public WmPathItem[] getPathItems() {
		return items;
	}

	/** The path as text, with any index changed since it was parsed. */
	public String getPathString() {
		StringBuilder sb = new StringBuilder();
		for (WmPathItem item : items) {
			sb.append(item);
		}
		return sb.toString();
	}

	/** The last step: the data the path names. */
	public WmPathItem getDataPathItem() {
		return items[items.length - 1];
	}

	public String getDataName() {
		return getDataPathItem().getName();
	}
}
