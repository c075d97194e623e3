/*
 * Works out how a MAP step changes the pipeline signature. addSignature narrows the pipeline to
 * the step's scope, applies collectMap and merges the scope back; InvokeSignature also calls
 * collectMap for its input and output maps. collectMap changes the shared record in place, child
 * by child in order, so a drop sees fields an earlier link or set added.
 */
package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowMap;
import com.wm.lang.flow.FlowMapCopy;
import com.wm.lang.flow.FlowMapDelete;
import com.wm.lang.flow.FlowMapInvoke;
import com.wm.lang.flow.FlowMapSet;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSRecordUtil;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

/**
 * Signature for a MAP step: the links add their targets (with the fields of a copied record),
 * the set values add their fields, the drops remove theirs and the transformers add their
 * service's output.
 */
public class MapSignature extends Signature {

	public MapSignature(FlowMap node, Namespace ns) {
		super(node, ns);
	}

	@Override
	public void addSignature(NSSignature pipeline, FlowElement selected, boolean isDeep) {
		if (!node.isEnabled() || pipeline == null) {
			return;
		}
		NSSignature scope = createScope(pipeline);
		// True only where the selected node is this map or lies inside it.
		done = collectMap(scope.getInput(), (FlowMap) node, selected, namespace);
		recoverScope(pipeline.getInput(), scope.getInput());
	}

	/** Applies the map to the pipeline record; true where the selected node is the map or in it. */
	static boolean collectMap(NSRecord in, FlowMap map, FlowElement selected, Namespace ns) {
		if (map == null || !map.isEnabled() || in == null) {
			return false;
		}
		// Worked out once for the whole map, so every target is marked when the selection is
		// anywhere in it.
		boolean mark = contains(map, selected);
		FlowElement[] list = map.getNodes();
		for (int i = 0; list != null && i < list.length; i++) {
			FlowElement e = list[i];
			if (!e.isEnabled()) {
				continue;
			}
			NSField target = null;
			if (e instanceof FlowMapCopy && ((FlowMapCopy) e).getParsedTo() != null) {
				FlowMapCopy copy = (FlowMapCopy) e;
				NSField from = NSRecordWmPathProcessor.get(in, copy.getMapFrom());
				// The target path is created where absent; a record source then lends its fields,
				// unless either side is a reference or both are the same record.
				target = NSRecordWmPathProcessor.create(in, copy.getParsedTo().getPathItems());
				if (from instanceof NSRecord && !(from instanceof NSRecordRef) && target instanceof NSRecord
						&& !(target instanceof NSRecordRef) && from != target) {
					NSRecordUtil.merge((NSRecord) from, (NSRecord) target);
				}
			} else if (e instanceof FlowMapSet && ((FlowMapSet) e).getParsedPath() != null) {
				target = NSRecordWmPathProcessor.create(in, ((FlowMapSet) e).getParsedPath().getPathItems());
			} else if (e instanceof FlowMapDelete) {
				NSField f = NSRecordWmPathProcessor.get(in, ((FlowMapDelete) e).getField());
				// Only fields held by the record itself are removed, not those of a referenced
				// document type.
				if (f != null && within(f, in)) {
					f.getParentRecord().removeField(f);
				}
			} else if (e instanceof FlowMapInvoke) {
				// A transformer merges its service's output into the record; its output side is
				// null.
				new InvokeSignature((FlowMapInvoke) e, ns).addSignature(new NSSignature(in, null), selected, true);
			}
			if (target != null && mark) {
				mark(target, true);
				if (target instanceof NSRecord && !(target instanceof NSRecordRef)) {
					markNode((NSRecord) target, true);
				}
			}
		}
		return mark;
	}
}
