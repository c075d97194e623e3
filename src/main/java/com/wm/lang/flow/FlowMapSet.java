package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.Values;

/**
 * A set value in a MAP: puts a fixed value at a path. A text value may name
 * pipeline %variables% ({@code variables}); with {@code overwrite} false a
 * value already there is kept.
 */
public class FlowMapSet extends KeyedFlowElement {

	public static final String KEY_MAPSET_FIELD = "field";
	public static final String KEY_MAPSET_INPUT = "input";
	public static final String KEY_MAPSET_VARIABLES = "variables";
	public static final String KEY_MAPSET_OVERWRITE = "overwrite";

	MapWmPathInfo field;
	Object input;
	boolean variables;
	boolean keepExisting;
	/** The field the value is set into, as its type and dimensions declare it. */
	NSField dtype;

	public FlowMapSet(Values val) {
		super(val);
		type = TYPE_MAPSET;
	}

	void set(IData doc) {
		if (field == null) {
			return;
		}
		if (keepExisting && IDataWmPathProcessor.getNode(doc, field.getPathItems()) != null) {
			return;
		}
		Object v = input;
		if (variables && v instanceof String) {
			v = FlowExit.substitute((String) v, doc);
		}
		IDataWmPathProcessor.put(doc, field.getPathItems(), v);
	}

	public void invoke(FlowState state) {
		set(state.getPipeline());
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
		WmPathItem item = field == null ? null : field.getDataPathItem();
		dtype = item == null ? null : new NSField(null, item.getName(), item.getType(), item.getDimensions());
	}

	public MapWmPathInfo getParsedPath() {
		return field;
	}

	public void setInput(String value) {
		input = value;
	}

	void read(Values val) {
		if (val != null) {
			setField(val.getString(KEY_MAPSET_FIELD));
			input = val.get(KEY_MAPSET_INPUT);
			variables = val.getBoolean(KEY_MAPSET_VARIABLES);
			keepExisting = "false".equalsIgnoreCase(val.getString(KEY_MAPSET_OVERWRITE));
		}
	}

	Values write(Values v) {
		put(v, KEY_MAPSET_FIELD, getField());
		put(v, KEY_MAPSET_INPUT, input);
		put(v, KEY_MAPSET_VARIABLES, variables ? "true" : null);
		put(v, KEY_MAPSET_OVERWRITE, keepExisting ? "false" : null);
		return v;
	}
}
