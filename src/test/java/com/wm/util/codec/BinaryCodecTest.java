/*
 * Round-trips a document holding many value types through the binary codec and checks that shared
 * objects come back as one instance, then checks the refusals: an unsupported codec version, an
 * object type it cannot encode, and a stream it cannot decode.
 */
package com.wm.util.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.io.codec.CodecException;
import com.wm.io.codec.ObjectReferer;
import com.wm.util.BasisRuntimeException;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

class BinaryCodecTest {

	/**
	 * An IDataPortable value that carries x as a string, so the codec has to rebuild it through
	 * setFromData.
	 */
	public static class Point implements IDataPortable {
		int x;

		@Override
		public IData getAsData() {
			return new Values(new Object[][] {{"x", Integer.toString(x)}});
		}

		@Override
		public void setFromData(IData data) {
			x = Integer.parseInt(Values.use(data).getString("x"));
		}
	}

	@Test
	void objectGraphsRoundTripWithSharedObjectsOnce() throws Exception {
		// Referenced three times in the document: twice directly and once inside an array.
		Values shared = new Values(new Object[][] {{"k", "v"}});
		Point p = new Point();
		p.x = 300;
		Values doc = new Values(new Object[][] {{"a", shared}, {"b", shared}, {"list", new String[] {"x", null}},
				{"bytes", new byte[300]}, {"i", -5}, {"l", 1L << 40}, {"d", 2.5d}, {"f", 1.5f}, {"s", (short) 7},
				{"t", true}, {"when", new Date(99)}, {"by", (byte) -3}, {"big", new BigDecimal("1.25")}, {"p", p},
				{"docs", new IData[] {shared}}});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encoding and decoding each get a fresh ObjectReferer.
		new BinaryCodec().encode(doc, out, new ObjectReferer());
		Values back = (Values) new BinaryCodec().decode(new ByteArrayInputStream(out.toByteArray()), new ObjectReferer());
		// The same instance comes back, so a shared document is decoded once and referred to
		// afterwards.
		assertSame(back.get("a"), back.get("b"));
		assertSame(back.get("a"), ((IData[]) back.get("docs"))[0]);
		assertEquals("v", ((Values) back.get("a")).get("k"));
		assertArrayEquals(new String[] {"x", null}, (String[]) back.get("list"));
		assertEquals(300, ((byte[]) back.get("bytes")).length);
		// 1L << 40 is 1099511627776; Date(99) gives back 99 ms.
		assertEquals("-5 1099511627776 2.5 1.5 7 true 99 -3 1.25 300", back.get("i") + " " + back.get("l") + " "
				+ back.get("d") + " " + back.get("f") + " " + back.get("s") + " " + back.get("t") + " "
				+ ((Date) back.get("when")).getTime() + " " + back.get("by") + " " + back.get("big") + " " + ((Point) back.get("p")).x);
	}

	@Test
	void unknownDataAndVersionsAreRefused() throws Exception {
		// A version one above the current one is refused at construction.
		assertThrows(BasisRuntimeException.class, () -> new BinaryCodec(BinaryCodec.getVersion() + 1));
		CodecException e = assertThrows(CodecException.class,
				() -> new BinaryCodec().encode(new Object(), new ByteArrayOutputStream(), new ObjectReferer()));
		assertTrue(e.getMessage().contains("java.lang.Object"), e.getMessage());
		// A short byte stream the decoder does not accept.
		assertThrows(CodecException.class, () -> new BinaryCodec().decode(new ByteArrayInputStream(new byte[] {1, 0x70, 0}), new ObjectReferer()));
	}
}
