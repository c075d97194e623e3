/*
 * Seeds loggers.cnf with one facility level, starts a server, and checks that the level is applied
 * to its logger, reported in the settings listing, replaced by a new settings list, saved back to
 * the file and passed to a registered change listener.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

class JournalSettingsTest {

	@Test
	void loggerSettingsReadAppliedSavedAndTold() throws Exception {
		File root = TestServer.root();
		File cnf = new File(root, "config/loggers.cnf");
		try (FileOutputStream out = new FileOutputStream(cnf)) {
			// ISO-8859-1 matches the encoding Properties.load reads below.
			out.write("SERVER.ISS.0002=Error\n".getBytes(StandardCharsets.ISO_8859_1));
		}
		Server server = TestServer.start(root);
		try {
			assertEquals(Level.ERROR, LogManager.getLogger("IS.SERVER.ISS.0002").getLevel());
			Values out = new Values();
			JournalLogger.getLoggerSettings(out, Locale.ENGLISH);
			// Facility 0002 sits at index 2 of the first component's list.
			Values[] facs = (Values[]) ((Values[]) out.get("Components"))[0].get("Facs");
			assertEquals("0002", facs[2].getString("FacCode"));
			assertEquals("Error", facs[2].getString("Threshold"));

			List<Object[]> told = new ArrayList<Object[]>();
			JournalLogger.registerLevelChangeListener("SERVER", (codes, newLevels, oldLevels, newComp, oldComp) -> told.add(new Object[] {codes, newLevels, oldLevels}));
			Values in = new Values();
			in.put("logSettings", "true");
			// Given as component.code; it is applied to the IS.SERVER.ISS.0001 logger and saved as
			// SERVER.ISS.0001.
			in.put("facilityList", new String[] {"SERVER.0001=Debug"});
			JournalLogger.setLoggerSettings(in);

			assertEquals(Level.DEBUG, LogManager.getLogger("IS.SERVER.ISS.0001").getLevel());
			// 0002 is not in the new list, so its Error level no longer applies to the logger and
			// is gone from the file, and the listener gets codes 1 and 2 with their new and old
			// levels.
			assertNotEquals(Level.ERROR, LogManager.getLogger("IS.SERVER.ISS.0002").getLevel());
			Properties saved = new Properties();
			try (InputStream in2 = new FileInputStream(cnf)) {
				saved.load(in2);
			}
			assertEquals("Debug", saved.getProperty("SERVER.ISS.0001"));
			assertNull(saved.getProperty("SERVER.ISS.0002"));
			assertEquals(1, told.size());
			assertArrayEquals(new int[] {1, 2}, (int[]) told.get(0)[0]);
			assertEquals("Debug", ((String[]) told.get(0)[1])[0]);
			assertEquals("Error", ((String[]) told.get(0)[2])[1]);
		} finally {
			// Removed here so the listener does not outlive this test.
			JournalLogger.getLevelChangeListeners().remove("SERVER");
			server.shutdown();
		}
	}
}
