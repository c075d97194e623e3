/*
 * Checks PasswordUtil hashing and verification in every supported stored format. The legacy
 * SHA-256 formats are rebuilt by hand here, so the test pins their exact byte layout. The second
 * test checks RainbowTable, the cache of derived keys: cache hits, emptying at the size cap, and
 * the TableScrubRunner thread stopping at shutdown. Each test starts and shuts down its own
 * server.
 */
package com.wm.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;

class PasswordUtilTest {

	/**
	 * "UTF8" is Java's historical alias for UTF-8, passed as the encoding name.
	 */
	private static final String ENC = "UTF8";

	/** The SHA-256 formats: digest of password | "SAG" | salt, rehashed n times. */
	private static byte[] shaDigest(String pw, byte[] salt, int n) throws Exception {
		// One digest over the joined input, then n further rounds; n = 1000 therefore means 1001
		// SHA-256 computations in all.
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] out = md.digest(cat(pw.getBytes(StandardCharsets.UTF_8), "SAG".getBytes(), salt));
		for (int i = 0; i < n; i++) {
			out = md.digest(out);
		}
		return out;
	}

	/**
	 * Joins the arrays in argument order; the stored formats below depend on that order.
	 */
	private static byte[] cat(byte[]... parts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p);
		}
		return out.toByteArray();
	}

	private static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	/** A new hash and each stored format check the right guess and refuse a wrong one. */
	@Test
	void hashAndCheckEveryFormat() throws Exception {
		Server server = TestServer.start(TestServer.root());
		String hash = PasswordUtil.getPasswordHash_v2("Pa55word", ENC);
		assertTrue(hash.startsWith(PasswordUtil.PBKDF2_PRF_HMACSHA256_v2));
		// After the prefix, a new v2 hash must decode to exactly 48 bytes.
		assertEquals(48, Base64.getDecoder().decode(hash.substring(PasswordUtil.PBKDF2_PRF_HMACSHA256_v2.length())).length);
		assertTrue(PasswordUtil.checkPassword("Pa55word", hash, ENC));
		assertFalse(PasswordUtil.checkPassword("pa55word", hash, ENC));
		// An empty password yields null instead of a hash.
		assertNull(PasswordUtil.getPasswordHash_v2("", ENC));

		byte[] salt = new byte[8];
		new SecureRandom().nextBytes(salt);
		// The PBKDF2 input is the password with "SAG" appended, the same suffix the SHA formats
		// put between password and salt.
		byte[] key = PasswordUtil.getPasswordKey("Pa55wordSAG".toCharArray(), ENC, salt);
		// Layouts: the PBKDF2 key then the salt; the v1 digest after 1000 rounds then the salt;
		// the v2 digest after 42 rounds, then the salt, then the round count as five digits, so
		// the checker must read the count from the stored value.
		String[] stored = {
				PasswordUtil.PBKDF2_PRF_HMACSHA256 + b64(cat(key, salt)),
				PasswordUtil.HASH_STR_256_v1 + b64(cat(shaDigest("Pa55word", salt, 1000), salt)),
				PasswordUtil.HASH_STR_256_v2 + b64(cat(shaDigest("Pa55word", salt, 42), salt, "00042".getBytes())) };
		for (String s : stored) {
			assertTrue(PasswordUtil.isPasswordSupported(s), s);
			assertTrue(PasswordUtil.checkPassword("Pa55word", s, ENC), s);
			// The wrong guess differs in a single final character, so any format that ignored part
			// of the input would pass it.
			assertFalse(PasswordUtil.checkPassword("Pa55wore", s, ENC), s);
		}
		// An unknown scheme is reported as unsupported, and checking against it returns false
		// rather than throwing.
		assertFalse(PasswordUtil.isPasswordSupported("{MD5}abc"));
		assertFalse(PasswordUtil.checkPassword("Pa55word", "{MD5}abc", ENC));
		server.shutdown();
	}

	/** Derived keys are cached, the cap empties the table, and shutdown stops the scrubber. */
	@Test
	void derivedKeyCache() throws Exception {
		Server server = TestServer.start(TestServer.root());
		// Cleared first so the size checks count only entries made by this test.
		RainbowTable.clearTable();
		byte[] salt = "saltsalt".getBytes();
		byte[] key = PasswordUtil.getPasswordKey("one".toCharArray(), ENC, salt);
		assertEquals(1, RainbowTable.size());
		// The same password and salt return an equal key without adding an entry, showing a cache
		// hit.
		assertTrue(Arrays.equals(key, PasswordUtil.getPasswordKey("one".toCharArray(), ENC, salt)));
		assertEquals(1, RainbowTable.size());
		// The scrubber is found by thread name, so it must be running once the server has started.
		Thread scrubber = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("TableScrubRunner")).findFirst().orElse(null);
		assertNotNull(scrubber);

		RainbowTable.setCacheMaxSize(2);
		try {
			RainbowTable.setRainbowValue(new RainbowKey("a".toCharArray()), new byte[] {1});
			RainbowTable.setRainbowValue(new RainbowKey("b".toCharArray()), new byte[] {2});
			assertEquals(2, RainbowTable.size());
			RainbowTable.setRainbowValue(new RainbowKey("c".toCharArray()), new byte[] {3});
			// Adding the third entry at a cap of 2 empties the table before storing, leaving only
			// c: size 1, c present, a gone.
			assertEquals(1, RainbowTable.size());
			assertEquals(3, RainbowTable.getRainbowValue(new RainbowKey("c".toCharArray()))[0]);
			assertNull(RainbowTable.getRainbowValue(new RainbowKey("a".toCharArray())));
		} finally {
			// Restored in finally so a failed assertion does not leave the small cap for later
			// tests.
			RainbowTable.setCacheMaxSize(RainbowTable.RAINBOW_CACHE_DEFAULTSIZE);
		}
		// Leaves one entry in the table, so that the size of 0 after shutdown shows the table was
		// emptied.
		RainbowTable.setRainbowValue(new RainbowKey("d".toCharArray()), new byte[] {4});
		server.shutdown();
		scrubber.join(5000);
		// join waits up to 5 seconds; the thread must have ended by then.
		assertFalse(scrubber.isAlive());
		assertEquals(0, RainbowTable.size());
	}
}
