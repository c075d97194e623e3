/*
 * Round-trips an order document through the IData Avro coder against one schema covering strings,
 * arrays, bytes, a decimal, a timestamp, nested records and an array of records. It checks plain
 * binary and JSON array wire formats, framed data whose writer schema comes from a resolver, auto
 * framing behind a system property, negative fixed decimals, dates and microsecond timestamps, and
 * the single-value conversions between Avro and Java values.
 */
package com.wm.util.coder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.data.IData;
import com.wm.lang.ns.AvroSchemaDescription.WireFormat;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;

import org.apache.avro.Conversions;
import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericFixed;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.util.Utf8;
import org.junit.jupiter.api.Test;

class IDataAvroCoderTest {

	/**
	 * price is a decimal in bytes with precision 30 and scale 2; at is a long read as milliseconds
	 * since the epoch.
	 */
	static final Schema SCHEMA = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"Order\",\"fields\":["
			+ "{\"name\":\"id\",\"type\":\"string\"},"
			+ "{\"name\":\"tags\",\"type\":{\"type\":\"array\",\"items\":\"string\"}},"
			+ "{\"name\":\"blobs\",\"type\":{\"type\":\"array\",\"items\":\"bytes\"}},"
			+ "{\"name\":\"data\",\"type\":\"bytes\"},"
			+ "{\"name\":\"price\",\"type\":{\"type\":\"bytes\",\"logicalType\":\"decimal\",\"precision\":30,\"scale\":2}},"
			+ "{\"name\":\"at\",\"type\":{\"type\":\"long\",\"logicalType\":\"timestamp-millis\"}},"
			+ "{\"name\":\"customer\",\"type\":{\"type\":\"record\",\"name\":\"Customer\",\"fields\":[{\"name\":\"name\",\"type\":\"string\"}]}},"
			+ "{\"name\":\"lines\",\"type\":{\"type\":\"array\",\"items\":{\"type\":\"record\",\"name\":\"Line\",\"fields\":[{\"name\":\"qty\",\"type\":\"int\"}]}}}"
			+ "]}");

	/**
	 * The price has 18 digits before the point and 2 after, 20 in all, within precision 30 at
	 * scale 2.
	 */
	static IData order() {
		return new Values(new Object[][] {{"id", "o-1"}, {"tags", new String[] {"a", "b"}},
				{"blobs", new byte[][] {{1, 2}, {3}}}, {"data", new byte[] {9, 8, 7}},
				{"price", new BigDecimal("123456789012345678.25")}, {"at", new Date(1700000000000L)},
				{"customer", new Values(new Object[][] {{"name", "Ann"}})},
				{"lines", new IData[] {new Values(new Object[][] {{"qty", 2}}), new Values(new Object[][] {{"qty", 5}})}}});
	}

	/**
	 * One coder both writes and reads, so writer and reader schemas are the same.
	 */
	static IData roundTrip(IDataAvroCoder.Builder b) throws Exception {
		IDataAvroCoder coder = b.avroSchema(SCHEMA).build();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		coder.encode(out, order());
		return coder.decode(new ByteArrayInputStream(out.toByteArray()));
	}

	static void assertOrder(IData d) {
		Values v = Values.use(d);
		assertEquals("o-1", v.getString("id"));
		assertArrayEquals(new String[] {"a", "b"}, (String[]) v.get("tags"));
		assertArrayEquals(new byte[][] {{1, 2}, {3}}, (byte[][]) v.get("blobs"));
		assertArrayEquals(new byte[] {9, 8, 7}, (byte[]) v.get("data"));
		// Compared by value, so the returned type and scale need not match the BigDecimal's own.
		assertEquals(0, new BigDecimal("123456789012345678.25").compareTo(new BigDecimal(v.get("price").toString())));
		assertEquals(new Date(1700000000000L), v.get("at"));
		assertEquals("Ann", Values.use((IData) v.get("customer")).getString("name"));
		assertEquals(5, Values.use(((IData[]) v.get("lines"))[1]).get("qty"));
	}

	@Test
	void everyWireFormatRoundTrips() throws Exception {
		assertOrder(roundTrip(IDataAvroCoder.newBuilder().wireFormat(WireFormat.BINARY)));
		assertOrder(roundTrip(IDataAvroCoder.newBuilder().wireFormat(WireFormat.JSON_ARRAY)));
	}

	@Test
	void framedAndAutoFramedDataAreReadWithTheWriterSchemaTheResolverGives() throws Exception {
		// Knows only id "42"; any other id gives no schema.
		SchemaResolver resolver = (id, subject) -> "42".equals(id) ? SCHEMA : null;
		IDataAvroCoder writer = IDataAvroCoder.newBuilder().avroSchema(SCHEMA).wireFormat(WireFormat.BINARY_FRAMED).schemaId("42").build();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.encode(out, order());
		byte[] framed = out.toByteArray();
		// The frame starts with a zero byte and then the id 42 in four bytes.
		assertArrayEquals(new byte[] {0, 0, 0, 0, 42}, Arrays.copyOf(framed, 5));
		assertOrder(IDataAvroCoder.newBuilder().avroSchema(SCHEMA).wireFormat(WireFormat.BINARY_FRAMED)
				.registryResolver(resolver).build().decode(new ByteArrayInputStream(framed)));
		// Auto framing is switched on through this property, and finally clears it so it does not
		// leak into other tests.
		System.setProperty("watt.beta.server.avro.wireFormat.allowAutoFraming", "true");
		try {
			IDataAvroCoder auto = IDataAvroCoder.newBuilder().avroSchema(SCHEMA).wireFormat(WireFormat.BINARY_AUTO)
					.registryResolver(resolver).build();
			// The auto coder reads the framed bytes, and below it also reads back its own output.
			assertOrder(auto.decode(new ByteArrayInputStream(framed)));
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			auto.encode(raw, order());
			assertOrder(auto.decode(new ByteArrayInputStream(raw.toByteArray())));
		} finally {
			System.clearProperty("watt.beta.server.avro.wireFormat.allowAutoFraming");
		}
	}

	@Test
	void negativeFixedDecimalsAndDatesRoundTrip() throws Exception {
		// The fixed decimal takes 9 bytes at scale 4, day counts days since the epoch, and at is
		// in microseconds.
		Schema schema = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"R\",\"fields\":["
				+ "{\"name\":\"amount\",\"type\":{\"type\":\"fixed\",\"name\":\"F\",\"size\":9,\"logicalType\":\"decimal\",\"precision\":20,\"scale\":4}},"
				+ "{\"name\":\"day\",\"type\":{\"type\":\"int\",\"logicalType\":\"date\"}},"
				+ "{\"name\":\"at\",\"type\":{\"type\":\"long\",\"logicalType\":\"timestamp-micros\"}}]}");
		IDataAvroCoder coder = IDataAvroCoder.newBuilder().avroSchema(schema).wireFormat(WireFormat.BINARY).build();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		coder.encode(out, new Values(new Object[][] {{"amount", new BigDecimal("-98765.4321")}, {"day", LocalDate.of(2024, 3, 15)},
				{"at", Instant.ofEpochSecond(1, 2_345_000)}}));
		// Read with plain Avro, without the coder, to check the encoded bytes themselves.
		GenericRecord read = new GenericDatumReader<GenericRecord>(schema)
				.read(null, DecoderFactory.get().binaryDecoder(out.toByteArray(), null));
		assertEquals(1_002_345L, read.get("at"));
		Schema fixed = schema.getField("amount").schema();
		// The negative amount survives in the two's-complement fixed field.
		assertEquals(new BigDecimal("-98765.4321"), new Conversions.DecimalConversion()
				.fromFixed((GenericFixed) read.get("amount"), fixed, fixed.getLogicalType()));
		IData back = coder.decode(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(LocalDate.of(2024, 3, 15), Values.use(back).get("day"));
		out.reset();
		// Encoding the decoded document again shows a LocalDate value is accepted as input to the
		// date field.
		coder.encode(out, back);
		assertEquals(LocalDate.of(2024, 3, 15), Values.use(coder.decode(new ByteArrayInputStream(out.toByteArray()))).get("day"));
	}

	@Test
	void avroValuesBecomeJavaValues() {
		Schema fixedDecimal = new Schema.Parser().parse(
				"{\"type\":\"fixed\",\"name\":\"D\",\"size\":12,\"logicalType\":\"decimal\",\"precision\":20,\"scale\":3}");
		// 1234567.125 is exact at scale 3, so the double comes back equal.
		Object fixed = AvroValueFetcher.getAvroValue(fixedDecimal, 1234567.125d);
		assertEquals(1234567.125d, AvroValueFetcher.getJavaValue(fixedDecimal, fixed));
		Schema map = Schema.createMap(Schema.create(Schema.Type.STRING));
		// A map comes back as an array of documents with key and value fields.
		IData[] rows = (IData[]) AvroValueFetcher.getJavaValue(map, java.util.Map.of(new Utf8("k"), new Utf8("v")));
		assertEquals("k", Values.use(rows[0]).get("key"));
		assertEquals("v", Values.use(rows[0]).get("value"));
		// A string for an enum schema becomes an enum symbol.
		assertTrue(AvroValueFetcher.getAvroValue(Schema.createEnum("E", null, null, Arrays.asList("X")), "X") instanceof GenericData.EnumSymbol);
	}
}
