package com.wm.app.b2b.client.json;

import com.fasterxml.jackson.core.JsonStreamContext;

import java.util.LinkedList;

/**
 * The path of a field in a JSON document, normalized as "/a/b": the names of
 * the enclosing fields, array levels left out. The root is {@link #DEFAULT_PATH}.
 */
public class JsonFieldPath {

	public static final String DEFAULT_PATH = "/";

	private final String normalizedPath;

	public JsonFieldPath() {
		normalizedPath = DEFAULT_PATH;
	}

	/** The path of the value that the parsing context holds (its current field). */
	public JsonFieldPath(JsonStreamContext ctx) {
		LinkedList<String> names = new LinkedList<String>();
		for (; ctx != null; ctx = ctx.getParent()) {
			if (ctx.inObject() && ctx.getCurrentName() != null) {
				names.addFirst(ctx.getCurrentName());
			}
		}
		normalizedPath = DEFAULT_PATH + String.join("/", names);
	}

	public String getNormalizedPath() {
		return normalizedPath;
	}
}
