package com.wm.io.codec;

/**
 * Receives one decoded value.
 */
public interface IDecodeContainer {

	/** Sets a newly decoded value, which later references may name. */
	void setDecodedValue(Object value);

	/** Sets the value to the earlier one that the reference value names. */
	void setReferenceValue(Object referenceValue);

	Object getValue();
}
