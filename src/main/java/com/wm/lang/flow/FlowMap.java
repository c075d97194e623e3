package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * MAP: copies, sets and drops pipeline variables and runs transformers, its
 * children in order. As the input or output map of an INVOKE it runs
 * before or after the service.
 */
public class FlowMap extends KeyedFlowElement {

	public static final String KEY_MAP_MODE = "mode";

	/** STANDALONE, or INPUT, OUTPUT, INVOKEINPUT, INVOKEOUTPUT for a step's maps. */
	String mode;

	public FlowMap(Values val) {
		super(val);
		type = TYPE_MAP;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void invoke(FlowState state) {
		try {
			apply(state, state.getPipeline());
		} catch (Exception e) {
			state.setError(e);
		}
		state.setDone(true);
	}

	/** Runs the enabled children over the document. */
	void apply(FlowState state, IData doc) throws Exception {
		FlowElement[] children = getNodes();
		for (int i = 0; children != null && i < children.length; i++) {
			FlowElement c = children[i];
			if (!c.isEnabled()) {
				continue;
			}
			if (c instanceof FlowMapCopy) {
				((FlowMapCopy) c).copy(doc);
			} else if (c instanceof FlowMapSet) {
				((FlowMapSet) c).set(doc);
			} else if (c instanceof FlowMapDelete) {
				((FlowMapDelete) c).delete(doc);
			} else if (c instanceof FlowMapForEach) {
				((FlowMapForEach) c).forEach(state, doc);
			} else if (c instanceof FlowMapInvoke) {
				((FlowMapInvoke) c).call(state, doc);
			}
		}
	}

	void read(Values val) {
		if (val != null) {
			mode = val.getNonEmptyString(KEY_MAP_MODE);
			if (mode == null) {
				mode = "STANDALONE";
			}
		}
	}

	Values write(Values v) {
		v.put(KEY_MAP_MODE, mode);
		return v;
	}
}
