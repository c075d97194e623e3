/*
 * Ends the nearest enclosing DO or WHILE through FlowExit.leave, which records a $loop exit, or a
 * failure when there is no such loop.
 */
package com.wm.lang.flow;

import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.util.Values;

/**
 * BREAK: leaves the nearest DO or WHILE loop.
 */
public class FlowBreak extends FlowElement {

	public FlowBreak(Values val) {
		super(val);
		type = TYPE_BREAK;
	}

	public boolean hasNodes() {
		return false;
	}

	public void invoke(FlowState state) {
		FlowExit.leave(this, state, FlowExit.FROM_LOOP, FlowExceptionBundle.BREAK_WITHOUT_DO_OR_WHILE);
	}
}
