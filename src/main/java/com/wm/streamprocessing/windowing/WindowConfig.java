package com.wm.streamprocessing.windowing;

import com.wm.data.IData;

/**
 * The settings of a window that groups stream records.
 */
public interface WindowConfig {

	WindowType getType();

	/** The settings as name/value pairs (nameValue). */
	IData getTypeData();

	/** Throws IllegalArgumentException for settings that cannot work. */
	void validate();
}
