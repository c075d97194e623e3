package com.wm.util.coder;

import com.wm.data.IData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The common base of the coders that turn an IData into bytes and back
 * (XML, JSON, Avro).
 */
public abstract class IDataCoder {

	/** The MIME type of the encoded form. */
	public abstract String getContentType();

	/** Writes the document to the stream. */
	public abstract void encode(OutputStream out, IData data) throws IOException, InvalidDatatypeException;

	/** Reads one document from the stream. */
	public abstract IData decode(InputStream in) throws IOException, InvalidDatatypeException;
}
