package com.wm.streamprocessing.serialization;

import com.wm.data.IData;

/**
 * Settings of the XML coder: the document type of the data (parameter documentTypeName).
 */
public class XMLCoderConfig extends BasicCoderConfig {

	XMLCoderConfig(IData typeData) {
		super(CoderType.XML, typeData, "documentTypeName");
	}
}
