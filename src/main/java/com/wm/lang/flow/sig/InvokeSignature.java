package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowInvoke;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordUtil;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

/**
 * Signature for an INVOKE step: its input map, then the output of the invoked service (as the
 * namespace declares it) merged into the pipeline, then its output map.
 */
public class InvokeSignature extends Signature {

	public InvokeSignature(FlowInvoke node, Namespace ns) {
		super(node, ns);
	}

	@Override
	public void addSignature(NSSignature pipeline, FlowElement selected, boolean isDeep) {
		if (!node.isEnabled() || pipeline == null) {
			return;
		}
		NSSignature scope = createScope(pipeline);
		if (MapSignature.collectMap(scope.getInput(), node.getInputMap(), selected, namespace)) {
			done = true;
		} else {
			NSNode svc = namespace == null || ((FlowInvoke) node).getService() == null ? null
					: namespace.getNode(((FlowInvoke) node).getService());
			NSSignature sig = svc instanceof NSService ? ((NSService) svc).getSignature() : null;
			if (sig != null && sig.getOutput() != null) {
				NSRecord out = (NSRecord) sig.getOutput().deepClone();
				markNode(out, node == selected);
				NSRecordUtil.merge(out, scope.getInput());
			}
			MapSignature.collectMap(scope.getInput(), node.getOutputMap(), selected, namespace);
			done = contains(node, selected);
		}
		recoverScope(pipeline.getInput(), scope.getInput());
	}
}
