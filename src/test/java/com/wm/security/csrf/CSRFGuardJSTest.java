/*
 * Writes CSRF guard settings into the config directory, starts a server on that directory, and
 * checks that the guard picked them up: which paths need a token checked or inserted, which user
 * agents pass, and that a reset clears it.
 */
package com.wm.security.csrf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.talrero.is.util.IDataMap;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.util.coder.IDataXMLCoder;

class CSRFGuardJSTest {

	@Test
	void configurationLoadedAtStartDecidesPerRequest() throws Exception {
		IDataMap m = new IDataMap();
		m.put("isEnabled", "true");
		// Entries are newline-separated; the asserts below show "curl*" matching by prefix and
		// "Java/17" matching a lower-case agent.
		m.put("excludedUserAgents", "curl*\nJava/17");
		m.put("unprotectedURLs", "invoke/pub.open.*\n");
		m.put("landingPages", "MyPkg/start.dsp");
		m.put("denialAction", "redirect");
		CSRFGuardConfig cfg = new CSRFGuardConfig();
		cfg.setIData(m.getIData());

		File root = TestServer.root();
		// The file has to exist before the server starts, since the guard reads its settings from
		// it at startup.
		new IDataXMLCoder().writeToFile(new File(root, "config/" + Server.CSRF_GUARD_FILE), cfg.getIData());
		Server server = TestServer.start(root);
		try {
			CSRFGuardJS g = CSRFGuardJS.getInstance();
			assertTrue(g.isCSRFGuardEnabled() && g.isCSRFGuardConfigured());
			assertEquals("REDIRECT", g.getCSRFGuardConfig().getActionToPerform());
			assertTrue(g.needToCheckToken("invoke/pub.secret:run"));
			assertFalse(g.needToCheckToken("invoke/pub.open.files:list"));
			assertFalse(g.needToCheckToken("WmRoot/home.dsp"));
			assertFalse(g.needToCheckToken("MyPkg/start.dsp"));
			assertTrue(g.needToInsertToken("MyPkg/start.dsp"));
			assertTrue(g.isAgentAllowed("curl/8.0"));
			assertTrue(g.isAgentAllowed("java/17"));
			assertFalse(g.isAgentAllowed("Mozilla/5.0"));
			// Reset clears both the enabled and the configured flags.
			g.resetCSRFConfig();
			assertFalse(g.isCSRFGuardEnabled() || g.isCSRFGuardConfigured());
		} finally {
			server.shutdown();
		}
	}
}
