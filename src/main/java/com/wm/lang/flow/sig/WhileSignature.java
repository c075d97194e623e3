/*
 * Runs the generic signature walk for a while step, then, once the walk is done, creates a
 * $iterationCount field in the input of a scope built from the pipeline.
 */
package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowWhile;
import com.wm.lang.flow.MapWmPathInfo;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.WmPathItem;

public class WhileSignature extends Signature {

	MapWmPathInfo	inPath;
	MapWmPathInfo	outPath;
	
	public WhileSignature(FlowWhile node, Namespace ns) {
		super(node, ns);
	}

	public void addSignature(NSSignature pipeline, FlowElement node) {
		addSignature(pipeline, node, false);
	}

	public void addSignature(NSSignature pipeline, FlowElement node, boolean all) {
		//check if this node is disabled
		if (!this.node.isEnabled()){
			return;
		}
		super.addSignature(pipeline, node, all);
		// The done flag comes from the superclass walk, and $iterationCount is added only after it
		// is set.
		if (done) {
			NSSignature scope = createScope(pipeline);
			addWhileParameters(scope);
		}
	}
	
  /** Sets the available parameters of a Signature based on a while node, i.e. $iterationCount. */
	void addWhileParameters(NSSignature sig) {
		// With no signature or input record there is nothing to add to, so the call does nothing.
		if (sig == null || sig.getInput() == null) {
			return;
		}

		NSRecord pipeline = sig.getInput();
		WmPathItem wpi = new WmPathItem("$iterationCount", null, -1, -1, -1, 1, 0);
		NSRecordWmPathProcessor.create(pipeline, wpi);
	}
}
