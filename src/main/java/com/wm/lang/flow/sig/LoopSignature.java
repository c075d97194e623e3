package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowLoop;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.WmPathInfo;

/**
 * Signature for a LOOP step. During a pass the in-array holds one entry, so inside the loop its
 * field has one dimension less, and so have the in-array and out-array of the output view. Once
 * the loop is over, the in-array is a list again and the out-array gathers what the passes left.
 */
public class LoopSignature extends Signature {

	public LoopSignature(FlowLoop node, Namespace ns) {
		super(node, ns);
	}

	@Override
	public void addSignature(NSSignature pipeline, FlowElement selected, boolean isDeep) {
		if (skips(pipeline, selected, isDeep)) {
			return;
		}
		FlowLoop loop = (FlowLoop) node;
		NSSignature scope = createScope(pipeline);
		boolean reduced = dimReduction(scope.getInput(), loop.getInArray());
		boolean sameArray = loop.getOutArray() != null && loop.getOutArray().equals(loop.getInArray());
		if (!sameArray) {
			dimReduction(scope.getInput(), loop.getOutArray());
		}
		collectChildren(scope, selected, isDeep);
		if (done && node != selected) {
			dimReduction(scope.getOutput(), loop.getInArray());
			if (!sameArray) {
				dimReduction(scope.getOutput(), loop.getOutArray());
			}
		} else {
			NSField in = reduced ? get(scope.getInput(), loop.getInArray()) : null;
			if (in != null) {
				in.setDimensions(in.getDimensions() + 1);
			}
			NSField out = get(scope.getInput(), loop.getOutArray());
			if (out != null && !sameArray) {
				out.setDimensions(out.getDimensions() + 1);
			}
			done = node == selected;
		}
		recoverScope(pipeline.getInput(), scope.getInput());
	}

	/** Drops one dimension of the array field at the path; false where there is no such array. */
	public static boolean dimReduction(NSRecord record, String path) {
		NSField field = get(record, path);
		if (field == null || field.getDimensions() < 1) {
			return false;
		}
		field.setDimensions(field.getDimensions() - 1);
		return true;
	}

	/** The field at the path in the record itself, not in a document type it refers to. */
	private static NSField get(NSRecord record, String path) {
		return record == null || path == null ? null
				: NSRecordWmPathProcessor.get(record, WmPathInfo.parsePath(path), false);
	}
}
