package com.wm.lang.flow;

import java.util.Vector;

import com.wm.data.IDataUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

/**
 * SPAWN: runs its children as a flow of their own, in a new thread over a
 * copy of the pipeline; the step itself ends at once.
 */
public class FlowSpawn extends FlowElement {

	public FlowSpawn(Values val) {
		super(val);
		type = TYPE_SPAWN;
	}

	public void invoke(FlowState state) {
		Vector<FlowElement> children = new Vector<FlowElement>();
		FlowElement[] nodes = getNodes();
		for (int i = 0; nodes != null && i < nodes.length; i++) {
			children.add((FlowElement) nodes[i].deepClone());
		}
		final FlowRoot root = new FlowRoot(new Values(new Object[][] { { KEY_ELEMENT_TYPE, TYPE_ROOT }, { KEY_ELEMENT_NODES, children } }));
		root.setNSName(state.getRoot().getNSName());
		final FlowState spawned = new FlowState(root, IDataUtil.clone(state.getPipeline()), state.getNamespace());
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					spawned.invoke();
				} catch (Exception e) {
					JournalLogger.logError(16, 49, e.toString());
				}
			}
		}, "spawn " + getVerboseName());
		t.setDaemon(true);
		t.start();
		state.setDone(true);
	}
}
