/*
 * Adds a capturing appender to the Log4j logger config named by
 * ISServerLoggerHandler.IS_COMMON_LOGGER_NAME, starts a server and logs two events through the
 * handler. The plain event comes out as level, a token, the thread id and the text with the
 * exception's message. The event for the SSLSessionLogger name comes out as one JSON object
 * holding the message, the fields, the logger and the level. The appender is removed in finally so
 * later tests are not captured.
 */
package com.wm.app.log.impl.common.log4j;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.util.coder.IDataJSONCoder;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.Test;

class ISServerLoggerHandlerTest {

	@Test
	void eventsReachTheGenericLoggerPlainAndJson() throws Exception {
		List<String> lines = new ArrayList<String>();
		// The appender records each event as its level, a space and its formatted message.
		AbstractAppender appender = new AbstractAppender("test", null, null, true, Property.EMPTY_ARRAY) {
			public void append(LogEvent event) {
				lines.add(event.getLevel() + " " + event.getMessage().getFormattedMessage());
			}
		};
		// A Log4j appender must be started, or events are not appended to it.
		appender.start();
		// getContext(false) returns the current context, so the appender goes into the
		// configuration the handler logs through.
		LoggerConfig generic = ((LoggerContext) LogManager.getContext(false)).getConfiguration().getLoggerConfig(ISServerLoggerHandler.IS_COMMON_LOGGER_NAME);
		generic.addAppender(appender, null, null);
		Server server = TestServer.start(TestServer.root());
		try {
			ISServerLoggerHandler.getInstance();
			// Level 1 is shown as ERROR and level 2 as WARN.
			ISServerLoggerHandler.log(1, "x.Plain", Map.of(), "plain text", new IllegalStateException("boom"));
			ISServerLoggerHandler.log(2, "x.SSLSessionLogger", Map.of("file", "ssl.log"), "json text", null);
			assertEquals(2, lines.size(), lines.toString());
			// The line ends with the text followed by the exception's message "boom".
			assertTrue(lines.get(0).matches("ERROR \\S+ \\(tid=\\d+\\) .*plain text boom"), lines.get(0));
			assertTrue(lines.get(1).startsWith("WARN {"), lines.get(1));
			// substring(5) strips the five characters "WARN " so that only the JSON object is
			// decoded.
			IData json = new IDataJSONCoder().decode(new ByteArrayInputStream(lines.get(1).substring(5).getBytes(StandardCharsets.UTF_8)));
			assertEquals("json text", IDataUtil.getString(json.getCursor(), "message"));
			assertEquals("ssl.log", IDataUtil.getString(json.getCursor(), "file"));
			assertEquals("x.SSLSessionLogger", IDataUtil.getString(json.getCursor(), "logger"));
			assertEquals("WARN", IDataUtil.getString(json.getCursor(), "level"));
		} finally {
			generic.removeAppender("test");
			server.shutdown();
		}
	}
}
