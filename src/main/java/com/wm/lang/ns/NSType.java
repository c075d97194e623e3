package com.wm.lang.ns;

import java.util.Objects;

/**
 * The kind of a namespace node: a key (<code>record</code>, <code>service</code>,
 * <code>connectorAccount</code>, ...) and an optional sub-type. Types compare by both.
 */
public class NSType {

	/** Key of a type that is not known. */
	public static final String UNKNOWN = "unknown";

	protected String type;
	protected String subType;

	protected NSType(String type) {
		this(type, null);
	}

	protected NSType(String type, String subType) {
		this.type = type;
		this.subType = subType;
	}

	/** A type whose kind is not known. */
	public static NSType create() {
		return new NSType(UNKNOWN);
	}

	/** The type with this key and sub-type. */
	public static NSType create(String type, String subType) {
		return new NSType(type, subType);
	}

	public String getType() {
		return type;
	}

	public String getSubType() {
		return subType;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NSType)) {
			return false;
		}
		NSType t = (NSType) o;
		return Objects.equals(type, t.type) && Objects.equals(subType, t.subType);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, subType);
	}

	@Override
	public String toString() {
		return subType == null ? type : type + "/" + subType;
	}
}
