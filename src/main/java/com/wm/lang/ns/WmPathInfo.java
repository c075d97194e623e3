package com.wm.lang.ns;

import java.util.ArrayList;

/**
 * Reads paths of the form <code>/a;2;0/b(1)[3];1;1</code>, one {@link WmPathItem} per segment.
 */
public class WmPathInfo {

	/** The items of the path; an empty or null path gives none. */
	public static WmPathItem[] parsePath(String path) {
		ArrayList<WmPathItem> items = new ArrayList<>();
		if (path != null) {
			for (String seg : path.split("/")) {
				if (!seg.isEmpty()) {
					items.add(parseItem(seg));
				}
			}
		}
		return items.toArray(new WmPathItem[0]);
	}

	/** Reads one segment as {@link WmPathItem#toString()} writes it, without its slash. */
	public static WmPathItem parseItem(String seg) {
		String[] parts = seg.split(";", 4);
		String name = parts[0];
		int type = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : -1;
		int dims = parts.length > 2 ? Integer.parseInt(parts[2].trim()) : -1;
		String nsName = parts.length > 3 ? parts[3] : null;
		String index = null;
		int occurrence = -1;
		int b = name.indexOf('[');
		if (b > 0 && name.endsWith("]")) {
			index = name.substring(b + 1, name.length() - 1);
			name = name.substring(0, b);
		}
		int p = name.indexOf('(');
		if (p > 0 && name.endsWith(")")) {
			occurrence = Integer.parseInt(name.substring(p + 1, name.length() - 1));
			name = name.substring(0, p);
		}
		int arrayIndex = -1;
		String var = null;
		if (index != null) {
			try {
				arrayIndex = Integer.parseInt(index);
			} catch (NumberFormatException e) {
				var = index;
			}
		}
		WmPathItem item = new WmPathItem(name, nsName, arrayIndex, occurrence, -1, type, dims);
		item.setVarArrayIndex(var);
		return item;
	}
}
