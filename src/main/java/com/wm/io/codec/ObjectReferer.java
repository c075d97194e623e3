package com.wm.io.codec;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The codec's referer for one encode or decode session: values are numbered in the
 * order they are coded, and an object met again (the same instance) is written as its
 * number.
 */
public class ObjectReferer implements IObjectReferer {

	private final Map<Object, Integer> encoded = new IdentityHashMap<Object, Integer>();
	private final List<Object> decoded = new ArrayList<Object>();
	private int count;

	@Override
	public IObjectReference beginEncode(Object value) {
		int index = count++;
		if (value == null) {
			return null;
		}
		final Integer earlier = encoded.get(value);
		if (earlier == null) {
			encoded.put(value, index);
			return null;
		}
		return new IObjectReference() {
			@Override
			public Object getReferenceValue() {
				return earlier;
			}
		};
	}

	@Override
	public IDecodeContainer beginDecode() {
		final int index = decoded.size();
		decoded.add(null);
		return new IDecodeContainer() {
			private Object value;

			@Override
			public void setDecodedValue(Object v) {
				value = v;
				decoded.set(index, v);
			}

			@Override
			public void setReferenceValue(Object ref) {
				setDecodedValue(decoded.get((Integer) ref));
			}

			@Override
			public Object getValue() {
				return value;
			}
		};
	}
}
