package com.wm.streamprocessing.serialization;

/**
 * Settings when no coder is used; no parameters.
 */
public class NoCoderConfig extends BasicCoderConfig {

	NoCoderConfig() {
		super(CoderType.NONE, null);
	}
}
