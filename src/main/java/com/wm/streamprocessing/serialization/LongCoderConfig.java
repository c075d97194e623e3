package com.wm.streamprocessing.serialization;

import com.wm.data.IData;

/**
 * Settings of the Long coder; no parameters.
 */
public class LongCoderConfig extends BasicCoderConfig {

	LongCoderConfig(IData typeData) {
		super(CoderType.LONG, typeData);
	}
}
