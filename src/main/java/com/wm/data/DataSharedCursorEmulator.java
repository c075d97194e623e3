package com.wm.data;

/** Makes an {@link IDataSharedCursor} (one lock for every call) over a plain cursor. */
public class DataSharedCursorEmulator {

	public static IDataSharedCursor create(IDataCursor cursor) {
		return new CursorAdapter(cursor);
	}
}
