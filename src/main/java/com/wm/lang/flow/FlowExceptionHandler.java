package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * Keeps the last failure of a running flow as the error record that a
 * CATCH step reports: the message, the failure's class and the service.
 */
public class FlowExceptionHandler {

	private IData exception;

	/** Records a failure raised in the named service. */
	public void setException(Exception e, String service) {
		IData info = IDataFactory.create();
		IDataCursor c = info.getCursor();
		IDataUtil.put(c, "error", e.getMessage() != null ? e.getMessage() : e.toString());
		IDataUtil.put(c, "errorType", e.getClass().getName());
		IDataUtil.put(c, "service", service);
		c.destroy();
		exception = info;
	}

	/** The record of the last failure, or null. */
	public IData getException() {
		return exception;
	}

	public void resetException() {
		exception = null;
	}
}
