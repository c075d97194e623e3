package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * A flow service: a service node whose steps are a {@link FlowRoot}, built
 * from the flow definition that comes with the node and run by a
 * {@link FlowState} for each call.
 */
public class FlowService extends NSService {

	private final FlowRoot flow;

	/**
	 * @param node the service node's data
	 * @param flowDef the flow definition: the root step, with its steps under "nodes"
	 */
	public FlowService(Namespace ns, IData node, IData flowDef) {
		super(ns, Values.use(node));
		flow = new FlowRoot(definition(flowDef));
		flow.setNSName(getNSName().getFullName());
		flow.init(ns);
	}

	/** The definition with every step list as a Values[], the form the steps are built from. */
	static Values definition(IData data) {
		Values v = Values.use(data);
		Object nodes = v.get(FlowElement.KEY_ELEMENT_NODES);
		if (nodes instanceof IData[]) {
			IData[] in = (IData[]) nodes;
			Values[] out = new Values[in.length];
			for (int i = 0; i < in.length; i++) {
				out[i] = definition(in[i]);
			}
			v.put(FlowElement.KEY_ELEMENT_NODES, out);
		}
		return v;
	}

	/** The flow definition as it is now, every step list as an IData[], as node files hold it. */
	public IData getFlowData() {
		return data(flow);
	}

	/** A step, or the data of a step's map, with its step list as an IData[]. */
	static IData data(Object step) {
		IData d = step instanceof FlowElement ? ((FlowElement) step).getAsData() : (IData) step;
		Values v = Values.use(d);
		Object nodes = v.get(FlowElement.KEY_ELEMENT_NODES);
		if (nodes instanceof java.util.List) {
			java.util.List<?> in = (java.util.List<?>) nodes;
			IData[] out = new IData[in.size()];
			for (int i = 0; i < out.length; i++) {
				out[i] = data(in.get(i));
			}
			v.put(FlowElement.KEY_ELEMENT_NODES, out);
		}
		return d;
	}

	public FlowRoot getFlowRoot() {
		return flow;
	}

	/** Runs the flow over the pipeline and returns the pipeline. */
	public IData invoke(IData pipeline) throws Exception {
		return flow.invoke(getNamespace(), pipeline);
	}
}
