package com.wm.data;

/** Makes an {@link IDataIndexCursor} (index access) over a plain cursor. */
public class IndexCursor {

	public static IDataIndexCursor create(IDataCursor cursor) {
		return new CursorAdapter(cursor);
	}
}
