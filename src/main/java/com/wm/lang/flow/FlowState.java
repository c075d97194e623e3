package com.wm.lang.flow;

import java.util.ArrayList;

import com.wm.data.IData;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.Namespace;

/**
 * The flow interpreter: one per run of a flow service. It holds the
 * pipeline, the namespace, the pending error and exit, and the stack of
 * running steps. {@link #invoke()} enters the root and then calls
 * {@code invoke(state)} on the top step until it is done; a step runs a
 * child by {@link #pushNextNode()}, which enters the child with
 * {@code init(state)} and starts its timer. A finished step is popped and
 * becomes its parent's {@code previousChild}; disabled and skipped steps are
 * popped without running.
 */
public class FlowState {

	/** The pending exit (EXIT, BREAK or CONTINUE); the same storage as getExit/setExit. */
	FlowExit exit;
	/** Reset by a sequence that meets a failure after a step other than TRY, CATCH or FINALLY. */
	boolean exitingFlow;
	/** The failure that the last CATCH took. */
	Exception lastFailureCaught;

	private final FlowRoot root;
	private final IData pipeline;
	private final Namespace namespace;
	private final ArrayList<FlowElement> stack = new ArrayList<FlowElement>();
	private final FlowExceptionHandler handler = new FlowExceptionHandler();
	private FlowElement last;
	private Exception error;
	private Exception lastFailure;
	private IData lastErrorInfo;

	public FlowState(FlowRoot root, IData pipeline, Namespace namespace) {
		this.root = root;
		this.pipeline = pipeline;
		this.namespace = namespace;
	}

	/**
	 * Runs the flow to its end and returns the pipeline.
	 *
	 * @throws Exception the failure that ended the flow
	 */
	public IData invoke() throws Exception {
		enter(root);
		while (!stack.isEmpty()) {
			checkTimeouts();
			FlowElement cur = current();
			if (cur.isDone() || !cur.isEnabled()) {
				pop();
			} else {
				cur.invoke(this);
			}
		}
		if (error != null) {
			throw error;
		}
		return pipeline;
	}

	/** Ends the outermost step whose time ran out, and everything it runs, with a timeout failure. */
	private void checkTimeouts() {
		for (int i = 0; i < stack.size(); i++) {
			FlowElement e = stack.get(i);
			if (e.isExpired()) {
				while (stack.size() > i + 1) {
					pop();
				}
				setError(new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.TIMEOUT, "",
						new Object[] { e.getVerboseName() }));
				e.setDone(true);
				return;
			}
		}
	}

	private void enter(FlowElement e) {
		e.setDone(false);
		e.setNodeIndex(0);
		e.previousChild = null;
		e.skipped = false;
		e.timerTask = null;
		stack.add(e);
		if (e.isEnabled()) {
			e.init(this);
			e.startTimer(this);
		}
	}

	private void pop() {
		FlowElement e = stack.remove(stack.size() - 1);
		e.cancelTimer();
		last = e;
		FlowElement parent = current();
		if (parent != null && e.isEnabled() && !e.skipped) {
			parent.previousChild = e;
		}
	}

	/** The running step, or null when the flow has ended. */
	public FlowElement current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** The step popped last. */
	public FlowElement last() {
		return last;
	}

	/** Enters the current step's child at its node index, or returns null when none is left. */
	public FlowElement pushNextNode() {
		FlowElement parent = current();
		FlowElement child = parent.getNodeAt(parent.getNodeIndex());
		if (child == null) {
			return null;
		}
		parent.nextNodeIndex();
		enter(child);
		return child;
	}

	/** Sets the current step's node index; an index past the end leaves no child to run. */
	public void setNextNode(int index) {
		current().setNodeIndex(index);
	}

	public boolean hasMoreNodes() {
		FlowElement cur = current();
		return cur.getNodeIndex() < cur.getNodeCount();
	}

	/** Marks the current step done. */
	public void setDone(boolean done) {
		current().setDone(done);
	}

	public static boolean isRoot(FlowElement e) {
		return e instanceof FlowRoot;
	}

	/** True: the steps run one at a time through this state. */
	public boolean isIncremental() {
		return true;
	}

	public IData getPipeline() {
		return pipeline;
	}

	public Namespace getNamespace() {
		return namespace;
	}

	public FlowRoot getRoot() {
		return root;
	}

	public Exception getError() {
		return error;
	}

	public void setError(Exception e) {
		error = e;
		if (e != null) {
			handler.setException(e, root.getNSName());
		}
	}

	public void clearError() {
		error = null;
	}

	public FlowExceptionHandler getFlowExceptionHandler() {
		return handler;
	}

	/** Keeps the error record of the last failure. */
	public void setLastErrorInfo(IData info) {
		lastErrorInfo = info;
	}

	/** Keeps the last failure that a CATCH or FINALLY was entered for. */
	public void setLastFailure(Exception e) {
		lastFailure = e;
	}

	public FlowExit getExit() {
		return exit;
	}

	public void setExit(FlowExit e) {
		exit = e;
	}

	/** True while an exit is pending that the current step does not take as a CONTINUE. */
	public boolean shouldExit() {
		return exit != null && !shouldIterate();
	}

	/** True when a BREAK or an exit from $loop leaves the given loop. */
	public boolean shouldExitImmediately(FlowElement e) {
		return exit != null && FlowExit.FROM_LOOP.equals(exit.from) && isTarget(exit, e);
	}

	/** True when a CONTINUE ends the current pass of the current loop. */
	public boolean shouldIterate() {
		return exit != null && FlowExit.FROM_ITERATION.equals(exit.from) && isTarget(exit, current());
	}

	/**
	 * Called by a step that ends because of an exit: when the step is the
	 * one the exit leaves, the exit is done, and a failure exit becomes the
	 * step's error.
	 */
	public void willHandleExit() {
		FlowExit e = exit;
		if (e != null && isTarget(e, current())) {
			e.exitDone = true;
			setExit(null);
			if (e.signal != 0) {
				setError(e.getFailure());
			}
		}
	}

	/** Whether the exit leaves the given step. */
	static boolean isTarget(FlowExit exit, FlowElement e) {
		if (e == null) {
			return false;
		}
		String from = exit.from;
		if (from == null || FlowExit.FROM_PARENT.equals(from)) {
			return exit.getParent() == null ? isRoot(e) : e == exit.getParent();
		}
		if (FlowExit.FROM_FLOW.equals(from)) {
			return isRoot(e);
		}
		if (FlowExit.FROM_LOOP.equals(from) || FlowExit.FROM_ITERATION.equals(from)) {
			return FlowExit.isLoop(e);
		}
		return from.equals(e.getName());
	}

	public String toString() {
		return root.getNSName() + " at " + (current() == null ? "end" : current().getPath());
	}
}
