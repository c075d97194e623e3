/*
 * Starts a test server three times with different watt.client.data settings and checks what
 * DataUtils reads from each. Each server is shut down in a finally before the next one starts.
 */
package com.wm.util.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;

import org.junit.jupiter.api.Test;

class DataUtilsTest {

	@Test
	void dataTuningSettingsComeFromTheServerSettings() throws Exception {
		Server server = TestServer.start(TestServer.root("watt.client.data.blockSize", "16384",
				"watt.client.data.maxToStringLength", "300", "watt.client.data.classLoader.legacy", "false"));
		try {
			assertEquals(16384, DataUtils.getBlockSize());
			// 16384 is 2^14, hence a shift of 14.
			assertEquals(14, DataUtils.getBlockSizeBitShift());
			assertFalse(DataUtils.isUseLegacyBlockBuffer());
			assertFalse(DataUtils.isClassLoaderLegacy());
			assertEquals(300, DataUtils.getMaxToStringLength());
			// A 400-character text is cut to 300 characters plus five more, 305 in all.
			assertEquals(305, DataUtils.truncateToString(new StringBuilder("x".repeat(400))).length());
		} finally {
			server.shutdown();
		}
		// A limit of 10 is expected to be refused in favour of the default; with no other
		// settings, the block size is 8192 and both legacy flags are on.
		server = TestServer.start(TestServer.root("watt.client.data.maxToStringLength", "10"));
		try {
			assertEquals(8192, DataUtils.getBlockSize());
			assertTrue(DataUtils.isUseLegacyBlockBuffer());
			assertTrue(DataUtils.isClassLoaderLegacy());
			assertEquals(DataUtils.DEFAULT_MAX_TO_STRING_LENGTH, DataUtils.getMaxToStringLength());
		} finally {
			server.shutdown();
		}
		server = TestServer.start(TestServer.root("watt.client.data.blockSize", "12288"));
		try {
			// 12288 is 3 × 4096, not a power of two, so getBlockSize is expected to throw.
			assertThrows(RuntimeException.class, DataUtils::getBlockSize);
		} finally {
			server.shutdown();
		}
	}
}
