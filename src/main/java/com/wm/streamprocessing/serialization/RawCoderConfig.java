package com.wm.streamprocessing.serialization;

/**
 * Settings of the raw coder: the bytes pass as they are; no parameters.
 */
public class RawCoderConfig extends BasicCoderConfig {

	RawCoderConfig() {
		super(CoderType.RAW, null);
	}
}
