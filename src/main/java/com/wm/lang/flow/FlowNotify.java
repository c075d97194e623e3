package com.wm.lang.flow;

import java.util.HashMap;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * NOTIFY: posts the named {@code event} once, for a WAIT step of any flow.
 */
public class FlowNotify extends FlowElement {

	public static final String KEY_EVENT = "event";

	/** Posts not yet taken, by event name. */
	private static final HashMap<String, Integer> posted = new HashMap<String, Integer>();

	String event;

	public FlowNotify(Values val) {
		super(val);
		type = TYPE_NOTIFY;
	}

	public boolean hasNodes() {
		return false;
	}

	public void invoke(FlowState state) {
		synchronized (posted) {
			posted.merge(String.valueOf(event), 1, Integer::sum);
		}
		state.setDone(true);
	}

	/** Takes one post of the event; false when there is none. */
	static boolean take(String event) {
		synchronized (posted) {
			Integer n = posted.get(String.valueOf(event));
			if (n == null) {
				return false;
			}
			if (n > 1) {
				posted.put(String.valueOf(event), n - 1);
			} else {
				posted.remove(String.valueOf(event));
			}
			return true;
		}
	}

	public void setValues(Values val) {
		super.setValues(val);
		event = val == null ? event : val.getNonEmptyString(KEY_EVENT);
	}

	public void setFromData(IData val) {
		super.setFromData(val);
		event = val == null ? event : Values.use(val).getNonEmptyString(KEY_EVENT);
	}

	public Values getValues() {
		Values v = super.getValues();
		KeyedFlowElement.put(v, KEY_EVENT, event);
		return v;
	}

	public IData getAsData() {
		IData d = super.getAsData();
		KeyedFlowElement.put(Values.use(d), KEY_EVENT, event);
		return d;
	}
}
