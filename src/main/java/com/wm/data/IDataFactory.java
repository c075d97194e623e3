package com.wm.data;

import com.wm.util.Values;

/** Makes new, empty documents. */
public class IDataFactory {

	public static IData create() {
		return new Values();
	}

	/** A document holding one entry. */
	public static IData create(String key, Object value) {
		return new Values(new Object[][] { { key, value } });
	}

	/** A document holding the {key, value} pairs in order. */
	public static IData create(Object[][] pairs) {
		return new Values(pairs);
	}
}
