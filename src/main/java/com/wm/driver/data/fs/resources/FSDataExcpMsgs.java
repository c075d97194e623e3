package com.wm.driver.data.fs.resources;

import java.util.ListResourceBundle;

/**
 * Messages of the file-system block devices, keyed by message id.
 */
public class FSDataExcpMsgs extends ListResourceBundle {

	static final Object[][] contents = {
			{ "BAF.0005.0101", "The native block device library NBM is not on java.library.path." } };

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
