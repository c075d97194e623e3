/*
 * Checks IPAddressUtil host and port parsing and joining, and NetUtil's local address lookup.
 */
package com.talrero.is.net;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

class IPAddressUtilTest {

	@Test
	void hostsPortsAndIPv6() {
		assertTrue(IPAddressUtil.isIPV6Address("::1"));
		assertFalse(IPAddressUtil.isIPV6Address("127.0.0.1"));
		// Brackets around an IPv6 host are removed when the port is split off.
		assertArrayEquals(new String[] {"::1", "5555"}, IPAddressUtil.splitHostAndPortString("[::1]:5555"));
		// Surrounding whitespace is trimmed before splitting.
		assertArrayEquals(new String[] {"localhost", "80"}, IPAddressUtil.splitHostAndPortString(" localhost:80 "));
		// An IPv6 host is bracketed again when joined with a port.
		assertEquals("[::1]:80", IPAddressUtil.concatHostAndPortString("::1", 80));
		// An empty port gives the trimmed host alone, with no colon.
		assertEquals("host", IPAddressUtil.concatHostAndPortString(" host ", ""));
	}

	@Test
	void localAddressDiscovery() throws Exception {
		InetAddress ip = NetUtil.getUniqueIPAddress();
		assertNotNull(ip);
		// The address name is the textual host address of the same unique address.
		assertEquals(ip.getHostAddress(), NetUtil.getUniqueIPAddressName());
		assertNotNull(NetUtil.getUniqueNetworkInterface());
	}
}
