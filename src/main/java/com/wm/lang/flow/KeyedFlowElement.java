package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * A step that keeps settings of its own beside the element's: {@link #read}
 * takes them from the step's values or data, {@link #write} adds them to
 * what the step gives out.
 */
public abstract class KeyedFlowElement extends FlowElement {

	KeyedFlowElement(Values val) {
		super(val);
	}

	/** Takes the step's settings from val, which may be null. */
	abstract void read(Values val);

	/** Adds the step's settings to v and returns it. */
	abstract Values write(Values v);

	/** Puts a value that is set; a null one stays absent. */
	static void put(Values v, String key, Object value) {
		if (value != null) {
			v.put(key, value);
		}
	}

	public void setValues(Values val) {
		super.setValues(val);
		read(val);
	}

	public void setFromData(IData val) {
		super.setFromData(val);
		read(Values.use(val));
	}

	public Values getValues() {
		return write(super.getValues());
	}

	public IData getAsData() {
		IData d = super.getAsData();
		write(Values.use(d));
		return d;
	}

	public Values getReportable() {
		return write(super.getReportable());
	}
}
