package com.wm.lang.ns.rsd;

import java.util.LinkedHashMap;
import java.util.Map;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * One REST resource of a descriptor, named by the namespace node that serves it and kept
 * as the document it was read from. A descriptor's definitions are written as one document
 * with an entry per node name.
 */
public class RESTDefinition {

	private final String nsName;
	private final IData data;

	public RESTDefinition(String nsName, IData data) {
		this.nsName = nsName;
		this.data = data == null ? IDataFactory.create() : IDataUtil.clone(data);
	}

	public String getNsName() {
		return nsName;
	}

	public IData getIData() {
		return IDataUtil.clone(data);
	}

	/** The definitions as one document, one entry per node name; an empty document for null. */
	public static IData createIData(Map<String, RESTDefinition> definitions) {
		IData out = IDataFactory.create();
		if (definitions != null) {
			IDataCursor c = out.getCursor();
			for (RESTDefinition d : definitions.values()) {
				c.insertAfter(d.getNsName(), d.getIData());
			}
			c.destroy();
		}
		return out;
	}

	/** The definitions that the document holds, by node name; empty for null. */
	public static Map<String, RESTDefinition> createRESTDefinitions(IData data) {
		Map<String, RESTDefinition> map = new LinkedHashMap<>();
		if (data != null) {
			IDataCursor c = data.getCursor();
			while (c.next()) {
				if (c.getValue() instanceof IData) {
					map.put(c.getKey(), new RESTDefinition(c.getKey(), (IData) c.getValue()));
				}
			}
			c.destroy();
		}
		return map;
	}
}
