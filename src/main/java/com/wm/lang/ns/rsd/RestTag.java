package com.wm.lang.ns.rsd;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * A tag that groups the operations of a REST descriptor: a name and a description.
 */
public class RestTag {

	private String name;
	private String description;

	public RestTag(IData data) {
		IDataCursor c = data.getCursor();
		name = IDataUtil.getString(c, "name");
		description = IDataUtil.getString(c, "description");
		c.destroy();
	}

	public String getName() {
		return name;
	}

	public IData getIData() {
		return IDataFactory.create(new Object[][] { { "name", name }, { "description", description } });
	}
}
