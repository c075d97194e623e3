package com.wm.app.log;

import com.wm.data.IData;
import com.wm.data.IDataFactory;

/**
 * Creates the IData that holds a journal entry in its IData form.
 */
public final class JournalLogData {

	private JournalLogData() {
	}

	public static IData create() {
		return IDataFactory.create();
	}
}
