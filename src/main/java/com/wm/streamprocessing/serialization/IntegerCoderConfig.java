package com.wm.streamprocessing.serialization;

import com.wm.data.IData;

/**
 * Settings of the Integer coder; no parameters.
 */
public class IntegerCoderConfig extends BasicCoderConfig {

	IntegerCoderConfig(IData typeData) {
		super(CoderType.INTEGER, typeData);
	}
}
