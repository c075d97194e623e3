/*
 * Checks the text coders by round trips. An IData with every kind of value is written to an XML
 * file and read back unchanged. XML string escaping is checked in both directions. JSON decodes to
 * typed values and encodes back to the identical text. The binary-aware JSON coder moves byte
 * arrays out to a "cid:" reference map and resolves such references on read. Each test builds its
 * own data and shares no state with the others.
 */
package com.wm.util.coder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.data.IData;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextCodersTest {

	@Test
	void xmlFilesKeepEveryValueType(@TempDir File dir) throws Exception {
		// The text mixes XML-special characters, quotes, CR/LF and a tab, so escaping must round
		// trip exactly; Date(7) checks that milliseconds survive.
		Values inner = new Values(new Object[][] {{"text", "1 < 2 & \"3\"\r\n\tend"}, {"n", 5}, {"when", new Date(7)}});
		// Covers a nested document, a string array with a null, an IData array, a string table,
		// bytes, a Boolean, a BigDecimal with a trailing zero, an int array, a Locale, a quoted
		// key with a null value and the key "dup" twice.
		Values data = new Values(new Object[][] {{"doc", inner}, {"list", new String[] {"a", null}},
				{"docs", new IData[] {inner}}, {"table", new String[][] {{"x"}}}, {"bytes", new byte[] {1, 2}},
				{"flag", true}, {"amount", new BigDecimal("1.50")}, {"ints", new int[] {3}}, {"locale", Locale.GERMANY},
				{"key \"x\"", null}, {"dup", "1"}, {"dup", "2"}});
		File f = new File(dir, "node.xml");
		new IDataXMLCoder().writeToFile(f, data);
		Values back = Values.use(new IDataXMLCoder().readFromFile(f));
		// get(11) reads by position: of the 12 entries, index 11 is the second "dup", so "2" shows
		// both duplicates survive, and "1.50" shows the scale is kept.
		assertEquals("[a, null], true, 1.50, de_DE, 2", java.util.Arrays.toString((String[]) back.get("list")) + ", "
				+ back.get("flag") + ", " + back.get("amount") + ", " + back.get("locale") + ", " + back.get(11));
		assertEquals(inner.get("text"), ((Values) back.get("doc")).get("text"));
		assertEquals(new Date(7), ((Values) ((IData[]) back.get("docs"))[0]).get("when"));
		assertArrayEquals(new String[][] {{"x"}}, (String[][]) back.get("table"));
		assertArrayEquals(new byte[] {1, 2}, (byte[]) back.get("bytes"));
		assertArrayEquals(new int[] {3}, (int[]) back.get("ints"));
		assertTrue(back.containsKey("key \"x\""));
		// Twelve counts both "dup" entries and the null-valued key.
		assertEquals(12, back.size());
		// The plain XMLCoder is expected to refuse a bare <x/> element inside <IData> with an
		// IOException.
		assertThrows(java.io.IOException.class, () -> new XMLCoder().decode(new ByteArrayInputStream("<IData><x/></IData>".getBytes())));
	}

	@Test
	void xmlSpecialCharactersAreEscapedAndBack() {
		// The expected result decodes "&quote;" to a quote and leaves "&amp;" untouched.
		assertEquals("a\"b>c<d&amp;", XMLCoderHelper.decodeString("a&quote;b&gt;c&lt;d&amp;"));
		// An "&" that starts no entity passes through.
		assertEquals("Fish & chips > 5", XMLCoderHelper.decodeString("Fish & chips &gt; 5"));
		// main prints to System.out, so output is captured by swapping the stream, and the finally
		// restores it for later tests.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			XMLCoderHelper.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertTrue(out.toString().contains("encStr=Quote&quote;Greater&gt;Than&quote;Less&lt;Than"));
		assertTrue(out.toString().contains("decStr=Quote\"Greater>Than\"Less<Than"));
	}

	@Test
	void jsonRoundTripsDocumentsAndArrays() throws Exception {
		// Written in the coder's own output form (no spaces, this key order), so the encode below
		// must reproduce it byte for byte; "big" exceeds int range.
		String json = "{\"s\":\"x\",\"n\":1,\"big\":12345678901,\"d\":1.5,\"b\":true,\"z\":null,"
				+ "\"doc\":{\"a\":[{\"k\":1},{\"k\":2}]},\"strs\":[\"p\",\"q\"],\"mixed\":[1,\"t\"]}";
		IData data = new IDataJSONCoder().decode(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
		Values v = Values.use(data);
		// A number that fits an int decodes as Integer, while "big" comes back as Long.
		assertEquals(1, v.get("n"));
		assertEquals(12345678901L, v.get("big"));
		assertEquals(2, ((IData[]) Values.use((IData) v.get("doc")).get("a")).length);
		// An all-string array becomes String[]; the mixed array's type is not checked.
		assertTrue(v.get("strs") instanceof String[]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new IDataJSONCoder().encode(out, data);
		assertEquals(json, out.toString("UTF-8"));
		// A top-level array is not a document and is expected to raise InvalidDatatypeException.
		assertThrows(InvalidDatatypeException.class, () -> new IDataJSONCoder().decode(new ByteArrayInputStream("[1]".getBytes())));
	}

	@Test
	void binaryContentIsKeptApartFromTheJson() throws Exception {
		IDataJSONCoderWithBinaryDataSupport coder = new IDataJSONCoderWithBinaryDataSupport();
		Values data = new Values(new Object[][] {{"name", "f"}, {"file", new Values(new Object[][] {{"content", new byte[] {5, 6}}})}});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		coder.encode(out, data);
		// For this data the reference is named _file_content, joining the parent key "file" and
		// the key "content" with underscores.
		assertEquals("{\"name\":\"f\",\"file\":{\"content\":\"cid:_file_content\"}}", out.toString("UTF-8"));
		Map<String, InputStream> parts = coder.getBinaryContentMap();
		assertArrayEquals(new byte[] {5, 6}, parts.get("_file_content").readAllBytes());

		InputStream part = new ByteArrayInputStream(new byte[] {1});
		IDataJSONCoderWithBinaryDataSupport reader = new IDataJSONCoderWithBinaryDataSupport();
		// The map must be set before decode; "cid:p1" resolves to that very stream, and an unknown
		// "cid:none" stays a plain string.
		reader.setBinaryContentMap(Map.of("p1", part));
		Values back = Values.use(reader.decode(new ByteArrayInputStream("{\"a\":\"cid:p1\",\"b\":\"cid:none\"}".getBytes())));
		assertSame(part, back.get("a"));
		assertEquals("cid:none", back.get("b"));
	}
}
