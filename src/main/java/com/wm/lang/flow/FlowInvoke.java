package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSService;
import com.wm.util.Values;

/**
 * INVOKE: runs a service of the namespace over the pipeline, with the
 * step's input map applied before and its output map after.
 */
public class FlowInvoke extends KeyedFlowElement {

	public static final String KEY_INVOKE_SERVICE = "service";

	NSName service;

	public FlowInvoke(Values val) {
		super(val);
		if (type == null) {
			type = TYPE_INVOKE;
		}
	}

	public NSName getService() {
		return service;
	}

	public boolean hasNodes() {
		return false;
	}

	public void invoke(FlowState state) {
		try {
			call(state, state.getPipeline());
		} catch (Exception e) {
			state.setError(e);
		}
		state.setDone(true);
	}

	/** Maps the input, runs the service over the document (the pipeline or a for-each element), merges its output into it and maps the output. */
	void call(FlowState state, IData pipe) throws Exception {
		NSNode node = service == null ? null : state.getNamespace().getNode(service);
		if (!(node instanceof NSService)) {
			throw new FlowException(FlowExceptionBundle.class, FlowExceptionBundle.BAD_PROP_SERVICE, "",
					new Object[] { getVerboseName(), String.valueOf(service), state.getRoot().getNSName() });
		}
		if (input_map != null) {
			input_map.apply(state, pipe);
		}
		IData out = ((NSService) node).invoke(pipe);
		if (out != null && out != pipe) {
			IDataUtil.copy(out, pipe);
		}
		if (output_map != null) {
			output_map.apply(state, pipe);
		}
	}

	/** The messages of a validation result, one a line, or "" for none. */
	public static String getValidationMsgs(IData result) {
		StringBuilder sb = new StringBuilder();
		if (result != null) {
			IDataCursor c = result.getCursor();
			IData[] errors = IDataUtil.getIDataArray(c, "errors");
			c.destroy();
			for (int i = 0; errors != null && i < errors.length; i++) {
				IDataCursor ec = errors[i].getCursor();
				String path = IDataUtil.getString(ec, "pathName");
				String msg = IDataUtil.getString(ec, "errorMessage");
				ec.destroy();
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(path == null ? "" : path + ": ").append(msg);
			}
		}
		return sb.toString();
	}

	void read(Values val) {
		if (val != null) {
			String s = val.getNonEmptyString(KEY_INVOKE_SERVICE);
			service = s == null ? null : NSName.create(s);
		}
	}

	Values write(Values v) {
		put(v, KEY_INVOKE_SERVICE, service == null ? null : service.getFullName());
		return v;
	}
}
