package com.wm.util;

/**
 * An unchecked failure whose message is the text of a message id in the basis bundle,
 * with the values the message speaks of.
 */
public class BasisRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BasisRuntimeException(String msgId, String[] args) {
		super(new LocalizedExceptionInfo("com.wm.util.resources.BasisExceptionBundle", msgId, args,
				BasisRuntimeException.class.getClassLoader()).formatMsgOnly());
	}
}
