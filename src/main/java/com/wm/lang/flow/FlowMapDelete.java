/*
 * Holds one MAP drop as a parsed path and removes that entry from the document through
 * IDataWmPathProcessor.delete. read and write keep the path as its string.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * A drop in a MAP: removes the variable at a path.
 */
public class FlowMapDelete extends KeyedFlowElement {

	public static final String KEY_MAPDELETE_FIELD = "field";

	MapWmPathInfo field;

	public FlowMapDelete(Values val) {
		super(val);
		type = TYPE_MAPDELETE;
	}

	void delete(IData doc) {
		// With no path set nothing is removed. The boolean result is ignored, so a missing entry
		// is not an error.
		if (field != null) {
			IDataWmPathProcessor.delete(doc, field.getPathItems());
		}
	}

	public void invoke(FlowState state) {
		delete(state.getPipeline());
		state.setDone(true);
	}

	public boolean hasNodes() {
		return false;
	}

	public String getField() {
		return field == null ? null : field.getPathString();
	}

	public void setField(String path) {
		field = MapWmPathInfo.create(path);
	}

	void read(Values val) {
		if (val != null) {
			setField(val.getString(KEY_MAPDELETE_FIELD));
		}
	}

	Values write(Values v) {
		put(v, KEY_MAPDELETE_FIELD, getField());
		return v;
	}
}
