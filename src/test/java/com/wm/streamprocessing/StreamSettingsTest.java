/*
 * Checks that coder and count-window settings convert from IData into their config objects and
 * back, including the defaults taken when input is null or missing and the input that is refused.
 */
package com.wm.streamprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wm.data.IData;
import com.wm.lang.ns.AvroSchemaDescription.WireFormat;
import com.wm.streamprocessing.serialization.AvroCoderConfig;
import com.wm.streamprocessing.serialization.CoderConfig;
import com.wm.streamprocessing.serialization.CoderConfig.CoderType;
import com.wm.streamprocessing.windowing.CountWindowConfig;
import com.wm.util.Values;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class StreamSettingsTest {

	/**
	 * Builds a nameValue document with one name/value row per consecutive pair of arguments; an
	 * odd last argument is dropped, since the row count rounds down.
	 */
	static IData pairs(String... nv) {
		IData[] rows = new IData[nv.length / 2];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new Values(new Object[][] {{"name", nv[2 * i]}, {"value", nv[2 * i + 1]}});
		}
		return new Values(new Object[][] {{"nameValue", rows}});
	}

	@Test
	void coderSettingsGoToAndFromIData() {
		CoderConfig string = CoderConfig.newInstance(new Values(new Object[][] {{"type", "string"}, {"parameters", pairs("encoding", "UTF-16")}}));
		assertEquals(CoderType.STRING, string.getCoderType());
		// Besides type and parameters, the data carries flattened keys such as type_display and
		// encoding, and its type and parameters can be fed back in to rebuild the config.
		Values data = Values.use(string.getAsData());
		assertEquals("String UTF-16", data.get("type_display") + " " + data.get("encoding"));
		CoderConfig again = CoderConfig.newInstance(new Values(new Object[][] {{"type", data.get("type")}, {"parameters", data.get("parameters")}}));
		assertEquals("UTF-16", Values.use(again.getAsData()).get("encoding"));
		// A null document yields a string coder, while two nulls yield a raw coder.
		assertEquals(CoderType.STRING, CoderConfig.newInstance(null).getCoderType());
		assertEquals(CoderType.RAW, CoderConfig.newInstance(null, null).getCoderType());

		AvroCoderConfig avro = new AvroCoderConfig("a:Doc", WireFormat.BINARY_FRAMED);
		AvroCoderConfig back = (AvroCoderConfig) CoderConfig.newInstance(new Values(new Object[][] {{"type", "avro"}, {"parameters", avro.getTypeData()}}));
		assertEquals("a:Doc BINARY_FRAMED", back.getDocumentTypeName() + " " + back.getWireFormat());
		// Avro parameters holding only a wireFormat of "binary" are refused.
		assertThrows(IllegalArgumentException.class, () -> CoderConfig.newInstance(new Values(new Object[][] {{"type", "avro"}, {"parameters", pairs("wireFormat", "binary")}})));
	}

	@Test
	void countWindowSettingsGoToAndFromIData() {
		CountWindowConfig c = new CountWindowConfig(new Values(new Object[][] {{"count", "50"}, {"timeout", "10"}, {"timeoutUnit", "SECONDS"}, {"mergePartitions", "TRUE"}}));
		// A timeout of 10 with unit SECONDS gives 10 × 1000 = 10000 ms.
		assertEquals(10000, c.getTimeoutMillis());
		IData[] rows = (IData[]) Values.use(c.getTypeData()).get("nameValue");
		StringBuilder sb = new StringBuilder();
		for (IData row : rows) {
			sb.append(Values.use(row).get("name")).append('=').append(Values.use(row).get("value")).append(' ');
		}
		// Rows come out in a fixed order, and "TRUE" comes back as lower-case "true".
		assertEquals("count=50 timeout=10 timeoutUnit=SECONDS mergePartitions=true ", sb.toString());
		// With no timeout given the unit defaults to milliseconds; an empty document, which has no
		// count, is refused.
		assertEquals(TimeUnit.MILLISECONDS, new CountWindowConfig(new Values(new Object[][] {{"count", "1"}})).getTimeoutUnit());
		assertThrows(IllegalArgumentException.class, () -> new CountWindowConfig(new Values()));
	}
}
