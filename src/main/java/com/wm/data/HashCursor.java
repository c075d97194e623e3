package com.wm.data;

/** Makes an {@link IDataHashCursor} (lookup by key) over a plain cursor. */
public class HashCursor {

	public static IDataHashCursor create(IDataCursor cursor) {
		return new CursorAdapter(cursor);
	}
}
