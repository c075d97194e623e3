package com.wm.streamprocessing.serialization;

import com.wm.data.IData;

/**
 * Settings of the JSON coder: the document type of the data (parameter documentTypeName).
 */
public class JSONCoderConfig extends BasicCoderConfig {

	JSONCoderConfig(IData typeData) {
		super(CoderType.JSON, typeData, "documentTypeName");
	}
}
