package com.wm.lang.flow;

import com.wm.util.Values;

/**
 * WAIT: waits until a NOTIFY posts the named {@code event}. The wait is
 * polled between steps, so the step's timeout ends it.
 */
public class FlowWait extends KeyedFlowElement {

	String event;

	public FlowWait(Values val) {
		super(val);
		type = TYPE_WAIT;
	}

	public boolean hasNodes() {
		return false;
	}

	public void invoke(FlowState state) {
		if (FlowNotify.take(event)) {
			state.setDone(true);
			return;
		}
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	void read(Values val) {
		if (val != null) {
			event = val.getNonEmptyString(FlowNotify.KEY_EVENT);
		}
	}

	Values write(Values v) {
		put(v, FlowNotify.KEY_EVENT, event);
		return v;
	}
}
