/*
 * Runs the children once per array entry over repeated invoke calls: init reads the array and
 * resets the counters, and each invoke either lets the current pass run its next child, closes the
 * pass and starts the next, or finishes. A pass puts its entry at the in-array path; closing it
 * gathers the out-array value; finishing puts the array back and, unless there was an error or
 * exit, the gathered values at out-array.
 */
package com.wm.lang.flow;

import java.lang.reflect.Array;
import java.util.ArrayList;

import com.wm.data.IData;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.util.Values;

/**
 * LOOP: runs its children once for each entry of the list at
 * {@code in-array}; during a pass the variable holds that entry. The values
 * the passes leave at {@code out-array} are gathered into a list there.
 * The list is put back when the loop ends.
 */
public class FlowLoop extends KeyedFlowElement {

	public static final String KEY_LOOP_IN_ARRAY = "in-array";
	public static final String KEY_LOOP_OUT_ARRAY = "out-array";

	String inArray;
	String outArray;

	/**
	 * The array read at init; index is the next entry, inPass tells whether a pass is running, and
	 * gathered holds each closed pass's output.
	 */
	private Object list;
	private int index;
	private boolean inPass;
	private ArrayList<Object> gathered;

	public FlowLoop(Values val) {
		super(val);
		type = TYPE_LOOP;
	}

	public String getInArray() {
		return inArray;
	}

	public void setInArray(String path) {
		inArray = path;
	}

	public String getOutArray() {
		return outArray;
	}

	public void setOutArray(String path) {
		outArray = path;
	}

	public void init(FlowState state) {
		MapWmPathInfo in = MapWmPathInfo.create(inArray);
		list = in == null ? null : IDataWmPathProcessor.getNode(state.getPipeline(), in.getPathItems());
		index = 0;
		inPass = false;
		gathered = new ArrayList<Object>();
	}

	public void invoke(FlowState state) {
		IData pipe = state.getPipeline();
		MapWmPathInfo in = MapWmPathInfo.create(inArray);
		MapWmPathInfo out = MapWmPathInfo.create(outArray);
		if (in == null) {
			state.setError(new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.NO_PROP_IN_ARRAY, "",
					new Object[] { getVerboseName() }));
			state.setDone(true);
			return;
		}
		if (state.shouldIterate()) {
			// On a pending iteration exit, mark it taken and clear it, then move past the last
			// child so the pass closes here.
			state.exit.exitDone = true;
			state.setExit(null);
			setNodeIndex(getNodeCount());
		}
		boolean leave = state.getError() != null || state.shouldExit();
		if (!leave && inPass && state.hasMoreNodes()) {
			state.pushNextNode();
			return;
		}
		if (inPass && out != null) {
			gathered.add(IDataWmPathProcessor.getNode(pipe, out.getPathItems()));
		}
		inPass = false;
		// A value that is not an array gives zero passes, so the loop finishes at once.
		int length = list != null && list.getClass().isArray() ? Array.getLength(list) : 0;
		if (!leave && index < length) {
			IDataWmPathProcessor.put(pipe, in.getPathItems(), Array.get(list, index++));
			inPass = true;
			setNodeIndex(0);
			return;
		}
		if (list != null) {
			IDataWmPathProcessor.put(pipe, in.getPathItems(), list);
		}
		if (out != null && !leave) {
			IDataWmPathProcessor.put(pipe, out.getPathItems(), toArray(gathered));
		}
		state.setDone(true);
		state.willHandleExit();
	}

	/** The gathered values as a list of their common kind. */
	static Object toArray(ArrayList<Object> values) {
		Class<?> kind = null;
		for (Object v : values) {
			Class<?> c = v == null ? null : v instanceof IData ? IData.class : v.getClass();
			// IData values collapse to IData and mixed kinds widen to Object: a String, a null and
			// a String give a String array of three.
			kind = c == null ? kind : kind == null || kind == c ? c : Object.class;
		}
		// An empty or all-null list gives an Object array.
		Object a = Array.newInstance(kind == null ? Object.class : kind, values.size());
		for (int i = 0; i < values.size(); i++) {
			Array.set(a, i, values.get(i));
		}
		return a;
	}

	void read(Values val) {
		if (val != null) {
			inArray = val.getNonEmptyString(KEY_LOOP_IN_ARRAY);
			outArray = val.getNonEmptyString(KEY_LOOP_OUT_ARRAY);
		}
	}

	Values write(Values v) {
		put(v, KEY_LOOP_IN_ARRAY, inArray);
		put(v, KEY_LOOP_OUT_ARRAY, outArray);
		return v;
	}
}
