package com.wm.lang.flow.sig;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSRecordUtil;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.WmPathInfo;

/**
 * Collects what a step does to the pipeline signature: the input side is the pipeline, the
 * output side the pipeline as the flow's output view shows it. This base collector runs the
 * children of a step in order, within the step's scope, and stops once the selected node is
 * reached ({@link #isDone()}). With <code>isDeep</code> a selected step's own children are
 * collected too, so that the pipeline is the one after it.
 */
public class Signature {

	/** The hint key of a field that the selected step sets. */
	public static final String KEY_MARKED = "pipelineMark";

	protected FlowElement node;
	protected Namespace namespace;
	protected boolean done;

	public Signature(FlowElement node, Namespace ns) {
		this.node = node;
		this.namespace = ns;
	}

	public boolean isDone() {
		return done;
	}

	public void addSignature(NSSignature pipeline, FlowElement selected) {
		addSignature(pipeline, selected, false);
	}

	public void addSignature(NSSignature pipeline, FlowElement selected, boolean isDeep) {
		if (skips(pipeline, selected, isDeep)) {
			return;
		}
		NSSignature scope = createScope(pipeline);
		collectChildren(scope, selected, isDeep);
		recoverScope(pipeline.getInput(), scope.getInput());
		done |= node == selected;
	}

	/**
	 * True where the step adds nothing: it is disabled or there is no pipeline, or it is the
	 * selected step and not looked into (the walk is then done).
	 */
	boolean skips(NSSignature pipeline, FlowElement selected, boolean isDeep) {
		if (!node.isEnabled() || pipeline == null) {
			return true;
		}
		if (node == selected && !isDeep) {
			done = true;
			return true;
		}
		return false;
	}

	/**
	 * Collects the enabled children in order. A child whose collector stops the walk ends it: the
	 * selected node was reached, or a step (BREAK, CONTINUE, UNTIL) after which nothing more of this
	 * step runs.
	 */
	void collectChildren(NSSignature scope, FlowElement selected, boolean isDeep) {
		FlowElement[] list = node.getNodes();
		for (int i = 0; list != null && i < list.length; i++) {
			if (!list[i].isEnabled()) {
				continue;
			}
			if (SignatureState.collectSignature(scope, list[i], selected, namespace, isDeep)) {
				done = contains(list[i], selected);
				break;
			}
		}
	}

	/** True where the element is the node or one of its children, maps included. */
	static boolean contains(FlowElement node, FlowElement element) {
		for (FlowElement e = element; e != null; e = e.getParent()) {
			if (e == node) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The part of the pipeline the step sees: with a scope, the record at that path of the input
	 * (added where it is missing); else the pipeline itself. The records are shared, so what is
	 * collected into the scope is in the pipeline.
	 */
	public NSSignature createScope(NSSignature pipeline) {
		String scope = node.getScope();
		if (scope == null || scope.length() == 0 || pipeline.getInput() == null) {
			return new NSSignature(pipeline.getInput(), pipeline.getOutput());
		}
		NSField f = NSRecordWmPathProcessor.create(pipeline.getInput(), WmPathInfo.parsePath(scope));
		NSRecord in = f instanceof NSRecord && !(f instanceof NSRecordRef) ? (NSRecord) f : new NSRecord(namespace);
		return new NSSignature(in, pipeline.getOutput());
	}

	/** Puts a scope's fields back into the pipeline where the scope is not part of it. */
	public void recoverScope(NSRecord pipeline, NSRecord scope) {
		if (pipeline != null && scope != null && pipeline != scope && !within(scope, pipeline)) {
			NSRecordUtil.merge(scope, pipeline);
		}
	}

	/** True where the field belongs to the record or to a record below it, not to a referenced document type. */
	static boolean within(NSField field, NSRecord record) {
		for (NSRecord r = field.getParentRecord(); r != null; r = r.getParentRecord()) {
			if (r == record) {
				return true;
			}
		}
		return false;
	}

	/** Marks (or unmarks) every field of the record, and the fields below them, as set by the selected step. */
	public static void markNode(NSRecord record, boolean mark) {
		NSField[] fields = record == null ? null : record.getFieldNodes();
		for (int i = 0; fields != null && i < fields.length; i++) {
			mark(fields[i], mark);
			if (fields[i] instanceof NSRecord && !(fields[i] instanceof NSRecordRef)) {
				markNode((NSRecord) fields[i], mark);
			}
		}
	}

	static void mark(NSField field, boolean mark) {
		IData hints = field.getHints();
		if (!mark && hints == null) {
			return;
		}
		// a copy, as a cloned field shares its hints with the field it was cloned from
		field.setHints(hints = hints == null ? IDataFactory.create() : IDataUtil.clone(hints));
		IDataCursor c = hints.getCursor();
		if (mark) {
			IDataUtil.put(c, KEY_MARKED, "true");
		} else {
			IDataUtil.remove(c, KEY_MARKED);
		}
		c.destroy();
	}
}
