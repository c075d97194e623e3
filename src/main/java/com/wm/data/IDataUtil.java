package com.wm.data;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import com.wm.util.Values;

/** Static helpers that read and write documents through a cursor. */
public class IDataUtil {

	/** Sets the first entry of key, or appends one at the end. */
	public static void put(IDataCursor cursor, String key, Object value) {
		if (cursor.first(key)) {
			cursor.setValue(value);
		} else {
			cursor.last();
			cursor.insertAfter(key, value);
		}
	}

	/** The value of the first entry of key; null where there is none. */
	public static Object get(IDataCursor cursor, String key) {
		return cursor.first(key) ? cursor.getValue() : null;
	}

	/** The value of key if it is a String. */
	public static String getString(IDataCursor cursor, String key) {
		Object value = get(cursor, key);
		return value instanceof String ? (String) value : null;
	}

	public static String[] getStringArray(IDataCursor cursor, String key) {
		Object value = get(cursor, key);
		return value instanceof String[] ? (String[]) value : null;
	}

	/** The current entry's value as a boolean: a Boolean, or the text "true". */
	public static boolean getBoolean(IDataCursor cursor) {
		return toBoolean(cursor.getValue());
	}

	/** value as a boolean: a Boolean, or the text "true". */
	public static boolean toBoolean(Object value) {
		return value instanceof Boolean ? ((Boolean) value).booleanValue() : value != null && "true".equalsIgnoreCase(value.toString().trim());
	}

	public static boolean getBoolean(IDataCursor cursor, String key) {
		return cursor.first(key) && getBoolean(cursor);
	}

	/** The value of key as an int: a Number or a numeric String; otherwise defaultValue. */
	public static int getInt(IDataCursor cursor, String key, int defaultValue) {
		return toInt(get(cursor, key), defaultValue);
	}

	/** value as an int: a Number or a numeric String; otherwise defaultValue. */
	public static int toInt(Object value, int defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static IData getIData(IDataCursor cursor, String key) {
		Object value = get(cursor, key);
		return value instanceof IData ? (IData) value : null;
	}

	public static IData[] getIDataArray(IDataCursor cursor, String key) {
		Object value = get(cursor, key);
		return value instanceof IData[] ? (IData[]) value : null;
	}

	/** Deletes the first entry of key. */
	public static boolean remove(IDataCursor cursor, String key) {
		return cursor.first(key) && cursor.delete();
	}

	/** Adds every entry of src to the end of dst. */
	public static void append(IData src, IData dst) {
		if (src == null || dst == null) {
			return;
		}
		IDataCursor from = src.getCursor();
		IDataCursor to = dst.getCursor();
		to.last();
		while (from.next()) {
			to.insertAfter(from.getKey(), from.getValue());
		}
		from.destroy();
		to.destroy();
	}

	/** Sets in dst every entry of src, key by key. */
	public static void copy(IData src, IData dst) {
		if (src == null || dst == null) {
			return;
		}
		IDataCursor from = src.getCursor();
		IDataCursor to = dst.getCursor();
		while (from.next()) {
			put(to, from.getKey(), from.getValue());
		}
		from.destroy();
		to.destroy();
	}

	/** A copy of the document's entries; nested values are shared. */
	public static IData clone(IData src) {
		if (src == null) {
			return null;
		}
		IData copy = IDataFactory.create();
		append(src, copy);
		return copy;
	}

	/**
	 * Sorts the array in place by the text of key (sortType 0) or its number
	 * (any other sortType), under the locale's collation where one is given, and
	 * returns the same array.
	 */
	public static IData[] sortIDataArrayByKey(IData[] array, final String key, final int sortType, Locale locale,
			boolean descending) {
		if (array == null) {
			return null;
		}
		final Collator collator = locale == null ? null : Collator.getInstance(locale);
		Comparator<IData> order = new Comparator<IData>() {
			public int compare(IData a, IData b) {
				String x = text(a), y = text(b);
				if (x == null || y == null) {
					return x == null ? (y == null ? 0 : -1) : 1;
				}
				if (sortType != 0) {
					try {
						return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
					} catch (NumberFormatException e) {
						// fall back to text
					}
				}
				return collator == null ? x.compareTo(y) : collator.compare(x, y);
			}

			private String text(IData data) {
				if (data == null) {
					return null;
				}
				IDataCursor c = data.getCursor();
				Object value = get(c, key);
				c.destroy();
				return value == null ? null : value.toString();
			}
		};
		Arrays.sort(array, descending ? order.reversed() : order);
		return array;
	}

	/** The same sort, in the default collation. */
	public static IData[] sortIDataArrayByKey(IData[] array, String key, int sortType, boolean descending) {
		return sortIDataArrayByKey(array, key, sortType, null, descending);
	}
}
