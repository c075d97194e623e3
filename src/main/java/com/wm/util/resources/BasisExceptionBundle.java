package com.wm.util.resources;

import java.util.ListResourceBundle;

/**
 * Texts of the basis library's coded messages (keys BAC.ffff.cccc), used by
 * CodecException and BasisRuntimeException.
 */
public class BasisExceptionBundle extends ListResourceBundle {

	static final Object[][] contents = {
		{"BAC.0005.0001", "Cannot encode an object of type {0}"},
		{"BAC.0005.0002", "Cannot create a document of class {0}"},
		{"BAC.0005.0003", "Unexpected end of stream in binary data"},
		{"BAC.0005.0004", "Unknown data type {0}"},
		{"BAC.0005.0005", "Cannot create an instance of {0}"},
		{"BAC.0009.0031", "Unsupported version: {0}"},
	};

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
