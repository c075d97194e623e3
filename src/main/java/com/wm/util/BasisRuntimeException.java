package com.wm.util;

/**
 * An unchecked failure named by a message id, with the values the message speaks of:
 * "[id] value, value".
 */
public class BasisRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BasisRuntimeException(String msgId, String[] args) {
		super("[" + msgId + "]" + (args == null || args.length == 0 ? "" : " " + String.join(", ", args)));
	}
}
