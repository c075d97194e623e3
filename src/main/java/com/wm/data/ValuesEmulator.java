/*
 * Each method opens a cursor on the document, does one IDataUtil lookup or put, and destroys the
 * cursor before it returns, so callers never hold a cursor.
 */
package com.wm.data;

/** Keyed reads and writes straight on an IData, without a cursor of the caller's. */
public class ValuesEmulator {

	public static Object get(IData data, String key) {
		IDataCursor c = data.getCursor();
		Object value = IDataUtil.get(c, key);
		c.destroy();
		return value;
	}

	public static String getString(IData data, String key) {
		Object value = get(data, key);
		// Unlike IDataUtil.getString, any non-null value becomes text through toString; Integer 5
		// gives "5".
		return value == null ? null : value.toString();
	}

	public static String[] getStringArray(IData data, String key) {
		Object value = get(data, key);
		return value instanceof String[] ? (String[]) value : null;
	}

	public static boolean getBoolean(IData data, String key) {
		return IDataUtil.toBoolean(get(data, key));
	}

	public static void put(IData data, String key, Object value) {
		IDataCursor c = data.getCursor();
		IDataUtil.put(c, key, value);
		c.destroy();
	}
}
