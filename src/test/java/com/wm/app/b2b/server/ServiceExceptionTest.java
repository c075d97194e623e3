/*
 * With a server running, checks how ServiceException builds its message from exception resource
 * bundles, with a bracketed code prefix and the arguments filled in. Also checks how
 * ClientMessageFactory looks up and formats messages by number and bundle name.
 */
package com.wm.app.b2b.server;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.client.resources.DeliveryExceptionBundle;
import com.wm.app.b2b.server.resources.ServerExceptionBundle;
import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.resources.B2BCoreMsgBundle;

import java.util.MissingResourceException;

import org.junit.jupiter.api.Test;

class ServiceExceptionTest {

	@Test
	void serviceExceptionsAndClientMessages() throws Exception {
		Server server = TestServer.start(TestServer.root());
		try {
			ServiceException e = new ServiceException(ServerExceptionBundle.class, ServerExceptionBundle.USER_DOES_NOT_EXIST, "", new Object[] {"bob"});
			// The full message starts with the bracketed message code, and getMsgOnly carries the
			// argument.
			assertTrue(e.getMessage().startsWith("[ISS.0014.9101] "), e.getMessage());
			assertTrue(e.getMsgOnly().contains("bob"), e.getMsgOnly());
			assertTrue(new ServiceException(DeliveryExceptionBundle.class, DeliveryExceptionBundle.GD_DISABLED).getMessage()
					.startsWith("[ISC.0037.9101] Guaranteed Delivery Disabled"));
			// An unknown resource key does not throw; it yields a "not found" text naming the key.
			assertEquals("Resource string 62.3 not found", ClientMessageFactory.getMessage(9001, "62.3"));
			// Number 1 has no entry, so this single-argument lookup throws instead of falling
			// back.
			assertThrows(MissingResourceException.class, () -> ClientMessageFactory.getMessage(1));
			assertEquals("Path a lies outside the permitted directories", ClientMessageFactory.formatMessage(45, B2BCoreMsgBundle.class.getName(), "a"));
			// With no arguments and this bundle, only the number comes back, as text.
			assertEquals("7", ClientMessageFactory.formatMessage(7, ClientExceptionBundle.class.getName()));
		} finally {
			server.shutdown();
		}
	}
}
