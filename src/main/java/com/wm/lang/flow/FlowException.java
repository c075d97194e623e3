package com.wm.lang.flow;

import com.wm.util.ServerException;

/**
 * A failure raised by a flow step, with its message from a flow bundle.
 */
public class FlowException extends ServerException {

	private static final long serialVersionUID = 1L;

	/** A failure with a plain message, as an EXIT step raises it. */
	public FlowException(String message) {
		super(message);
	}

	public FlowException(Class bundleClass, String bundleKey, String sourceId) {
		super(bundleClass, bundleKey, sourceId);
	}

	public FlowException(Class bundleClass, String bundleKey, String sourceId, Object[] subs) {
		super(bundleClass, bundleKey, sourceId, subs);
	}
}
