/*
 * Covers DebugLogger's file rotator ending with server shutdown, EscapeCharTokenizer's escaping
 * and empty-token handling, and CollectionExt and DataConverter helpers.
 */
package com.talrero.is.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class TalreroUtilTest {

	@Test
	void rotatingDebugLoggerStoppedAtShutdown() throws Exception {
		Server server = TestServer.start(TestServer.root());
		File log = new File(server.getRoot(), "debug.log");
		DebugLogger logger = new DebugLogger(log, 1);
		logger.setPrefix("P");
		logger.setUseThread(false);
		logger.log("hello");
		// Finds the running rotator thread by type; get() fails the test when none is running.
		Thread rotator = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof DebugLogger.FileRotator).findFirst().get();
		server.shutdown();
		// Waits up to five seconds for the rotator to end after shutdown.
		rotator.join(5000);
		assertFalse(rotator.isAlive());
		String text = Files.readString(log.toPath());
		// Each line starts with the prefix and a space, and the message follows ": ".
		assertTrue(text.startsWith("P ") && text.contains(": hello"), text);
	}

	@Test
	void escapeAwareTokenizer() {
		// The escaped ";" stays in the token, the empty token between ";;" is dropped, and
		// trimming removes the trailing space.
		EscapeCharTokenizer t = new EscapeCharTokenizer("a\\;b;;c ", ";", '\\');
		t.setTrimTokens(true);
		assertArrayEquals(new String[] {"a;b", "c"}, t.getTokens());
		// A second call returns the same tokens.
		assertArrayEquals(new String[] {"a;b", "c"}, t.getTokens());
		// A doubled escape character gives one literal backslash.
		assertArrayEquals(new String[] {"a\\b", "c"}, new EscapeCharTokenizer("a\\\\b;c", ";", '\\').getTokens());
		EscapeCharTokenizer n = new EscapeCharTokenizer("x,,y", ",");
		// With a null replacement set, the empty token becomes "-" instead of being dropped.
		n.setNullReplacement("-");
		assertArrayEquals(new String[] {"x", "-", "y"}, n.getTokens());
	}

	@Test
	void collectionAndDataConverters() {
		assertEquals("a,b", CollectionExt.join(",", List.of("a", "b")));
		// Copying to a list lets the returned collection be compared with List.of.
		assertEquals(List.of(2, 4), List.copyOf(CollectionExt.collect(List.of(1, 2), i -> i * 2)));
		assertEquals(Integer.valueOf(2), CollectionExt.find(List.of(1, 2, 3), i -> i > 1));
		assertEquals(Integer.valueOf(12), DataConverter.getAsInteger("12"));
		assertEquals(new BigDecimal("1.5"), DataConverter.getAsBigDecimal("1.5"));
		IData dflt = IDataFactory.create();
		// A value that is not IData gives back the default instance itself.
		assertSame(dflt, DataConverter.getAsIData("not data", dflt));
		assertEquals(2, new IDataArray(new IData[] {dflt, dflt}).toIDataArray().length);
	}
}
