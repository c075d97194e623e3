package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowRetry;
import com.wm.lang.ns.Namespace;

/**
 * Signature for a REPEAT step: its children, in order, as one pass leaves the pipeline.
 */
public class RetrySignature extends Signature {

	public RetrySignature(FlowRetry node, Namespace ns) {
		super(node, ns);
	}
}
