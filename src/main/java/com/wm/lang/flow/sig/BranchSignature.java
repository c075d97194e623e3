package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowBranch;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

/**
 * Signature for a BRANCH step: one child runs. Where the selected node is in a child, that child
 * alone is collected; else every child is, as any of them may have run.
 */
public class BranchSignature extends Signature {

	public BranchSignature(FlowBranch node, Namespace ns) {
		super(node, ns);
	}

	@Override
	public void addSignature(NSSignature pipeline, FlowElement selected, boolean isDeep) {
		if (skips(pipeline, selected, isDeep)) {
			return;
		}
		NSSignature scope = createScope(pipeline);
		FlowElement[] list = node.getNodes();
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i].isEnabled() && contains(list[i], selected)) {
				SignatureState.collectSignature(scope, list[i], selected, namespace, isDeep);
				done = true;
				break;
			}
		}
		for (int i = 0; !done && list != null && i < list.length; i++) {
			if (list[i].isEnabled()) {
				SignatureState.collectSignature(scope, list[i], selected, namespace, isDeep);
			}
		}
		recoverScope(pipeline.getInput(), scope.getInput());
		done |= contains(node, selected);
	}
}
