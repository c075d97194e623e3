package com.wm.lang.ns;

/**
 * The kind of a service (<code>flow</code>, <code>referenceData</code>, ...) with its sub-type.
 */
public class NSServiceType extends NSType {

	private NSServiceType(String type, String subType) {
		super(type, subType);
	}

	public static NSServiceType create(String type, String subType) {
		return new NSServiceType(type, subType);
	}
}
