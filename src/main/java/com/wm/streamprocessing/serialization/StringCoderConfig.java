package com.wm.streamprocessing.serialization;

import com.wm.data.IData;

/**
 * Settings of the String coder: the character encoding (parameter encoding).
 */
public class StringCoderConfig extends BasicCoderConfig {

	StringCoderConfig(IData typeData) {
		super(CoderType.STRING, typeData, "encoding");
	}
}
