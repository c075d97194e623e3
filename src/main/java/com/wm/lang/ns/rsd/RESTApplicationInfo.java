package com.wm.lang.ns.rsd;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * The application part of a REST descriptor (host, base path, schemes, ...), kept as the document it was read from.
 */
public class RESTApplicationInfo {

	private final IData data;

	public RESTApplicationInfo() {
		this(IDataFactory.create());
	}

	public RESTApplicationInfo(IData data) {
		this.data = IDataUtil.clone(data);
	}

	public IData getIData() {
		return IDataUtil.clone(data);
	}
}
