/*
 * Picks one child of a BRANCH and hands control to it: the first invoke after init selects and
 * pushes that child, and the next invoke, with selected set, ends the step.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.util.Values;

/**
 * BRANCH: runs the first enabled child whose label matches the value at
 * the {@code switch} path (a text, a /regex/, "$null", or "$default" when
 * none matches), or, with {@code evaluate-labels}, the first whose label
 * is a condition that holds.
 */
public class FlowBranch extends KeyedFlowElement {

	public static final String KEY_BRANCH_SWITCH = "switch";

	String branchSwitch;
	boolean selected;

	public FlowBranch(Values val) {
		super(val);
		type = TYPE_BRANCH;
	}

	public String getBranchSwitch() {
		return branchSwitch;
	}

	public void setBranchSwitch(String branchSwitch) {
		this.branchSwitch = branchSwitch;
	}

	public void init(FlowState state) {
		selected = false;
	}

	public void invoke(FlowState state) {
		if (selected || state.shouldExit() || state.getError() != null) {
			state.setDone(true);
			state.willHandleExit();
			return;
		}
		selected = true;
		MapWmPathInfo path = MapWmPathInfo.create(branchSwitch);
		// A switch path is required unless labels are conditions, and must be absent when they
		// are; each mismatch sets its own error.
		if ((path == null) == !isCondition) {
			state.setError(new FlowException(FlowExceptionBundle.class,
					isCondition ? FlowExceptionBundle.INVALID_SWITCH_LABEL : FlowExceptionBundle.NO_PROP_SWITCH, "",
					new Object[] { getVerboseName() }));
			state.setDone(true);
			return;
		}
		IData pipe = state.getPipeline();
		// With conditions each child is matched against the whole pipeline, otherwise against the
		// value at the switch path.
		Object key = isCondition ? pipe : IDataWmPathProcessor.getNode(pipe, path.getPathItems());
		int match = -1;
		int dflt = -1;
		FlowElement[] children = getNodes();
		// The scan stops at the first match; only the first enabled default is kept, and it is
		// used when nothing matches.
		for (int i = 0; children != null && i < children.length && match < 0; i++) {
			FlowElement c = children[i];
			if (!c.isEnabled()) {
				continue;
			}
			if (c.isDefault()) {
				dflt = dflt < 0 ? i : dflt;
			} else if (c.matches(key, isCondition)) {
				match = i;
			}
		}
		match = match >= 0 ? match : dflt;
		// With no match and no default the branch ends without running a child.
		if (match < 0) {
			state.setDone(true);
			return;
		}
		state.setNextNode(match);
		state.pushNextNode();
	}

	void read(Values val) {
		if (val != null) {
			branchSwitch = val.getNonEmptyString(KEY_BRANCH_SWITCH);
		}
	}

	Values write(Values v) {
		put(v, KEY_BRANCH_SWITCH, branchSwitch);
		return v;
	}
}
