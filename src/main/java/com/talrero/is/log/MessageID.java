package com.talrero.is.log;

/**
 * The id of a catalogued message: component (product group and component, e.g. "ISS"), major
 * (facility) and minor (message code) numbers.
 */
public class MessageID {

	private final String component;
	private final int major;
	private final int minor;

	public MessageID(String component, int major, int minor) {
		this.component = component;
		this.major = major;
		this.minor = minor;
	}

	public String getComponent() {
		return component;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}
}
