package com.wm.streamprocessing.windowing;

/**
 * The kinds of window.
 */
public enum WindowType {
	/** Closes after a number of records, or a timeout. */
	COUNT_BASED
}
