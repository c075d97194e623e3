package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

/**
 * REPEAT: runs its children again, at most {@code count} more times (-1
 * for no limit, %variables% allowed), after waiting {@code backoff}
 * seconds: on failure, from the pipeline it started with, until a pass
 * succeeds ({@code loop-on} FAILURE), or after each pass that succeeds
 * until one fails ({@code loop-on} SUCCESS).
 */
public class FlowRetry extends KeyedFlowElement {

	public static final String KEY_RETRY_COUNT = "count";
	public static final String KEY_RETRY_BACKOFF = "backoff";
	public static final String KEY_RETRY_LOOP_ON = "loop-on";

	String count;
	String backoff;
	boolean loopOnSuccess;

	private int repeats;
	private IData saved;

	public FlowRetry(Values val) {
		super(val);
		type = TYPE_RETRY;
	}

	public String getCountString() {
		return count;
	}

	public void setCountString(String count) {
		this.count = count;
	}

	public String getBackoffString() {
		return backoff;
	}

	public void setBackoffString(String backoff) {
		this.backoff = backoff;
	}

	public void init(FlowState state) {
		repeats = 0;
		saved = IDataUtil.clone(state.getPipeline());
	}

	public void invoke(FlowState state) {
		if (state.shouldIterate()) {
			state.exit.exitDone = true;
			state.setExit(null);
			setNodeIndex(getNodeCount());
		}
		if (state.shouldExit()) {
			state.setDone(true);
			state.willHandleExit();
			return;
		}
		IData pipe = state.getPipeline();
		boolean failed = state.getError() != null;
		if (!failed && state.hasMoreNodes()) {
			state.pushNextNode();
			return;
		}
		int max = number(count, pipe);
		if (failed == loopOnSuccess || (max >= 0 && repeats >= max)) {
			if (failed && loopOnSuccess) {
				state.clearError();
			}
			state.setDone(true);
			return;
		}
		repeats++;
		if (failed) {
			state.clearError();
			IDataCursor c = pipe.getCursor();
			while (c.first()) {
				c.delete();
			}
			c.destroy();
			IDataUtil.append(saved, pipe);
		}
		long wait = number(backoff, pipe);
		if (wait > 0) {
			try {
				Thread.sleep(wait * 1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		setNodeIndex(0);
	}

	/** The setting's number, %variables% read from the pipeline; 0 when unset. */
	static int number(String setting, IData pipe) {
		return IDataUtil.toInt(FlowExit.substitute(setting, pipe), 0);
	}

	void read(Values val) {
		if (val != null) {
			count = val.getNonEmptyString(KEY_RETRY_COUNT);
			backoff = val.getNonEmptyString(KEY_RETRY_BACKOFF);
			loopOnSuccess = "SUCCESS".equalsIgnoreCase(val.getString(KEY_RETRY_LOOP_ON));
		}
	}

	Values write(Values v) {
		put(v, KEY_RETRY_COUNT, count);
		put(v, KEY_RETRY_BACKOFF, backoff);
		v.put(KEY_RETRY_LOOP_ON, loopOnSuccess ? "SUCCESS" : "FAILURE");
		return v;
	}
}
