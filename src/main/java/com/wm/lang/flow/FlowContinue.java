package com.wm.lang.flow;

import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.util.Values;

/**
 * CONTINUE: ends the current pass of the nearest DO or WHILE loop, which goes on with its next pass.
 */
public class FlowContinue extends FlowElement {

	public FlowContinue(Values val) {
		super(val);
		type = TYPE_CONTINUE;
	}

	public boolean hasNodes() {
		return false;
	}

	public void invoke(FlowState state) {
		FlowExit.leave(this, state, FlowExit.FROM_ITERATION, FlowExceptionBundle.CONTINUE_WITHOUT_DO_OR_WHILE);
	}
}
