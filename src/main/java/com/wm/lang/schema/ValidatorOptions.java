package com.wm.lang.schema;

/**
 * How a validation runs: the most errors it reports (-1 for all of them).
 */
public class ValidatorOptions {

	private int maximumErrors = -1;

	public int getMaximumErrors() {
		return maximumErrors;
	}
}
