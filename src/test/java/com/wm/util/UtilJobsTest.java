/*
 * Collects small checks of utility classes: Accept-Language parsing, localized exception messages,
 * NCName encoding, crypto defaults and local-dev flags, property change callbacks, stack walking,
 * string helpers, parameter validation and the class allow-list. Tests that read server settings
 * start their own server and shut it down in a finally block.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import com.talrero.is.util.IDataMap;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.util.coder.IDataXMLCoder;
import com.wm.util.resources.UtilExceptionBundle;

import com.google.protobuf.Descriptors.FieldDescriptor.Type;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class UtilJobsTest {

	@Test
	void acceptLanguageToLocale() {
		// fr-CH has no q, so it weighs 1 and beats de at 0.9 and en at 0.5.
		assertEquals(Locale.forLanguageTag("fr-CH"), LocaleNames.getLocale("en;q=0.5, fr-CH, de;q=0.9"));
		// The "*" entry is passed over, so de is taken despite its lower weight.
		assertEquals(Locale.GERMAN, LocaleNames.getIContext("*, de;q=0.8").getJavaLocale(false));
		assertEquals(Locale.getDefault(), LocaleNames.getLocale(null));
	}

	@Test
	void localizedExceptionsAndMessageIds() throws Exception {
		Server server = TestServer.start(TestServer.root());
		try {
			ServerException e = new ServerException(UtilExceptionBundle.class, UtilExceptionBundle.FAILED_TO_LIST_DIR_CONTENT, "", new Object[] {"x"});
			// The message is prefixed by its bracketed id until the display property is set to
			// false below.
			assertEquals("[ISC.0077.9031] Failed to list contents of directory x", e.getMessage());
			assertEquals("Failed to list contents of directory x", e.getMsgOnly());
			assertEquals("ISC.0077.9031", e.getMsgId());
			Config.setProperty("watt.server.response.displayISErrorCode", "false");
			assertEquals("Failed to list contents of directory x", e.getMessage());
		} finally {
			server.shutdown();
		}
	}

	@Test
	void ncNames() {
		assertTrue(NCName.validate("order-item_1"));
		assertFalse(NCName.validate("1 order"));
		String encoded = NCName.encode("1 a:b_x0041_");
		assertTrue(NCName.validate(encoded), encoded);
		// The input already holds text shaped like an escape, and still decodes back unchanged.
		assertEquals("1 a:b_x0041_", NCName.decode(encoded));
	}

	@Test
	void cryptoPolicyAndEnvironmentFlags() {
		assertEquals(SecurityUtil.SHA_256, SecurityUtil.getReplacementForSha1());
		assertEquals(SecurityUtil.SHA_256, SecurityUtil.getReplacementForMd5());
		// Lower-case hex, two digits per byte: 10 gives 0a and -1 gives ff.
		assertEquals("0aff", SecurityUtil.encode(new byte[] {10, -1}));
		assertEquals("TLSv1.2", SecurityUtil.getTLSVersion("TLSv1.2"));
		// A plain http URL does not count as secure local dev; the https one below sets the flag.
		assertFalse(SecurityUtil.isSecureLocalDev("http://localdev.web.local"));
		SecurityUtil.checkAndSetLocalDev("https://localdev.web.local/register");
		assertTrue(SecurityUtil.isLocalDevSet());
		assertTrue(SecurityUtil.isSecureLocalDev());
		SecurityUtil.setLocalDev(false);
		assertFalse(SecurityUtil.isSecureLocalDev());
	}

	@Test
	void serverPropertiesTellChanges() throws Exception {
		BlockingQueue<String> told = new ArrayBlockingQueue<String>(4);
		ServerProperties props = new ServerProperties();
		// Only keys matching this regex are reported, so watt.other below causes no callback.
		props.registerCallBack("watt\\.test\\..*", new ServerPropertyChangeEvent() {
			public void onAdd(String key, String value) {
				told.add("add " + key + "=" + value);
			}

			public void onDelete(String key, String oldValue) {
			}

			public void onChange(String key, String oldValue, String newValue) {
				told.add("change " + oldValue + ">" + newValue);
			}
		});
		props.setProperty("watt.other", "1");
		props.setProperty("watt.test.a", "1");
		// poll waits up to five seconds, so the check also holds if the callback is delivered
		// later.
		assertEquals("add watt.test.a=1", told.poll(5, TimeUnit.SECONDS));
		props.setProperty("watt.test.a", "2");
		assertEquals("change 1>2", told.poll(5, TimeUnit.SECONDS));
		// No third event arrives, so watt.other was not reported.
		assertNull(told.poll(200, TimeUnit.MILLISECONDS));
	}

	@Test
	void stackInspection() throws Exception {
		assertEquals(UtilJobsTest.class, StackWalkerUtil.findStackFrameByClass(java.util.List.of(UtilJobsTest.class)).get().getDeclaringClass());
		Class<?>[] found = new Class<?>[] {Object.class};
		// Object.class is a sentinel, so a null afterwards proves the new thread wrote null.
		Thread t = new Thread(() -> found[0] = StackWalkerUtil.getMainDeclaringClass());
		t.start();
		t.join();
		assertNull(found[0]);
	}

	@Test
	void stringUtil() throws Exception {
		StringBuilder sb = new StringBuilder();
		// literal wraps the string in quotes and escapes the inner quote.
		StringUtil.format("%s=%s", sb, "k", StringUtil.literal("a\"b", Type.STRING));
		StringUtil.newline(sb);
		assertEquals("k=\"a\\\"b\"" + System.lineSeparator(), sb.toString());
		// A null part is skipped.
		assertEquals("ab", StringUtil.concat("a", null, "b"));
	}

	@Test
	void inputValidation() throws Exception {
		IDataMap map = new IDataMap();
		map.put("port", "80a");
		map.put("count", "12");
		assertEquals(12, ValidationsUtil.getInteger(map, "count"));
		ValidationException e = assertThrows(ValidationException.class, () -> ValidationsUtil.getInteger(map, "port"));
		assertTrue(e.getMessage().endsWith("Parameter port must be an integer."), e.getMessage());
		e = assertThrows(ValidationException.class, () -> ValidationsUtil.getIntegerInRange(map, "count", 1, 10));
		// 12 lies outside the range 1 to 10.
		assertTrue(e.getMessage().endsWith("Parameter count must be between 1 and 10."), e.getMessage());
	}

	@Test
	void classAllowList() throws Exception {
		// Allow-list checking is on; the server list allows String and the list of package p
		// allows Date.
		File root = TestServer.root(Server.CHECK_WHITELIST, "true");
		IDataMap list = new IDataMap();
		list.put("classlist", new String[] {"java.lang.String"});
		new IDataXMLCoder().writeToFile(new File(root, "config/" + Server.WHITELIST_FILE), list.getIData());
		File pkgList = new File(root, "packages/p/config/" + Server.WHITELIST_FILE);
		pkgList.getParentFile().mkdirs();
		list.put("classlist", new String[] {"java.util.Date"});
		new IDataXMLCoder().writeToFile(pkgList, list.getIData());
		Server server = TestServer.start(root);
		try {
			WhiteListClassChecker.checkWhiteListClasses("java.lang.String");
			WhiteListClassChecker.checkWhiteListClasses("[Ljava.lang.String;");
			// Arrays of allowed classes and primitive arrays pass without an entry of their own.
			WhiteListClassChecker.checkWhiteListClasses("[I");
			WhiteListClassChecker.checkWhiteListClasses("java.util.Date");
			assertThrows(ClassNotFoundException.class, () -> WhiteListClassChecker.checkWhiteListClasses("java.util.HashMap"));
			server.getPackageLoader().unload("p");
			// Unloading p drops the classes its list allowed.
			assertThrows(ClassNotFoundException.class, () -> WhiteListClassChecker.checkWhiteListClasses("java.util.Date"));
		} finally {
			server.shutdown();
			// Checking is switched off again, since the setting outlives the server.
			WhiteListClassChecker.setEnableCheckWhiteList(false);
		}
		// A refusal file is left in config after a class was refused.
		assertTrue(new File(root, "config/" + Server.WHITELIST_REFUSED_FILE).isFile());
	}
}
