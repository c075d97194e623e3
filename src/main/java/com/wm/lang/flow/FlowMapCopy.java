/*
 * Holds one MAP link as parsed source and target paths plus an optional condition expression. copy
 * reads the source value through IDataWmPathProcessor and writes it to the target, and read and
 * write move the three settings to and from Values as path strings.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * A link of a MAP: copies the value at one path to another, when the
 * optional condition holds. A missing value is not copied.
 */
public class FlowMapCopy extends KeyedFlowElement {

	public static final String KEY_MAPCOPY_FROM = "from";
	public static final String KEY_MAPCOPY_TO = "to";
	public static final String KEY_MAPCOPY_CONDITION = "condition";

	MapWmPathInfo from;
	MapWmPathInfo to;
	String condition;

	public FlowMapCopy(Values val) {
		super(val);
		type = TYPE_MAPCOPY;
	}

	void copy(IData doc) throws MalformedExpressionException {
		// When either path is unset, or the condition evaluates to false against this same
		// document, the link does nothing.
		if (from == null || to == null || (condition != null && !ExpressionEvaluator.evalToBoolean(condition, doc))) {
			return;
		}
		Object v = IDataWmPathProcessor.getNode(doc, from.getPathItems());
		// A null from getNode means some step of the source path is missing, and the target is
		// then left as it was rather than set to null.
		if (v != null) {
			IDataWmPathProcessor.put(doc, to.getPathItems(), v);
		}
	}

	public void invoke(FlowState state) {
		try {
			// Run on its own, the link copies within the whole pipeline. A condition failure
			// becomes the state's error, and the step is marked done either way.
			copy(state.getPipeline());
		} catch (Exception e) {
			state.setError(e);
		}
		state.setDone(true);
	}

	public boolean hasNodes() {
		return false;
	}

	public String getMapFrom() {
		return from == null ? null : from.getPathString();
	}

	public void setMapFrom(String path) {
		from = MapWmPathInfo.create(path);
	}

	public String getMapTo() {
		return to == null ? null : to.getPathString();
	}

	public void setMapTo(String path) {
		to = MapWmPathInfo.create(path);
	}

	public MapWmPathInfo getParsedFrom() {
		return from;
	}

	public MapWmPathInfo getParsedTo() {
		return to;
	}

	public String getCondition() {
		return condition;
	}

	/** @throws MalformedExpressionException where the condition does not parse; it is then unchanged */
	public void setCondition(String condition) throws MalformedExpressionException {
		// Parsing before the assignment means a bad expression throws with the field unchanged.
		// Null or empty clears the condition, so copy then always runs.
		if (condition != null && condition.length() > 0) {
			ExpressionEvaluator.parse(condition);
		}
		this.condition = condition == null || condition.length() == 0 ? null : condition;
	}

	void read(Values val) {
		if (val != null) {
			setMapFrom(val.getString(KEY_MAPCOPY_FROM));
			setMapTo(val.getString(KEY_MAPCOPY_TO));
			condition = val.getNonEmptyString(KEY_MAPCOPY_CONDITION);
		}
	}

	Values write(Values v) {
		put(v, KEY_MAPCOPY_FROM, getMapFrom());
		put(v, KEY_MAPCOPY_TO, getMapTo());
		put(v, KEY_MAPCOPY_CONDITION, condition);
		return v;
	}
}
