package com.wm.io.codec;

/**
 * The table of the objects of one encode or decode session. Each value coded
 * (each call of the codec on a value) begins with one call here, on both
 * sides in the same order, so both number the values alike.
 */
public interface IObjectReferer {

	/** Null for a value not seen before in this session, else a reference to the earlier one. */
	IObjectReference beginEncode(Object value);

	/** The container that receives the next decoded value. */
	IDecodeContainer beginDecode();
}
