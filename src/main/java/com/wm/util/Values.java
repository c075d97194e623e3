/*
 * Keeps the entries in two parallel lists, keys and values, where index i of one belongs with
 * index i of the other. put, remove and renameKey work on the lists directly, while the readers
 * walk a Cursor, an inner class whose methods lock this same object while they touch the lists.
 * Private data lives in a separate table that no cursor, size or toString sees. Sorting compares
 * the text of the value under sortKey.
 */
package com.wm.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.wm.data.DataException;
import com.wm.data.DataSharedCursorEmulator;
import com.wm.data.HashCursor;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.data.IDataUtil;
import com.wm.data.IndexCursor;
import com.wm.data.TreeCursor;
import com.wm.util.sort.Sortable;

/**
 * An ordered record of key/value entries; the server's IData. A key may occur
 * more than once: the keyed methods act on its first entry. Methods that a
 * subclass does not override read through {@link #getCursor()}, so a view that
 * keeps its data elsewhere still answers them.
 */
public class Values implements IData, Sortable {

	/** sortType of {@link #compare}: compare the sort key's values as numbers. */
	public static final int SORT_NUMBER = 1;

	/**
	 * The two lists always have the same length, so every insert or removal must change both at
	 * the same index; renaming touches only keyList.
	 */
	private final ArrayList<String> keyList = new ArrayList<String>();
	private final ArrayList<Object> valueList = new ArrayList<Object>();
	/**
	 * Created on the first setPrivate call and null until then, so every reader checks for null.
	 */
	private Hashtable<String, Object> privateData;
	/**
	 * The key whose value text compare orders by; while it is null, getSortKeyValue gives null.
	 */
	private String sortKey;

	public Values() {
	}

	/** Builds a record from {key, value} pairs. */
	public Values(Object[][] pairs) {
		// A null array gives an empty record, and pairs with fewer than two items are skipped, so
		// {{"a",1},{"b"}} yields just a=1; String.valueOf turns a null key into the text "null".
		if (pairs != null) {
			for (Object[] pair : pairs) {
				if (pair != null && pair.length > 1) {
					append(String.valueOf(pair[0]), pair[1]);
				}
			}
		}
	}

	public static IData create() {
		return new Values();
	}

	/** A Values face of any IData: the same object, or a copy of its entries. */
	public static Values use(IData data) {
		// Casting null is legal, so a null input simply comes back as null.
		if (data == null || data instanceof Values) {
			return (Values) data;
		}
		// The copy is shallow: it holds the same value objects, but adding or removing entries in
		// it does not change data.
		Values v = new Values();
		IDataCursor c = data.getCursor();
		while (c.next()) {
			v.append(c.getKey(), c.getValue());
		}
		c.destroy();
		return v;
	}

	/** Gives IData as Values and IData[] as Values[]; other objects stay. */
	public static Object wrapIData(Object data) {
		if (data instanceof Values || data instanceof Values[]) {
			return data;
		}
		if (data instanceof IData) {
			return use((IData) data);
		}
		if (data instanceof IData[]) {
			// Each element goes through use, so null elements stay null and non-Values elements
			// become copies.
			IData[] in = (IData[]) data;
			Values[] out = new Values[in.length];
			for (int i = 0; i < in.length; i++) {
				out[i] = use(in[i]);
			}
			return out;
		}
		return data;
	}

	// ---- entries ------------------------------------------------------------

	synchronized void append(String key, Object value) {
		keyList.add(key);
		valueList.add(value);
	}

	/** Sets the first entry of key, or appends one; returns the old value. */
	public synchronized Object put(String key, Object value) {
		// Only the first entry with an equal key is replaced; later duplicates keep their values.
		int i = keyList.indexOf(key);
		if (i < 0) {
			append(key, value);
			return null;
		}
		return valueList.set(i, value);
	}

	public void setValue(String key, Object value) {
		put(key, value);
	}

	public Object get(String key) {
		IDataCursor c = getCursor();
		// A missing key and a stored null both give null; containsKey tells them apart.
		Object value = c.first(key) ? c.getValue() : null;
		c.destroy();
		return value;
	}

	public Object get(int index) {
		IDataCursor c = getCursor();
		// Walks index steps from the first entry, so get(2) on {a,b,c} stops on c; a negative
		// index or one past the end gives null.
		boolean found = index >= 0 && c.first();
		for (int i = 0; found && i < index; i++) {
			found = c.next();
		}
		Object value = found ? c.getValue() : null;
		c.destroy();
		return value;
	}

	/** The value at a slash path of keys, such as "a/b"; null where a step is missing. */
	public Object getNode(String path) {
		Object cur = this;
		// Empty segments are skipped, so "/a//b/" reads like "a/b" and an empty path gives this
		// record; a step that lands on a non-IData value ends the walk with null.
		for (String key : path.split("/")) {
			if (key.length() > 0) {
				if (!(cur instanceof IData)) {
					return null;
				}
				cur = use((IData) cur).get(key);
			}
		}
		return cur;
	}

	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	/** The text of key, or null where it is missing or empty. */
	public String getNonEmptyString(String key) {
		String s = getString(key);
		return s == null || s.length() == 0 ? null : s;
	}

	public boolean getBoolean(String key) {
		Object value = get(key);
		// A Boolean gives its own value; anything else counts as true only when its text is "true"
		// in any case, so a missing key gives false.
		return value instanceof Boolean ? ((Boolean) value).booleanValue() : "true".equalsIgnoreCase(getString(key));
	}

	public int getInt(String key, int defaultValue) {
		return IDataUtil.toInt(get(key), defaultValue);
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public long getLong(String key) {
		Object value = get(key);
		// Numbers are truncated by longValue, so 2.9 gives 2; text is trimmed before parsing, and
		// missing or unparsable text gives 0.
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return value == null ? 0 : Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public Values getValues(String key) {
		Object value = get(key);
		// A nested IData that is not a Values comes back as a copy, so writes to the result do not
		// reach the stored object.
		return value instanceof IData ? use((IData) value) : null;
	}

	public Values[] getValuesArray(String key) {
		// A single IData becomes a Values rather than an array here, so it falls through and
		// yields null.
		Object value = wrapIData(get(key));
		if (value instanceof Table) {
			return ((Table) value).getValues();
		}
		return value instanceof Values[] ? (Values[]) value : null;
	}

	public IData getIData() {
		return this;
	}

	public boolean contains(Object value) {
		Enumeration e = elements();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			// A null argument matches a stored null value.
			if (o == null ? value == null : o.equals(value)) {
				return true;
			}
		}
		return false;
	}

	public boolean containsKey(String key) {
		IDataCursor c = getCursor();
		boolean found = c.first(key);
		c.destroy();
		return found;
	}

	public int size() {
		// Counts by walking a cursor, so the cost grows with the number of entries.
		int n = 0;
		IDataCursor c = getCursor();
		while (c.next()) {
			n++;
		}
		c.destroy();
		return n;
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public Enumeration<String> keys() {
		Vector<String> v = new Vector<String>();
		IDataCursor c = getCursor();
		while (c.next()) {
			v.add(c.getKey());
		}
		c.destroy();
		return v.elements();
	}

	public Enumeration elements() {
		Vector<Object> v = new Vector<Object>();
		IDataCursor c = getCursor();
		while (c.next()) {
			v.add(c.getValue());
		}
		c.destroy();
		return v.elements();
	}

	public synchronized Enumeration<String> sortedKeys() {
		// Duplicate keys appear once for each entry that has them.
		ArrayList<String> list = Collections.list(keys());
		Collections.sort(list);
		return Collections.enumeration(list);
	}

	public String[] getValueKeys() {
		return Collections.list(keys()).toArray(new String[0]);
	}

	public synchronized Object remove(String key) {
		// Only the first entry of the key is removed.
		int i = keyList.indexOf(key);
		if (i < 0) {
			return null;
		}
		keyList.remove(i);
		return valueList.remove(i);
	}

	public synchronized void renameKey(String oldKey, String newKey) {
		// If newKey already exists, the record now holds it twice, and the keyed methods find
		// whichever entry comes first.
		int i = keyList.indexOf(oldKey);
		if (i >= 0) {
			keyList.set(i, newKey);
		}
	}

	/** Copies every entry of that into this one (set or appended by key); returns this. */
	public Values copyFrom(Values that) {
		if (that != null) {
			Enumeration<String> e = that.keys();
			while (e.hasMoreElements()) {
				String key = e.nextElement();
				// that.get returns the first entry's value for each key, so a key that occurs
				// twice in that is put twice with that first value.
				put(key, that.get(key));
			}
		}
		return this;
	}

	// ---- private data and sorting --------------------------------------------

	public synchronized Object getPrivate(String key) {
		return privateData == null ? null : privateData.get(key);
	}

	public synchronized void setPrivate(String key, Object value) {
		if (privateData == null) {
			privateData = new Hashtable<String, Object>();
		}
		// A null value removes the key, so the table never holds null.
		if (value == null) {
			privateData.remove(key);
		} else {
			privateData.put(key, value);
		}
	}

	public synchronized void removePrivate(String key) {
		if (privateData != null) {
			privateData.remove(key);
		}
	}

	public synchronized void copyPrivateDataFrom(Values that) {
		if (that != null && that.privateData != null) {
			// Replaces the whole table with a copy; if that has no private data, this keeps its
			// own.
			privateData = new Hashtable<String, Object>(that.privateData);
		}
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String key) {
		sortKey = key;
	}

	public String getSortKeyValue() {
		return sortKey == null ? null : getString(sortKey);
	}

	public int compare(Sortable other, boolean sortReverse, int sortType) {
		String a = getSortKeyValue();
		String b = other instanceof Values ? ((Values) other).getSortKeyValue() : null;
		int r;
		// A null sort value orders before any text, and a non-Values other counts as null.
		if (a == null || b == null) {
			r = a == null ? (b == null ? 0 : -1) : 1;
		} else if (sortType == SORT_NUMBER) {
			try {
				// As numbers, "10" comes after "9"; as text it would come first. If either side
				// does not parse, text order is used.
				r = Double.compare(Double.parseDouble(a), Double.parseDouble(b));
			} catch (NumberFormatException e) {
				r = a.compareTo(b);
			}
		} else {
			r = a.compareTo(b);
		}
		// The sign is flipped after the null rule, so in reverse order nulls come last.
		return sortReverse ? -r : r;
	}

	// ---- text -----------------------------------------------------------------

	public synchronized String toString() {
		return unsyncedToString();
	}

	/**
	 * Holds no lock of its own; toString supplies it. Arrays print their contents, so a record
	 * gives text such as {a=1, b=[x, y]}.
	 */
	String unsyncedToString() {
		StringBuilder sb = new StringBuilder("{");
		IDataCursor c = getCursor();
		for (boolean more = c.first(); more;) {
			sb.append(c.getKey()).append('=');
			Object value = c.getValue();
			sb.append(value instanceof Object[] ? java.util.Arrays.deepToString((Object[]) value) : value);
			more = c.next();
			if (more) {
				sb.append(", ");
			}
		}
		c.destroy();
		return sb.append('}').toString();
	}

	// ---- IData ------------------------------------------------------------------

	public IDataCursor getCursor() {
		// Each call returns a new cursor at home, so callers must call next or first before
		// reading.
		return new Cursor(-1);
	}

	public IDataIndexCursor getIndexCursor() {
		return IndexCursor.create(getCursor());
	}

	public IDataTreeCursor getTreeCursor() {
		return TreeCursor.create(getCursor());
	}

	public IDataHashCursor getHashCursor() {
		return HashCursor.create(getCursor());
	}

	public IDataSharedCursor getSharedCursor() {
		return DataSharedCursorEmulator.create(getCursor());
	}

	/** The plain cursor over this record's entries. */
	private class Cursor implements IDataCursor {

		/** The current entry; -1 is home, before the first. */
		private int pos;

		Cursor(int pos) {
			this.pos = pos;
		}

		private boolean on() {
			// False at home, and also after a delete of the last entry has left pos at the list
			// size.
			return pos >= 0 && pos < keyList.size();
		}

		private boolean moveTo(int i) {
			if (i < 0 || i >= keyList.size()) {
				return false;
			}
			pos = i;
			return true;
		}

		public void setErrorMode(int mode) {
		}

		public DataException getLastError() {
			return null;
		}

		public boolean hasMoreErrors() {
			return false;
		}

		public void home() {
			pos = -1;
		}

		public String getKey() {
			synchronized (Values.this) {
				return on() ? keyList.get(pos) : null;
			}
		}

		public Object getValue() {
			synchronized (Values.this) {
				return on() ? valueList.get(pos) : null;
			}
		}

		public void setKey(String key) {
			synchronized (Values.this) {
				if (on()) {
					keyList.set(pos, key);
				}
			}
		}

		public void setValue(Object value) {
			synchronized (Values.this) {
				if (on()) {
					valueList.set(pos, value);
				}
			}
		}

		/** Deletes the current entry and stands on the one after it, so repeated calls empty the rest. */
		public boolean delete() {
			synchronized (Values.this) {
				if (!on()) {
					return false;
				}
				// pos stays put, so it now points at the next entry; when the deleted entry was
				// last, pos equals the size, next fails and previous moves to the new last entry.
				keyList.remove(pos);
				valueList.remove(pos);
				return true;
			}
		}

		public void insertBefore(String key, Object value) {
			synchronized (Values.this) {
				// From home or off the end the entry goes in at index 0; in both cases the cursor
				// then stands on the new entry.
				pos = on() ? pos : 0;
				keyList.add(pos, key);
				valueList.add(pos, value);
			}
		}

		/** Inserts after the current entry, or at the end from home. */
		public void insertAfter(String key, Object value) {
			synchronized (Values.this) {
				// The cursor moves onto the new entry, so from home on {a}, insertAfter("b")
				// leaves {a,b} with pos 1, and repeated calls append in order.
				pos = on() ? pos + 1 : keyList.size();
				keyList.add(pos, key);
				valueList.add(pos, value);
			}
		}

		public IData insertDataBefore(String key) {
			IData data = new Values();
			insertBefore(key, data);
			return data;
		}

		public IData insertDataAfter(String key) {
			IData data = new Values();
			insertAfter(key, data);
			return data;
		}

		public boolean next() {
			synchronized (Values.this) {
				return moveTo(pos + 1);
			}
		}

		public boolean next(String key) {
			synchronized (Values.this) {
				// The search starts just past the current entry, which from home is index 0.
				for (int i = pos + 1; i < keyList.size(); i++) {
					if (keyList.get(i).equals(key)) {
						return moveTo(i);
					}
				}
				return false;
			}
		}

		public boolean previous() {
			synchronized (Values.this) {
				// From home, stepping back lands on the last entry.
				return moveTo((pos < 0 ? keyList.size() : pos) - 1);
			}
		}

		public boolean previous(String key) {
			synchronized (Values.this) {
				for (int i = (pos < 0 ? keyList.size() : pos) - 1; i >= 0; i--) {
					if (keyList.get(i).equals(key)) {
						return moveTo(i);
					}
				}
				return false;
			}
		}

		public boolean first() {
			synchronized (Values.this) {
				return moveTo(0);
			}
		}

		public boolean first(String key) {
			synchronized (Values.this) {
				// A missing key makes indexOf give -1, moveTo refuses it, and the cursor stays
				// where it was.
				return moveTo(keyList.indexOf(key));
			}
		}

		public boolean last() {
			synchronized (Values.this) {
				return moveTo(keyList.size() - 1);
			}
		}

		public boolean last(String key) {
			synchronized (Values.this) {
				return moveTo(keyList.lastIndexOf(key));
			}
		}

		public boolean hasMoreData() {
			synchronized (Values.this) {
				// True exactly when next would succeed.
				return pos + 1 < keyList.size();
			}
		}

		/**
		 * The cursor holds nothing to release, so destroy does nothing.
		 */
		public void destroy() {
		}

		public IDataCursor getCursorClone() {
			// The clone starts on the same entry but moves on its own.
			return new Cursor(pos);
		}
	}
}
