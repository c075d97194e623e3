package com.wm.lang.flow;

import java.util.HashMap;

import com.wm.util.Values;

/**
 * NOTIFY: posts the named {@code event} once, for a WAIT step of any flow.
 */
public class FlowNotify extends KeyedFlowElement {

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

	void read(Values val) {
		if (val != null) {
			event = val.getNonEmptyString(KEY_EVENT);
		}
	}

	Values write(Values v) {
		put(v, KEY_EVENT, event);
		return v;
	}
}
