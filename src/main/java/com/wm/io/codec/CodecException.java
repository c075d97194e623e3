package com.wm.io.codec;

import com.wm.util.LocalizedException;

/**
 * An object that cannot be encoded or decoded; the message comes from the
 * basis bundle by key (BAC.0005.xxxx).
 */
public class CodecException extends LocalizedException {

	private static final long serialVersionUID = 1L;

	private static final String BUNDLE = "com.wm.util.resources.BasisExceptionBundle";

	public CodecException(String key) {
		super(BUNDLE, key, (Object[]) null, CodecException.class.getClassLoader());
	}

	public CodecException(String key, String[] args) {
		super(BUNDLE, key, args, CodecException.class.getClassLoader());
	}

	public CodecException(String key, String[] args, Throwable cause) {
		super(BUNDLE, key, cause, args, CodecException.class.getClassLoader());
	}

	public CodecException(Throwable cause) {
		super(cause);
	}
}
