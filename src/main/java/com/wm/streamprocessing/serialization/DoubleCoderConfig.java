package com.wm.streamprocessing.serialization;

import com.wm.data.IData;

/**
 * Settings of the Double coder; no parameters.
 */
public class DoubleCoderConfig extends BasicCoderConfig {

	DoubleCoderConfig(IData typeData) {
		super(CoderType.DOUBLE, typeData);
	}
}
