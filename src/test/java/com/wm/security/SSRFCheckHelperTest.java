/*
 * Starts a server with SSRF checks turned on and an allowlist holding a wildcard entry and
 * localhost. The test checks how allowlist patterns match host names. It then checks that
 * performSSRFcheck lets a listed host and a public address through, and refuses loopback, private
 * IPv4, IPv6 unique-local and non-HTTP URLs. Connection and redirect refusals are told apart by
 * the wording of the message.
 */
package com.wm.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;

import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.net.NetException;

class SSRFCheckHelperTest {

	@Test
	void privateAddressesRefusedUnlessAllowListed() throws Exception {
		// root takes alternating setting names and values, written into the new server's
		// configuration.
		Server server = TestServer.start(TestServer.root("watt.net.http.connect.performSSRFcheck", "true",
				"watt.net.http.ssrf.allowlist", "*.inside.test,localhost"));
		try {
			assertTrue(SSRFCheckHelper.isPerformSSRFOnConnect());
			assertTrue(SSRFCheckHelper.isPerformSSRFOnRedirect());
			assertTrue(SSRFCheckHelper.isHostAllowed("api.inside.test"));
			// "*.inside.test" matches subdomains only, not the bare domain.
			assertFalse(SSRFCheckHelper.isHostAllowed("inside.test"));

			// localhost is let through because it is listed, even though it names the loopback
			// host.
			SSRFCheckHelper.performSSRFcheck(new URL("http://localhost:8080/"), false);
			SSRFCheckHelper.performSSRFcheck(new URL("https://192.0.2.10/x"), true);
			NetException c = assertThrows(NetException.class,
					() -> SSRFCheckHelper.performSSRFcheck(new URL("http://127.0.0.1:5555/"), false));
			// A false second argument marks a connection and yields a "Connection to" message;
			// true marks a redirect, as in the next case.
			assertTrue(c.getMessage().contains("Connection to http://127.0.0.1:5555/"), c.getMessage());
			NetException r = assertThrows(NetException.class,
					() -> SSRFCheckHelper.performSSRFcheck(new URL("http://10.1.2.3/admin"), true));
			assertTrue(r.getMessage().contains("Redirection to http://10.1.2.3/admin"), r.getMessage());
			assertThrows(NetException.class, () -> SSRFCheckHelper.performSSRFcheck(new URL("http://[fd00::1]/"), false));
			// The same host that passes over https is refused under ftp, so the scheme is checked
			// as well as the address.
			assertThrows(NetException.class, () -> SSRFCheckHelper.performSSRFcheck(new URL("ftp://192.0.2.10/"), false));
		} finally {
			server.shutdown();
		}
	}
}
