/*
 * Turns an IData tree into XML text and reads that text back into a new IData. On the way out,
 * encode walks each document's cursor through writeData and writeValue, which pick an element tag
 * from the value's runtime type. On the way in, decode reads with a StAX reader that has DTDs and
 * external entities switched off. readData and readValue mirror the writer, and each read leaves
 * the reader on the value's end tag. Both sides share the tag names, the name attribute on entries
 * and the class attribute on arrays.
 */
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.codec.CodecObjectInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Writes an IData as XML and reads it back. Each entry is an element named
 * after the type of its value, with the key in the <code>name</code> attribute:
 * <PRE>
 * &lt;IData&gt;
 *   &lt;string name="a"&gt;text&lt;/string&gt;
 *   &lt;data name="doc"&gt; ...entries... &lt;/data&gt;
 *   &lt;array name="list" class="java.lang.String"&gt;&lt;string&gt;x&lt;/string&gt;&lt;null/&gt;&lt;/array&gt;
 * &lt;/IData&gt;
 * </PRE>
 * Scalars: string, boolean, integer, long, short, byte, character, float,
 * double, bigdecimal, biginteger, date (milliseconds), bytes (base64).
 * Other serializable objects are kept as base64 of their Java serialization
 * (element <code>object</code>), read back through the class white list.
 */
public class IDataXMLCoder extends IDataCoder {

	/**
	 * Tag of the outermost element. encode writes it with no name attribute.
	 */
	private static final String ROOT = "IData";

	@Override
	public String getContentType() {
		return "text/xml";
	}

	/**
	 * The writer is flushed but never closed, so the caller's stream stays open and the caller
	 * must close it.
	 */
	@Override
	public void encode(OutputStream out, IData data) throws IOException {
		Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		writeData(w, ROOT, null, data, 0);
		w.write('\n');
		w.flush();
	}

	@Override
	public IData decode(InputStream in) throws IOException {
		try {
			XMLInputFactory f = XMLInputFactory.newInstance();
			// DTD processing and external entities are off before the reader is created, so the
			// input can pull in no outside content.
			f.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			// Coalescing joins adjacent text and CDATA pieces, so getElementText hands scalar one
			// string for the whole element.
			f.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
			XMLStreamReader r = f.createXMLStreamReader(in);
			try {
				// Moves past the declaration and any whitespace onto the root start tag, which
				// readData expects the reader to stand on.
				r.nextTag();
				return readData(r);
			} finally {
				r.close();
			}
		} catch (XMLStreamException e) {
			// StAX errors leave as IOException with the same message and cause, matching the
			// declared signature.
			throw new IOException(e.getMessage(), e);
		}
	}

	/** Reads the IData held in the file. */
	public IData readFromFile(File file) throws IOException {
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			return decode(in);
		}
	}

	/** Writes the IData to the file, replacing what it held. */
	public void writeToFile(File file, IData data) throws IOException {
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			encode(out, data);
		}
	}

	// ---- writing ------------------------------------------------------------

	private void writeData(Writer w, String tag, String name, IData data, int depth) throws IOException {
		open(w, tag, name, null);
		IDataCursor c = data.getCursor();
		boolean any = false;
		while (c.next()) {
			any = true;
			writeValue(w, c.getKey(), c.getValue(), depth + 1);
		}
		c.destroy();
		// The closing tag gets its own indented line only when there was at least one entry, so an
		// empty document prints as one line, such as <data name="x"></data>.
		if (any) {
			indent(w, depth);
		}
		w.write("</" + tag + ">");
	}

	/**
	 * The order of tests matters. byte[] is caught before the general array case, so it becomes
	 * one base64 element rather than an array of byte elements. String and Date are handled before
	 * typeOf. A value that typeOf does not know falls to Java serialization, and a
	 * non-serializable one throws InvalidDatatypeException.
	 */
	private void writeValue(Writer w, String name, Object v, int depth) throws IOException {
		indent(w, depth);
		if (v == null) {
			open(w, "null", name, null);
			w.write("</null>");
		} else if (v instanceof IData) {
			writeData(w, "data", name, (IData) v, depth);
		} else if (v instanceof byte[]) {
			scalar(w, "bytes", name, Base64.getEncoder().encodeToString((byte[]) v));
		} else if (v.getClass().isArray()) {
			// The class attribute is the component type's getName, for example int for int[] or
			// java.lang.String for String[], and loadClass turns it back. Items are written
			// without a name attribute.
			open(w, "array", name, v.getClass().getComponentType().getName());
			int n = Array.getLength(v);
			for (int i = 0; i < n; i++) {
				writeValue(w, null, Array.get(v, i), depth + 1);
			}
			if (n > 0) {
				indent(w, depth);
			}
			w.write("</array>");
		} else if (v instanceof String) {
			scalar(w, "string", name, (String) v);
		} else if (v instanceof Date) {
			// Kept as epoch milliseconds, so new Date(1000) becomes <date>1000</date> and no time
			// zone is involved.
			scalar(w, "date", name, Long.toString(((Date) v).getTime()));
		} else {
			String type = typeOf(v);
			if (type != null) {
				// The toString text of each of these types is what the matching valueOf or
				// constructor in scalar(String, String) parses back, so Double 1.5 is written as
				// 1.5.
				scalar(w, type, name, v.toString());
			} else if (v instanceof Serializable) {
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				try (ObjectOutputStream oout = new ObjectOutputStream(bout)) {
					oout.writeObject(v);
				}
				scalar(w, "object", name, Base64.getEncoder().encodeToString(bout.toByteArray()));
			} else {
				throw new InvalidDatatypeException("Cannot encode " + v.getClass().getName() + " as XML");
			}
		}
	}

	/**
	 * The tag names returned here must match the cases of scalar(String, String), or encoded
	 * values could not be decoded. A null result sends the value to the serializable branch.
	 */
	private static String typeOf(Object v) {
		if (v instanceof Boolean) return "boolean";
		if (v instanceof Integer) return "integer";
		if (v instanceof Long) return "long";
		if (v instanceof Short) return "short";
		if (v instanceof Byte) return "byte";
		if (v instanceof Character) return "character";
		if (v instanceof Float) return "float";
		if (v instanceof Double) return "double";
		if (v instanceof BigDecimal) return "bigdecimal";
		if (v instanceof BigInteger) return "biginteger";
		return null;
	}

	private static void scalar(Writer w, String tag, String name, String text) throws IOException {
		open(w, tag, name, null);
		escape(w, text, false);
		w.write("</" + tag + ">");
	}

	/**
	 * Each attribute is left out when its value is null, which is how the root and array items end
	 * up with no name.
	 */
	private static void open(Writer w, String tag, String name, String cls) throws IOException {
		w.write('<');
		w.write(tag);
		if (name != null) {
			w.write(" name=\"");
			escape(w, name, true);
			w.write('"');
		}
		if (cls != null) {
			w.write(" class=\"");
			escape(w, cls, true);
			w.write('"');
		}
		w.write('>');
	}

	/**
	 * A newline, then one tab per level. Depth 0 starts at the margin.
	 */
	private static void indent(Writer w, int depth) throws IOException {
		w.write('\n');
		for (int i = 0; i < depth; i++) {
			w.write('\t');
		}
	}

	/** XML-escapes the text; CR (and in attributes tab and LF) as references so they survive parsing. */
	private static void escape(Writer w, String s, boolean attr) throws IOException {
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&': w.write("&amp;"); break;
			case '<': w.write("&lt;"); break;
			case '>': w.write("&gt;"); break;
			case '"': w.write(attr ? "&quot;" : "\""); break;
			// A parser turns a raw CR or CRLF into LF, so CR is written as a character reference
			// to keep it.
			case '\r': w.write("&#13;"); break;
			// Inside attribute values a parser replaces raw LF and tab with spaces, so only there
			// do they become references. In element text they pass through unchanged.
			case '\n': w.write(attr ? "&#10;" : "\n"); break;
			case '\t': w.write(attr ? "&#9;" : "\t"); break;
			default: w.write(ch);
			}
		}
	}

	// ---- reading ------------------------------------------------------------

	/** Reads the entries of the container element the reader stands on. */
	private IData readData(XMLStreamReader r) throws XMLStreamException, IOException {
		// Each loop turn sees a child start tag, and readValue leaves the reader on that child's
		// end tag. The next nextTag then finds the following child or the container's end tag,
		// which ends the loop. insertAfter keeps the entries in document order. The name is null
		// when the attribute is absent.
		IData data = IDataFactory.create();
		IDataCursor c = data.getCursor();
		while (r.nextTag() == XMLStreamConstants.START_ELEMENT) {
			String name = r.getAttributeValue(null, "name");
			c.insertAfter(name, readValue(r));
		}
		c.destroy();
		return data;
	}

	private Object readValue(XMLStreamReader r) throws XMLStreamException, IOException {
		// Every branch returns with the reader on this element's end tag, which readData and the
		// array loop rely on.
		String tag = r.getLocalName();
		switch (tag) {
		case "data":
			return readData(r);
		case "null":
			// The null element holds nothing, so one nextTag reaches its end tag.
			r.nextTag();
			return null;
		case "array": {
			Class<?> type = loadClass(r.getAttributeValue(null, "class"));
			ArrayList<Object> items = new ArrayList<Object>();
			while (r.nextTag() == XMLStreamConstants.START_ELEMENT) {
				items.add(readValue(r));
			}
			// Array.set unboxes into a primitive component type, so the Integer items of an int
			// array become ints again.
			Object array = Array.newInstance(type, items.size());
			for (int i = 0; i < items.size(); i++) {
				Array.set(array, i, items.get(i));
			}
			return array;
		}
		default:
			// getElementText returns the text and leaves the reader on the end tag. It throws if
			// the element contains child elements.
			return scalar(tag, r.getElementText());
		}
	}

	private static Object scalar(String tag, String s) throws IOException {
		switch (tag) {
		case "string": return s;
		// Only the text true, in any letter case, gives true. Any other text gives false.
		case "boolean": return Boolean.valueOf(s);
		case "integer": return Integer.valueOf(s);
		case "long": return Long.valueOf(s);
		case "short": return Short.valueOf(s);
		case "byte": return Byte.valueOf(s);
		// Only the first character of the text is kept.
		case "character": return Character.valueOf(s.charAt(0));
		case "float": return Float.valueOf(s);
		case "double": return Double.valueOf(s);
		case "bigdecimal": return new BigDecimal(s);
		case "biginteger": return new BigInteger(s);
		case "date": return new Date(Long.parseLong(s));
		// The MIME decoder ignores characters outside the base64 alphabet, such as line breaks, so
		// wrapped base64 still decodes.
		case "bytes": return Base64.getMimeDecoder().decode(s);
		case "object":
			// A class that CodecObjectInputStream cannot find is reported as an IOException.
			try (CodecObjectInputStream in = new CodecObjectInputStream(
					new ByteArrayInputStream(Base64.getMimeDecoder().decode(s)))) {
				return in.readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException(e.getMessage(), e);
			}
		default:
			throw new InvalidDatatypeException("Unknown XML element: " + tag);
		}
	}

	private static Class<?> loadClass(String name) throws IOException {
		// Primitive component names such as int cannot be found with Class.forName, so they are
		// mapped here. Other names are looked up without initializing the class, first with this
		// class's loader and then with the thread context loader.
		switch (name) {
		case "boolean": return boolean.class;
		case "int": return int.class;
		case "long": return long.class;
		case "short": return short.class;
		case "byte": return byte.class;
		case "char": return char.class;
		case "float": return float.class;
		case "double": return double.class;
		default:
			try {
				return Class.forName(name, false, IDataXMLCoder.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				try {
					return Class.forName(name, false, Thread.currentThread().getContextClassLoader());
				} catch (ClassNotFoundException e2) {
					throw new IOException("Unknown array type: " + name, e2);
				}
			}
		}
	}
}
