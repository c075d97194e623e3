package com.wm.lang.ns;

/**
 * The type of a trigger node, keyed by the kind of trigger (<code>mqtt-trigger</code>, ...).
 */
public class NSTriggerType extends NSType {

	private NSTriggerType(String type) {
		super(type);
	}

	public static NSTriggerType create(String type) {
		return new NSTriggerType(type);
	}
}
