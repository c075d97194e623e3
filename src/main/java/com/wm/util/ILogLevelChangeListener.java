package com.wm.util;

/**
 * Told when the logger levels of its component change. The facility arrays are null when only
 * the component level changed; the component levels are null when only facility levels changed.
 */
public interface ILogLevelChangeListener {

	void logLevelChanged(int[] facCodes, String[] newFacLevels, String[] oldFacLevels, String newCompLevel, String oldCompLevel);
}
