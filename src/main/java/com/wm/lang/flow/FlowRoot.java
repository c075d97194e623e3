package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.flow.sig.SignatureState;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * The top of a flow service's step tree: a sequence named after its
 * service. Its steps get ids that tell them apart in step paths.
 */
public class FlowRoot extends FlowSequence {

	private String nsName;

	public FlowRoot(Values val) {
		super(val);
		type = TYPE_ROOT;
		assignIDs();
	}

	public FlowRoot(IData val) {
		super(val);
		type = TYPE_ROOT;
		assignIDs();
	}

	/** The full name of the service this flow is. */
	public String getNSName() {
		return nsName;
	}

	public void setNSName(String nsName) {
		this.nsName = nsName;
	}

	/** Numbers every step of the tree, maps included, in tree order: the root 0, its steps from 1. */
	public void assignIDs() {
		assign(this, new int[] { 0 });
	}

	private static void assign(FlowElement e, int[] next) {
		e.setID(next[0]++);
		if (e.input_map != null) {
			assign(e.input_map, next);
		}
		if (e.output_map != null) {
			assign(e.output_map, next);
		}
		FlowElement[] children = e.getNodes();
		if (children != null) {
			for (FlowElement c : children) {
				assign(c, next);
			}
		}
	}

	public SignatureState getSignatureState(Namespace ns, NSSignature serviceSig) {
		return new SignatureState(this, ns, serviceSig);
	}

	/**
	 * Runs the flow over the pipeline, on a copy of the tree so that runs
	 * of the same service do not share their step state.
	 *
	 * @return the pipeline
	 * @throws Exception the failure that ended the flow
	 */
	public IData invoke(Namespace ns, IData pipeline) throws Exception {
		return new FlowState((FlowRoot) deepClone(), pipeline, ns).invoke();
	}
}
