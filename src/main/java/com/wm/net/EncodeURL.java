/*
 * Both methods look up EncUtil.getNetEncoding on each call, so a change of that encoding applies
 * to later calls.
 */
package com.wm.net;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import com.wm.util.EncUtil;

/**
 * application/x-www-form-urlencoded text in the server's network encoding: "a b&c" is "a+b%26c".
 */
public class EncodeURL {

	private EncodeURL() {
	}

	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, EncUtil.getNetEncoding());
		} catch (UnsupportedEncodingException e) {
			// The checked exception is rethrown unchecked, so callers need no try block; it arises
			// only when the configured encoding is unsupported.
			throw new IllegalStateException(e);
		}
	}

	public static String decode(String s) {
		try {
			return URLDecoder.decode(s, EncUtil.getNetEncoding());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
