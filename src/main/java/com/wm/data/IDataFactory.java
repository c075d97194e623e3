package com.wm.data;

import com.wm.util.Values;

/** Makes new, empty documents. */
public class IDataFactory {

	public static IData create() {
		return new Values();
	}
}
