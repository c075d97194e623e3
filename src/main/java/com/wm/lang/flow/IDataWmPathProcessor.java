/*
 * Walks a path of WmPathItem steps through nested IData documents and their arrays or lists,
 * matching each step by name and occurrence with a cursor. getNode only reads. put makes missing
 * documents and grows arrays on the way. delete removes a keyed entry or one element of an array
 * or list. Each step's index comes from index, which calls getNode on the top-level pipeline, so a
 * %variable% index is always read from there, not from the current sub-document.
 */
package com.wm.lang.flow;

import java.lang.reflect.Array;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.WmPathItem;

/**
 * Reads, writes and removes the data a path names in a pipeline. An index
 * written as a %variable% is read from the same pipeline.
 */
public class IDataWmPathProcessor {

	private IDataWmPathProcessor() {
	}

	/** The value at the path, or null where any step is missing. */
	public static Object getNode(IData pipeline, WmPathItem[] path) {
		Object cur = pipeline;
		for (WmPathItem item : path) {
			if (!(cur instanceof IData)) {
				return null;
			}
			// A non-document before a later step ends the walk with null.
			cur = at(get((IData) cur, item), index(pipeline, item));
		}
		return cur;
	}

	/** Sets the value at the path, making the documents and lists on the way. */
	public static void put(IData pipeline, WmPathItem[] path, Object value) {
		IData doc = pipeline;
		for (int i = 0; i < path.length; i++) {
			WmPathItem item = path[i];
			int idx = index(pipeline, item);
			boolean last = i == path.length - 1;
			Object cur = get(doc, item);
			// A step without an index (-1) names a plain entry: the last step is set directly, and
			// an earlier one is reused if it is a document or else replaced by a new empty one.
			if (idx < 0) {
				if (last) {
					set(doc, item, value);
					return;
				}
				if (!(cur instanceof IData)) {
					cur = IDataFactory.create();
					set(doc, item, cur);
				}
				doc = (IData) cur;
				continue;
			}
			Object arr = cur;
			// The array is replaced when it is missing, is not an array, or is too short. For
			// example, a 2-element String[] with index 4 becomes a 5-element String[] that keeps
			// both values, with nulls after them. A new array is String[] for a String at the last
			// step, Object[] for any other last value, and IData[] for inner steps.
			if (arr == null || !arr.getClass().isArray() || Array.getLength(arr) <= idx) {
				Class<?> type = arr != null && arr.getClass().isArray() ? arr.getClass().getComponentType()
						: last ? (value instanceof String ? String.class : Object.class) : IData.class;
				Object grown = Array.newInstance(type, idx + 1);
				if (arr != null && arr.getClass().isArray()) {
					System.arraycopy(arr, 0, grown, 0, Array.getLength(arr));
				}
				arr = grown;
				set(doc, item, arr);
			}
			if (last) {
				Array.set(arr, idx, value);
				return;
			}
			// An inner indexed step goes into that element, storing a new document there if the
			// element is not one.
			Object next = Array.get(arr, idx);
			if (!(next instanceof IData)) {
				next = IDataFactory.create();
				Array.set(arr, idx, next);
			}
			doc = (IData) next;
		}
	}

	/** Removes the entry the path names; true if there was one. */
	public static boolean delete(IData pipeline, WmPathItem[] path) {
		// The parent is found with every step but the last, so only the last step's entry is
		// removed.
		Object parent = path.length == 1 ? pipeline : getNode(pipeline, java.util.Arrays.copyOf(path, path.length - 1));
		if (!(parent instanceof IData)) {
			return false;
		}
		WmPathItem item = path[path.length - 1];
		int idx = index(pipeline, item);
		if (idx >= 0) {
			Object v = get((IData) parent, item);
			// A list is copied, shortened and stored back in place of the original list object.
			if (v instanceof java.util.List && idx < ((java.util.List<?>) v).size()) {
				java.util.List<Object> l = new java.util.ArrayList<Object>((java.util.List<?>) v);
				l.remove(idx);
				set((IData) parent, item, l);
				return true;
			}
			if (v == null || !v.getClass().isArray() || idx >= Array.getLength(v)) {
				return false;
			}
			int len = Array.getLength(v);
			// For example, removing index 1 from a 3-element array copies elements 0 and 2 into a
			// new 2-element array of the same component type.
			Object shrunk = Array.newInstance(v.getClass().getComponentType(), len - 1);
			System.arraycopy(v, 0, shrunk, 0, idx);
			System.arraycopy(v, idx + 1, shrunk, idx, len - idx - 1);
			set((IData) parent, item, shrunk);
			return true;
		}
		IDataCursor c = ((IData) parent).getCursor();
		boolean found = seek(c, item);
		if (found) {
			c.delete();
		}
		c.destroy();
		return found;
	}

	/**
	 * Occurrence 0 is the first entry with the name, and occurrence 2 is the third. Fewer matches
	 * than that give false.
	 */
	static boolean seek(IDataCursor c, WmPathItem item) {
		if (!c.first(item.getName())) {
			return false;
		}
		for (int n = item.getOccurrence(); n > 0; n--) {
			if (!c.next(item.getName())) {
				return false;
			}
		}
		return true;
	}

	static Object get(IData doc, WmPathItem item) {
		IDataCursor c = doc.getCursor();
		Object v = seek(c, item) ? c.getValue() : null;
		c.destroy();
		return v;
	}

	/**
	 * A missing entry is appended after the document's last entry.
	 */
	static void set(IData doc, WmPathItem item, Object value) {
		IDataCursor c = doc.getCursor();
		if (seek(c, item)) {
			c.setValue(value);
		} else {
			c.last();
			c.insertAfter(item.getName(), value);
		}
		c.destroy();
	}

	/**
	 * A negative index returns the value itself. An index past the end, or a value that is neither
	 * an array nor a list, gives null.
	 */
	static Object at(Object v, int idx) {
		if (idx < 0 || v == null) {
			return v;
		}
		if (v.getClass().isArray()) {
			return idx < Array.getLength(v) ? Array.get(v, idx) : null;
		}
		if (v instanceof java.util.List) {
			java.util.List<?> l = (java.util.List<?>) v;
			return idx < l.size() ? l.get(idx) : null;
		}
		return null;
	}

	/** The item's index, with a %variable% index read from the pipeline; -1 for none. */
	static int index(IData pipeline, WmPathItem item) {
		String var = item.getVarArrayIndex();
		if (var == null) {
			return item.getArrayIndex();
		}
		// Only a name wrapped in % with something between the signs is looked up in the pipeline.
		// The result, or a literal, is then read as a number, and -1 is the fallback, which means
		// no index.
		if (var.startsWith("%") && var.endsWith("%") && var.length() > 2) {
			Object v = getNode(pipeline, com.wm.lang.ns.WmPathInfo.parsePath(var.substring(1, var.length() - 1)));
			var = v == null ? null : v.toString();
		}
		return IDataUtil.toInt(var, -1);
	}
}
