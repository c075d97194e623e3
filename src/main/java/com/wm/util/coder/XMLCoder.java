package com.wm.util.coder;

import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;

/**
 * The XML coder for Values: the same form as {@link IDataXMLCoder}, read back as Values.
 */
public class XMLCoder extends IDataXMLCoder {

	public XMLCoder() {
	}

	@Override
	public Values decode(InputStream in) throws IOException {
		return Values.use(super.decode(in));
	}
}
