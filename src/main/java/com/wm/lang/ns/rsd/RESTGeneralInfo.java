package com.wm.lang.ns.rsd;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * The general part of a REST descriptor (title, description, version, ...), kept as the document it was read from.
 */
public class RESTGeneralInfo {

	private final IData data;

	public RESTGeneralInfo() {
		this(IDataFactory.create());
	}

	public RESTGeneralInfo(IData data) {
		this.data = IDataUtil.clone(data);
	}

	public IData getIData() {
		return IDataUtil.clone(data);
	}
}
