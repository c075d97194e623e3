package com.wm.lang.ns.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Texts of search and refactoring (facility 160): the reasons a step path was not refactored,
 * and the journal message of a failed one.
 */
public class RefactorMessageBundle extends B2BListResourceBundle {

	public int getFacility() {
		return 160;
	}

	public Object[][] getContents() {
		return contents;
	}

	static final Object[][] contents = {
			{"160.1", "The condition is not a valid expression after the change."},
			{"160.4", "The path does not lead to a flow step."},
			{"160.5", "The path cannot be parsed."},
			{"160.8", "Could not refactor {1} in {0}."}
	};
}
