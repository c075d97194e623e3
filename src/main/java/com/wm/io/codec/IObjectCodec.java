package com.wm.io.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes an object graph to a stream and reads it back; the referer keeps
 * the objects of one encode or decode session so shared ones are written once.
 */
public interface IObjectCodec {

	void encode(Object value, OutputStream os, IObjectReferer referer) throws IOException, CodecException;

	Object decode(InputStream is, IObjectReferer referer) throws IOException, CodecException;
}
