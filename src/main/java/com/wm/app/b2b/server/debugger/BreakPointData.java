package com.wm.app.b2b.server.debugger;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

/**
 * Makes the records that breakpoints are written to: plain ordered documents, which a debug
 * session sends as they are.
 */
public class BreakPointData {

	private BreakPointData() {
	}

	/** A new, empty breakpoint record. */
	public static IData create() {
		return IDataFactory.create();
	}
}
