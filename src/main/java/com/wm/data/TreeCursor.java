package com.wm.data;

/** Makes an {@link IDataTreeCursor} (steps into nested documents) over a plain cursor. */
public class TreeCursor {

	public static IDataTreeCursor create(IDataCursor cursor) {
		return new CursorAdapter(cursor);
	}
}
