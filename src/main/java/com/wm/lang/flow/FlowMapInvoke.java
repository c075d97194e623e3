package com.wm.lang.flow;

import com.wm.util.Values;

/**
 * A transformer: a service invoked inside a MAP step, with its own input
 * and output maps.
 */
public class FlowMapInvoke extends FlowInvoke {

	public FlowMapInvoke(Values val) {
		super(val);
		type = TYPE_MAPINVOKE;
	}
}
