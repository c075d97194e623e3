package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.util.Values;

/**
 * EXIT: leaves the parent step, the nearest loop, the whole flow or the
 * nearest step with a given label ({@code from}), with success or with a
 * failure ({@code signal}) whose message may name pipeline %variables%.
 * BREAK and CONTINUE run as exits from $loop and $iteration.
 */
public class FlowExit extends KeyedFlowElement {

	public static final String KEY_EXIT_FROM = "from";
	public static final String KEY_EXIT_SIGNAL = "signal";
	public static final String KEY_EXIT_FAILURE_MESSAGE = "failure-message";
	public static final String KEY_EXIT_FAILURE_NAME = "failure-name";
	public static final String KEY_EXIT_FAILURE_INSTANCE = "failure-instance";

	static final String FROM_PARENT = "$parent";
	static final String FROM_LOOP = "$loop";
	static final String FROM_FLOW = "$flow";
	static final String FROM_ITERATION = "$iteration";

	/** Indexed by signal: 0 success, 1 failure. */
	public static final String[] signalOptions = { "SUCCESS", "FAILURE" };

	String from;
	int signal;
	String failureMessage;
	String failureName;
	String failureInstance;
	/** Set once the step that the exit leaves has taken it. */
	boolean exitDone;
	private Exception failure;

	public FlowExit(Values val) {
		super(val);
		type = TYPE_EXIT;
	}

	/** The failure is a flow message with one substitution. */
	public void setLocalizedExceptionInfo(String key, String subMsg, String param) {
		failure = new FlowException(FlowExceptionBundle.class, key, subMsg, new Object[] { param });
	}

	/** The failure a failing exit raises. */
	Exception getFailure() {
		return failure != null ? failure : new FlowException(failureMessage == null ? "" : failureMessage);
	}

	/**
	 * Runs a BREAK or CONTINUE: an exit from the nearest DO or WHILE, or
	 * the given failure where there is none.
	 */
	static void leave(FlowElement step, FlowState state, String from, String errorKey) {
		FlowElement p = step.getParent();
		while (p != null && !TYPE_DO.equals(p.getFlowType()) && !TYPE_WHILE.equals(p.getFlowType())) {
			p = p.getParent();
		}
		if (p == null) {
			state.setError(new FlowException(FlowExceptionBundle.class, errorKey, ""));
		} else {
			FlowExit exit = new FlowExit(new Values(new Object[][] { { KEY_EXIT_FROM, from } }));
			exit.parent = step.getParent();
			state.setExit(exit);
		}
		state.setDone(true);
	}

	static boolean isLoop(FlowElement e) {
		String t = e.getFlowType();
		return TYPE_LOOP.equals(t) || TYPE_WHILE.equals(t) || TYPE_DO.equals(t) || TYPE_RETRY.equals(t);
	}

	public void invoke(FlowState state) {
		exitDone = false;
		failure = null;
		String key = null;
		if (FROM_LOOP.equals(from) || FROM_ITERATION.equals(from) || (from != null && !from.startsWith("$"))) {
			FlowElement p = getParent();
			while (p != null && !(from.startsWith("$") ? isLoop(p) : from.equals(p.getName()))) {
				p = p.getParent();
			}
			if (p == null) {
				key = FROM_LOOP.equals(from) ? FlowExceptionBundle.NO_ANCESTOR
						: FROM_ITERATION.equals(from) ? FlowExceptionBundle.INVALID_EXIT_ITREATION : FlowExceptionBundle.BAD_LABEL;
			}
		}
		if (key != null) {
			state.setError(new FlowException(FlowExceptionBundle.class, key, "", new Object[] { getVerboseName(), from }));
		} else {
			if (signal != 0) {
				failure = buildFailure(state);
			}
			state.setExit(this);
		}
		state.setDone(true);
	}

	/** The failure instance from the pipeline, a new failure of the named class, or a flow failure. */
	private Exception buildFailure(FlowState state) {
		IData pipe = state.getPipeline();
		String msg = substitute(failureMessage, pipe);
		if (failureInstance != null) {
			MapWmPathInfo path = MapWmPathInfo.create(failureInstance);
			Object o = path == null ? null : IDataWmPathProcessor.getNode(pipe, path.getPathItems());
			if (o instanceof Exception) {
				return (Exception) o;
			}
			return new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.FAILURE_INSTANCE_NOT_EXCEPTION, "",
					new Object[] { getVerboseName() });
		}
		if (failureName != null) {
			try {
				return (Exception) Class.forName(failureName).getConstructor(String.class).newInstance(msg);
			} catch (Exception | LinkageError e) {
				return new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.FAILURE_NOT_FOUND_OR_INVALID, "",
						new Object[] { getVerboseName() });
			}
		}
		return new FlowException(msg == null ? "" : msg);
	}

	static String substitute(String text, IData pipeline) {
		Object[] parts = MapSet.processPath(MapSet.parseVars(text));
		return parts == null ? text : MapSet.substituteVars(parts, pipeline);
	}

	public String getFailureMessage() {
		return failureMessage;
	}

	public void setFailureMessage(String s) {
		failureMessage = s;
	}

	public String getFailureName() {
		return failureName;
	}

	public void setFailureName(String s) {
		failureName = s;
	}

	public String getFailureInstance() {
		return failureInstance;
	}

	public void setFailureInstance(String s) {
		failureInstance = s;
	}

	public boolean hasNodes() {
		return false;
	}

	void read(Values val) {
		if (val == null) {
			return;
		}
		from = val.getNonEmptyString(KEY_EXIT_FROM);
		signal = signalOptions[1].equalsIgnoreCase(val.getString(KEY_EXIT_SIGNAL)) ? 1 : 0;
		failureMessage = val.getString(KEY_EXIT_FAILURE_MESSAGE);
		failureName = val.getNonEmptyString(KEY_EXIT_FAILURE_NAME);
		failureInstance = val.getNonEmptyString(KEY_EXIT_FAILURE_INSTANCE);
	}

	Values write(Values v) {
		put(v, KEY_EXIT_FROM, from);
		v.put(KEY_EXIT_SIGNAL, signalOptions[signal]);
		put(v, KEY_EXIT_FAILURE_MESSAGE, failureMessage);
		put(v, KEY_EXIT_FAILURE_NAME, failureName);
		put(v, KEY_EXIT_FAILURE_INSTANCE, failureInstance);
		return v;
	}
}
