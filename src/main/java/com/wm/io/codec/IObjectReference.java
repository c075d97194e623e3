package com.wm.io.codec;

/**
 * A reference to a value already encoded in the session.
 */
public interface IObjectReference {

	/** The value the codec writes in place of the object (its number in the session). */
	Object getReferenceValue();
}
