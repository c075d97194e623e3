package com.wm.lang.flow;

import java.lang.reflect.Array;

import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

/**
 * A for-each link of a MAP: maps each document of the list at {@code from}
 * with the step's own links, whose paths are within that document, and
 * puts the results as a list at {@code to}.
 */
public class FlowMapForEach extends FlowMap {

	MapWmPathInfo from;
	MapWmPathInfo to;

	public FlowMapForEach(Values val) {
		super(val);
		type = TYPE_MAPFOREACH;
	}

	void forEach(FlowState state, IData doc) throws Exception {
		Object list = from == null || to == null ? null : IDataWmPathProcessor.getNode(doc, from.getPathItems());
		if (list == null || !list.getClass().isArray()) {
			return;
		}
		IData[] out = new IData[Array.getLength(list)];
		for (int i = 0; i < out.length; i++) {
			Object e = Array.get(list, i);
			out[i] = e instanceof IData ? IDataUtil.clone((IData) e) : com.wm.data.IDataFactory.create();
			apply(state, out[i]);
		}
		IDataWmPathProcessor.put(doc, to.getPathItems(), out);
	}

	void read(Values val) {
		super.read(val);
		if (val != null) {
			from = MapWmPathInfo.create(val.getString(FlowMapCopy.KEY_MAPCOPY_FROM));
			to = MapWmPathInfo.create(val.getString(FlowMapCopy.KEY_MAPCOPY_TO));
		}
	}

	Values write(Values v) {
		super.write(v);
		put(v, FlowMapCopy.KEY_MAPCOPY_FROM, from == null ? null : from.getPathString());
		put(v, FlowMapCopy.KEY_MAPCOPY_TO, to == null ? null : to.getPathString());
		return v;
	}
}
