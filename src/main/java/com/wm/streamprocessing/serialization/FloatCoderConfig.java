package com.wm.streamprocessing.serialization;

import com.wm.data.IData;

/**
 * Settings of the Float coder; no parameters.
 */
public class FloatCoderConfig extends BasicCoderConfig {

	FloatCoderConfig(IData typeData) {
		super(CoderType.FLOAT, typeData);
	}
}
