package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * WAIT: waits until a NOTIFY posts the named {@code event}. The wait is
 * polled between steps, so the step's timeout ends it.
 */
public class FlowWait extends FlowElement {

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

	public void setValues(Values val) {
		super.setValues(val);
		event = val == null ? event : val.getNonEmptyString(FlowNotify.KEY_EVENT);
	}

	public void setFromData(IData val) {
		super.setFromData(val);
		event = val == null ? event : Values.use(val).getNonEmptyString(FlowNotify.KEY_EVENT);
	}

	public Values getValues() {
		Values v = super.getValues();
		KeyedFlowElement.put(v, FlowNotify.KEY_EVENT, event);
		return v;
	}

	public IData getAsData() {
		IData d = super.getAsData();
		KeyedFlowElement.put(Values.use(d), FlowNotify.KEY_EVENT, event);
		return d;
	}
}
