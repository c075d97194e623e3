package com.wm.util;

/**
 * An object that reports a summary of itself, without what only persisting needs.
 */
public interface Reportable {

	Values getReportable();
}
