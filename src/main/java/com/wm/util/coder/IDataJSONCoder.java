package com.wm.util.coder;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.talrero.is.util.IDataMap;
import com.wm.app.b2b.client.json.JsonBatchIterator;
import com.wm.app.b2b.client.json.JsonFieldPath;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Codes an IData as a JSON object and back, with jackson-core. Nested IData
 * become objects and arrays become JSON arrays. When decoding, arrays whose
 * items are all objects become IData[], all strings String[], others Object[].
 * A large document can also be read in batches over the items of chosen arrays
 * ({@link #getBatchIterator}).
 */
public class IDataJSONCoder extends IDataCoder {

	private static final JsonFactory FACTORY = new JsonFactory()
			.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET)
			.disable(JsonParser.Feature.AUTO_CLOSE_SOURCE);

	@Override
	public String getContentType() {
		return "application/json";
	}

	@Override
	public void encode(OutputStream out, IData data) throws IOException {
		try (JsonGenerator jg = FACTORY.createGenerator(out)) {
			writeValue(jg, data);
		}
	}

	@Override
	public IData decode(InputStream in) throws IOException {
		try (JsonParser p = FACTORY.createParser(in)) {
			if (p.nextToken() != JsonToken.START_OBJECT) {
				throw new InvalidDatatypeException("JSON document is not an object");
			}
			return readObject(p);
		}
	}

	// ---- encoding -----------------------------------------------------------

	private void writeValue(JsonGenerator jg, Object v) throws IOException {
		if (v == null) {
			jg.writeNull();
		} else if (v instanceof IData) {
			jg.writeStartObject();
			IDataCursor c = ((IData) v).getCursor();
			while (c.next()) {
				jg.writeFieldName(c.getKey());
				writeValue(jg, c.getValue());
			}
			c.destroy();
			jg.writeEndObject();
		} else if (v instanceof String) {
			jg.writeString((String) v);
		} else if (v instanceof byte[] || v instanceof InputStream || v instanceof Reader) {
			handleBinaryDataDuringEncode(v, jg);
		} else if (v.getClass().isArray()) {
			jg.writeStartArray();
			int n = Array.getLength(v);
			for (int i = 0; i < n; i++) {
				writeValue(jg, Array.get(v, i));
			}
			jg.writeEndArray();
		} else if (v instanceof Boolean) {
			jg.writeBoolean((Boolean) v);
		} else if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
			jg.writeNumber(((Number) v).longValue());
		} else if (v instanceof BigInteger) {
			jg.writeNumber((BigInteger) v);
		} else if (v instanceof BigDecimal) {
			jg.writeNumber((BigDecimal) v);
		} else if (v instanceof Double || v instanceof Float) {
			jg.writeNumber(((Number) v).doubleValue());
		} else {
			jg.writeString(v.toString());
		}
	}

	/** Writes binary content (byte[], InputStream, Reader): bytes as base64, a Reader's text as a string. */
	protected void handleBinaryDataDuringEncode(Object value, JsonGenerator jg) throws IOException {
		if (value instanceof byte[]) {
			jg.writeBinary((byte[]) value);
		} else if (value instanceof InputStream) {
			jg.writeBinary(((InputStream) value).readAllBytes());
		} else if (value instanceof Reader) {
			jg.writeString(IOUtils.toString((Reader) value));
		} else {
			jg.writeNull();
		}
	}

	// ---- decoding -----------------------------------------------------------

	/** Reads the object the parser stands on (START_OBJECT) up to its END_OBJECT. */
	private IData readObject(JsonParser p) throws IOException {
		IData data = IDataFactory.create();
		IDataCursor c = data.getCursor();
		while (p.nextToken() == JsonToken.FIELD_NAME) {
			String key = p.currentName();
			p.nextToken();
			c.insertAfter(key, readValue(p));
		}
		c.destroy();
		return data;
	}

	/** Reads the value whose first token the parser stands on. */
	private Object readValue(JsonParser p) throws IOException {
		switch (p.currentToken()) {
		case START_OBJECT:
			return readObject(p);
		case START_ARRAY: {
			List<Object> items = new ArrayList<Object>();
			while (p.nextToken() != JsonToken.END_ARRAY) {
				items.add(readValue(p));
			}
			return toArray(items);
		}
		case VALUE_STRING:
			return handleStringDataDuringDecode(p.getText());
		case VALUE_NUMBER_INT:
		case VALUE_NUMBER_FLOAT:
			return p.getNumberValue();
		case VALUE_TRUE:
			return Boolean.TRUE;
		case VALUE_FALSE:
			return Boolean.FALSE;
		case VALUE_NULL:
			return null;
		default:
			throw new InvalidDatatypeException("Unexpected JSON token " + p.currentToken());
		}
	}

	/** IData[] when all (non-null) items are IData, String[] when all are strings, else Object[]. */
	private static Object[] toArray(List<Object> items) {
		Class<?> type = null;
		for (Object o : items) {
			if (o == null) {
				continue;
			}
			Class<?> t = o instanceof IData ? IData.class : o instanceof String ? String.class : Object.class;
			type = type == null || type == t ? t : Object.class;
		}
		Object[] a = (Object[]) Array.newInstance(type == null ? Object.class : type, items.size());
		return items.toArray(a);
	}

	/** Turns a decoded string into the value stored; the base keeps it as it is. */
	protected Object handleStringDataDuringDecode(String valueString) throws IOException {
		return escapeSpecialChars(valueString);
	}

	/** Escapes characters that need it in a decoded string; the base needs none. */
	protected String escapeSpecialChars(String valueString) {
		return valueString;
	}

	// ---- batches ------------------------------------------------------------

	/**
	 * Opens a batched read over the stream: each {@link JsonBatchIterator#getNextBatch(int)}
	 * gives the next items of the arrays at the given paths ("/orders/items"; array levels
	 * are not named), or of the root array when no path is given.
	 */
	public JsonBatchIterator getBatchIterator(InputStream in, String[] arrayPaths) throws IOException {
		JsonBatchIterator it = new JsonBatchIterator(FACTORY.createParser(in), arrayPaths);
		it.setCoder(this);
		return it;
	}

	/** Reads up to batchSize items of the current array and reports the state to the iterator. */
	public IData getNextBatch(JsonBatchIterator it, int batchSize) throws IOException {
		JsonParser p = it.getParser();
		if (p.currentToken() == null && !nextArray(it)) {
			it.setHasNext(false);
			it.increaseIteration();
			return it.getEmptyBatch();
		}
		String path = it.getCurrentArrayPath().getNormalizedPath();
		List<IData> documents = new ArrayList<IData>();
		List<Object> values = new ArrayList<Object>();
		boolean more = true;
		int n = 0;
		while (n < batchSize) {
			Object v = readValue(p);
			if (v instanceof IData) {
				documents.add((IData) v);
			} else {
				values.add(v);
			}
			n++;
			if (p.nextToken() == JsonToken.END_ARRAY) {
				more = nextArray(it);
				break;
			}
		}
		it.setHasNext(more);
		it.increaseIteration();
		it.setNoOfElementsInCurrentIteration(n);
		IDataMap batch = new IDataMap();
		batch.put("documents", documents.isEmpty() ? null : documents.toArray(new IData[0]));
		batch.put("values", values.isEmpty() ? null : values.toArray());
		batch.put("arrayPath", path);
		return it.getBatchOutput(batch);
	}

	/** Moves the parser onto the first item of the next non-empty array to iterate; false at the end. */
	private static boolean nextArray(JsonBatchIterator it) throws IOException {
		JsonParser p = it.getParser();
		for (JsonToken t; (t = p.nextToken()) != null;) {
			if (t != JsonToken.START_ARRAY) {
				continue;
			}
			JsonFieldPath path = new JsonFieldPath(p.getParsingContext().getParent());
			boolean wanted = it.getArrayPaths() == null
					? JsonFieldPath.DEFAULT_PATH.equals(path.getNormalizedPath())
					: it.needToIterateArray(path);
			if (wanted && p.nextToken() != JsonToken.END_ARRAY) {
				it.setCurrentArrayPath(path);
				return true;
			}
		}
		return false;
	}
}
