/*
 * Checks the header from DigestAuthScheme.getAuthHeader against Digest responses the test
 * recomputes with md5, for qop auth-int, qop auth and no qop. It also checks that a repeated call
 * reuses the challenge and counts nc up. The param helper pulls one parameter out of a header,
 * quoted or not, up to the next quote or comma.
 */
package com.wm.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.wm.net.socket.HTTPEntity;
import com.wm.util.SecurityUtil;

/** The Digest Authorization value for each qop the scheme offers. */
class DigestAuthSchemeTest {

	static String md5(String s) throws Exception {
		return SecurityUtil.encode(MessageDigest.getInstance("MD5").digest(s.getBytes("ISO-8859-1")));
	}

	static String param(String header, String name) {
		Matcher m = Pattern.compile(name + "=\"?([^\",]*)").matcher(header);
		return m.find() ? m.group(1) : null;
	}

	@Test
	void responseForEachQop() throws Exception {
		URL u = new URL("http://127.0.0.1/dir/index.html");
		HTTPEntity body = new HTTPEntity("a=1".getBytes(), true);
		DigestAuthScheme d = new DigestAuthScheme("Mufasa", "Circle", u, "POST", null, body);
		// The challenge offers both auth and auth-int. The expected response uses auth-int, whose
		// HA2 appends the hash of the body a=1 after the method and path.
		String h = d.getAuthHeader("Digest realm=\"r@h\", qop=\"auth,auth-int\", nonce=\"dcd98b\", opaque=\"5ccc\", algorithm=MD5");
		String ha1 = md5("Mufasa:r@h:Circle");
		String ha2 = md5("POST:/dir/index.html:" + md5("a=1"));
		String cnonce = param(h, "cnonce");
		assertEquals(md5(ha1 + ":dcd98b:00000001:" + cnonce + ":auth-int:" + ha2), param(h, "response"));
		assertTrue(h.contains("qop=auth-int, nc=00000001") && h.contains("opaque=\"5ccc\""));

		DigestAuthScheme copy = d.clone();
		// With a null challenge the earlier nonce and cnonce are reused and nc becomes 00000002.
		// The clone, taken before this call, has no entity body.
		String again = d.getAuthHeader(null);
		assertEquals("00000002", param(again, "nc"));
		assertEquals(md5(ha1 + ":dcd98b:00000002:" + cnonce + ":auth-int:" + ha2), param(again, "response"));
		assertEquals(null, copy.getEntityBody());

		DigestAuthScheme g = new DigestAuthScheme("Mufasa", "Circle", u, "GET", null, null);
		h = g.getAuthHeader("Digest realm=\"r\", qop=\"auth\", nonce=\"n\", algorithm=MD5");
		assertEquals(md5(md5("Mufasa:r:Circle") + ":n:00000001:" + param(h, "cnonce") + ":auth:" + md5("GET:/dir/index.html")), param(h, "response"));
		// Without qop the response is only HA1:nonce:HA2, with no nc or cnonce.
		h = new DigestAuthScheme("Mufasa", "Circle", u, "GET", null, null).getAuthHeader("Digest realm=\"r\", nonce=\"m\", algorithm=MD5");
		assertEquals(md5(md5("Mufasa:r:Circle") + ":m:" + md5("GET:/dir/index.html")), param(h, "response"));
		h = new DigestAuthScheme("Mufasa", "Circle", new URL("http://127.0.0.1/dir/index.html?a=1"), "GET", null, null)
				.getAuthHeader("Digest realm=\"r\", nonce=\"m\", algorithm=MD5");
		// The query string is kept both in the uri parameter and in HA2.
		assertEquals("/dir/index.html?a=1", param(h, "uri"));
		assertEquals(md5(md5("Mufasa:r:Circle") + ":m:" + md5("GET:/dir/index.html?a=1")), param(h, "response"));
	}
}
