/*
 * Prepares a server root whose application.properties, vault file, secret file and processors.cnf
 * make the server, at start, apply "testxml.<alias>.<field>" properties to config/test.cnf through
 * the nested Processor. Processor groups its properties by alias, fills new aliases from
 * config/test-template.xml, merges them into the XML file, and lists the file's records as assets.
 * The tests then read back the changed file, the stored password handles, the
 * configuration-variables log, the manager's asset queries and the static helpers. The static root
 * and server are shared by all tests and set up once, so every test sees the state left after
 * start.
 */
package com.talrero.is.dynamicvariables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.talrero.is.dynamicvariables.assets.IAsset;
import com.talrero.is.dynamicvariables.assets.State;
import com.talrero.is.dynamicvariables.assets.impl.SimpleAsset;
import com.talrero.is.dynamicvariables.processors.XMLDynamicVariablesProcessor;
import com.talrero.is.dynamicvariables.resources.DynamicVariablesAttributeDictionary;
import com.talrero.is.util.IDataMap;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.Config;
import com.wm.util.coder.XMLCoder;

/**
 * Configuration variables as the start sets them up: the application properties of the root
 * applied by a processor plug-in (registered in config/processors.cnf) to its XML configuration
 * file, with $env{}, $secret{} (SECRET_PATH, set by the build) and $vault{} variables.
 */
class DynamicVariablesTest {

	/** The test's own processor: applies its properties to config/test.cnf, records by alias. */
	public static class Processor extends XMLDynamicVariablesProcessor {

		/**
		 * Resolved under the server home directory held in Config, so the path points into the
		 * test root only once the server is running.
		 */
		static File file(String name) {
			return new File(Config.getProperty(Server.HOME_DIR), "config/" + name);
		}

		public Properties getTemplateProperties() {
			return null;
		}

		/**
		 * "testxml" is both the first key segment of the properties it receives and its key in
		 * processors.cnf.
		 */
		public String getType() {
			return "testxml";
		}

		public Map<String, String> getTemplatePropertyMappings() {
			return Collections.emptyMap();
		}

		/**
		 * A "password" property is stored encrypted and its handle is written to the record's
		 * passwordHandle field; the tests decrypt those handles.
		 */
		protected Properties getPasswordFields() {
			Properties p = new Properties();
			p.setProperty("password", "passwordHandle");
			return p;
		}

		public void process(Properties props) throws DynamicVariablesException {
			// Array mode keeps records in the "aliases" array, matched by their "alias" value, and
			// builds any missing record from the template file.
			DynamicVariablesConfig config = new DynamicVariablesConfig(file("test.cnf"));
			config.setArray(true);
			config.setArrayKey("aliases");
			config.setRecordKey("alias");
			config.setTemplateFileName(file("test-template.xml").getPath());
			config.setPasswordHandleKey("passwordHandle");
			// The properties arrive with the type prefix removed, so grouping once more splits
			// them by alias name.
			for (Map.Entry<String, Properties> e : DynamicVariablesHelper.groupProperties(props).entrySet()) {
				config.addDynamicVariablesRecord(new DynamicVariablesRecord(e.getKey(), e.getValue()));
			}
			try {
				IData data = new XMLCoder().readFromFile(config.getConfigFile());
				// The file is rewritten only when processIDataXML reports a change.
				if (processIDataXML(data, config)) {
					DynamicVariablesHelper.saveXMLFile(data, config.getConfigFile());
				}
			} catch (java.io.IOException e) {
				throw new DynamicVariablesException(e);
			}
		}

		/**
		 * Reads test.cnf on each call; only the text "true" in enabled gives ENABLED, anything
		 * else DISABLED, and the host serves as display name.
		 */
		public List<? extends IAsset> listAssets() throws DynamicVariablesConfigException {
			List<IAsset> assets = new ArrayList<>();
			try {
				for (IData rec : (IData[]) new IDataMap(new XMLCoder().readFromFile(file("test.cnf"))).get("aliases")) {
					IDataMap m = new IDataMap(rec);
					SimpleAsset a = new SimpleAsset("testxml", (String) m.get("alias"), (String) m.get("host"));
					a.setState("true".equals(m.get("enabled")) ? State.ENABLED : State.DISABLED);
					assets.add(a);
				}
			} catch (java.io.IOException e) {
				throw new DynamicVariablesConfigException(e);
			}
			return assets;
		}

		public IAsset describeAsset(String id) throws DynamicVariablesConfigException {
			// Returns null when no record has that alias.
			return listAssets().stream().filter(a -> a.getAssetId().equals(id)).findFirst().orElse(null);
		}
	}

	static File root, secrets;
	static Server server;

	/**
	 * Builds an IData from alternating key and value arguments, keeping their order; an odd count
	 * fails with ArrayIndexOutOfBoundsException at the last key.
	 */
	static IData record(Object... pairs) {
		IData d = IDataFactory.create();
		IDataCursor c = d.getCursor();
		for (int i = 0; i < pairs.length; i += 2) {
			c.insertAfter((String) pairs[i], pairs[i + 1]);
		}
		return d;
	}

	/**
	 * Parent directories are created first, so any nested path can be written.
	 */
	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@BeforeAll
	static void start() throws Exception {
		// The $secret{} file goes into the folder named by SECRET_PATH.
		String secretPath = System.getenv("SECRET_PATH");
		assertNotNull(secretPath, "SECRET_PATH must name the test secrets folder (the build sets it)");
		write(new File(secretPath, "dbpass"), "s3cret");
		// The vault file is named as the root is created; in $vault{db#host} the '#' separates the
		// path "db" from the key "host", which reads the "db/host" entry here.
		root = TestServer.root(Server.VAULT_FILE, "config/vault.properties");
		write(new File(root, "config/vault.properties"), "db/host=db.internal\napikey=k-1\n");
		// alias1 uses each variable form; its $env{} variable is unset, so its default 7777
		// applies. "other.a.b" has no registered processor, which produces the warning checked in
		// the log.
		write(new File(root, "application.properties"), "testxml.alias1.port=$env{NO_SUCH_VARIABLE_13:7777}\n"
				+ "testxml.alias1.host=$vault{db#host}\ntestxml.alias1.password=$secret{dbpass}\n"
				+ "testxml.alias2.port=8888\ntestxml.alias2.host=h2\ntestxml.alias2.password=pw2\nother.a.b=1\n");
		XMLCoder coder = new XMLCoder();
		coder.writeToFile(new File(root, "config/processors.cnf"), record("testxml",
				record("className", Processor.class.getName(), "category", "tests")));
		// The file starts with alias1 only, holding host "old" and an Integer port; alias2 is
		// added at start from the template.
		coder.writeToFile(new File(root, "config/test.cnf"), record("aliases", new IData[] { record("alias", "alias1",
				"host", "old", "port", 5555, "passwordHandle", "testxml.alias1.passwordHandle", "enabled", "true") }));
		coder.writeToFile(new File(root, "config/test-template.xml"), record("record",
				record("alias", "%alias%", "host", "%host%", "port", "%port%", "passwordHandle", "", "enabled", "false")));
		// The server starts only after every file exists, since the properties are applied during
		// start.
		server = TestServer.start(root);
	}

	@AfterAll
	static void stop() {
		server.shutdown();
	}

	/** The configuration file changed at start, the changes logged, passwords stored and encrypted. */
	@Test
	void applicationPropertiesAppliedToConfigurationFile() throws Exception {
		IData[] recs = (IData[]) new IDataMap(new XMLCoder().readFromFile(new File(root, "config/test.cnf"))).get("aliases");
		assertEquals(2, recs.length);
		IDataMap r1 = new IDataMap(recs[0]), r2 = new IDataMap(recs[1]);
		// alias1's port was an Integer and stays one as 7777, while alias2, filled from the
		// template text "%port%", holds the String "8888".
		assertEquals(7777, r1.get("port"));
		assertEquals("db.internal", r1.get("host"));
		assertEquals("alias2", r2.get("alias"));
		assertEquals("8888", r2.get("port")); // filled from the template: nothing further changed
		assertEquals("testxml.alias2.passwordHandle", r2.get("passwordHandle"));

		IDynamicVariablesEncryptor encryptor = DynamicVariablesManagerHolder.getDynamicVariablesEncryptor();
		// The handles written into test.cnf decrypt to the secret file's content and to alias2's
		// plain password.
		assertEquals("s3cret", encryptor.decryptData("testxml.alias1.passwordHandle"));
		assertEquals("pw2", encryptor.decryptData("testxml.alias2.passwordHandle"));
		String handle = encryptor.encryptData("pa$$word");
		assertTrue(encryptor.isEncrypted(handle));
		assertFalse(encryptor.isEncrypted("pa$$word"));
		assertEquals("pa$$word", encryptor.decryptData(handle));
		// A handle that was never stored is refused rather than returned as is.
		assertThrows(DynamicVariablesEncryptionException.class, () -> encryptor.decryptData("no.such.handle"));

		String log = new String(Files.readAllBytes(new File(root, "logs/configurationvariables.log").toPath()),
				StandardCharsets.UTF_8);
		// The log names the file with old and new values, yet the secret value itself must appear
		// nowhere in it.
		assertTrue(log.contains("[ISS.0028.0007I] Changed property in test.cnf. Old value: old. New value: db.internal."), log);
		assertTrue(log.contains("[ISS.0028.0049W] There is no registered processor for type other."), log);
		assertFalse(log.contains("s3cret"), log);
	}

	/** Variables resolved through the manager; unknown ones stay as written. */
	@Test
	void variablesResolved() {
		assertEquals("p=" + System.getenv("PATH"), DynamicVariablesHelper.replaceDynamicVariable("p=$env{PATH}"));
		assertEquals("5555", DynamicVariablesHelper.replaceDynamicVariable("$env{NO_SUCH_VARIABLE_13:5555}"));
		// With no default and no such variable the reference is left exactly as written.
		assertEquals("x$env{NO_SUCH_VARIABLE_13}", DynamicVariablesHelper.replaceDynamicVariable("x$env{NO_SUCH_VARIABLE_13}"));
		assertEquals("s3cret/k-1", DynamicVariablesHelper.replaceDynamicVariable("$secret{dbpass}/$vault{apikey}"));
		assertEquals("$secret{missing}", DynamicVariablesHelper.replaceDynamicVariable("$secret{missing}"));
		// An unknown vault key under an existing path is also left unresolved.
		assertEquals("$vault{db#nokey}", DynamicVariablesHelper.replaceDynamicVariable("$vault{db#nokey}"));
		// The unset variable referenced above still appears as a key in the variables map.
		assertTrue(DynamicVariablesHelper.getDynamicVariables().containsKey("NO_SUCH_VARIABLE_13"));
	}

	/** The template's properties and the processor's assets through the manager. */
	@Test
	void templateAndAssetsThroughManager() throws Exception {
		IDynamicVariablesManager manager = DynamicVariablesManagerHolder.getDynamicVariablesManager();
		assertTrue(manager.getDynamicVariablesTemplateReader().processTemplate());
		// The original properties keep the unresolved $secret{} text, not the secret.
		assertEquals("$secret{dbpass}", manager.getOriginalProperties().getProperty("testxml.alias1.password"));

		// The arguments are type, category, state and asset ids; null ones do not narrow the list,
		// so here only type and state filter.
		List<IAsset> enabled = manager.listAssets("testxml", null, State.ENABLED, null);
		assertEquals(1, enabled.size());
		assertEquals("alias1", enabled.get(0).getAssetId());
		assertEquals(State.DISABLED, manager.describeAsset("testxml", "alias2").getState());
		// The category "tests" comes from processors.cnf, and the id set narrows the result to
		// alias2.
		assertEquals("h2", manager.listAssets(null, "tests", null, Set.of("alias2")).get(0).getDisplayName());
		assertEquals("There is no registered processor for type jdbc. Please use a different type.",
				assertThrows(DynamicVariablesConfigException.class, () -> manager.describeAsset("jdbc", "a")).getMessage());
		assertEquals("There are no registered processors for category x. Please use a different category.",
				assertThrows(DynamicVariablesConfigException.class, () -> manager.listAssets(null, "x", null, null)).getMessage());
	}

	/** The property helpers, token substitution and REST attribute names. */
	@Test
	void propertyHelpers() throws Exception {
		Properties p = new Properties();
		// A doubled dot stands for a dot inside the alias: grouping "jdbc" once more yields the
		// alias "my.pool"; "nodot" has no group and is dropped.
		p.setProperty("jdbc.my..pool.url", "u");
		p.setProperty("jdbc.other.user", "x");
		p.setProperty("nodot", "n");
		Map<String, Properties> groups = DynamicVariablesHelper.groupProperties(p);
		assertEquals(Set.of("jdbc"), groups.keySet());
		assertEquals("u", DynamicVariablesHelper.groupProperties(groups.get("jdbc")).get("my.pool").getProperty("url"));
		// With three parts the dot in the alias is doubled; with four parts the same dotted value
		// is kept as written.
		assertEquals("conn.a..b.user", DynamicVariablesHelper.formKey("conn", "a.b", "user"));
		assertEquals("keystore.pkg.a.b.pass", DynamicVariablesHelper.formKey("keystore", "pkg", "a.b", "pass"));
		p.setProperty("db.dbPassword", "secret");
		// Masking works on a copy, so the original Properties keep the real password.
		assertEquals(DynamicVariablesHelper.PASSWORD_MASK, DynamicVariablesHelper.maskProperties(p).getProperty("db.dbPassword"));
		assertEquals("secret", p.getProperty("db.dbPassword"));
		// The text is converted to the type of the sample: "TRUE" against a Boolean gives
		// Boolean.TRUE, and a null value stays null.
		assertEquals(Boolean.TRUE, DynamicVariablesHelper.checkDynamicVariablesType("TRUE", false));
		assertNull(DynamicVariablesHelper.checkDynamicVariablesType(null, 5));

		Properties values = new Properties();
		values.setProperty("DIR", "C:\\dir\\");
		values.setProperty("NAME", "n$1");
		// Keys are substituted as well as values, and nested records too; each backslash in DIR is
		// doubled ("C:\dir\" becomes "C:\\dir\\"), while "$" is copied literally.
		IData t = DynamicVariablesHelper.substituteRequiredValues(record("%NAME%", "%DIR%x", "sub", record("k", "%NAME%")), values);
		assertEquals("C:\\\\dir\\\\x", new IDataMap(t).get("n$1"));
		assertEquals("a-n$1", DynamicVariablesHelper.substituteSingleString("a-%NAME%", "NAME", "n$1"));
		// A token with no matching property fails, and the message names it.
		assertEquals("Required values MISSING missing from the properties supplied for configuration.",
				assertThrows(DynamicVariablesException.class,
						() -> DynamicVariablesHelper.substituteRequiredValues(record("k", "%MISSING%"), values)).getMessage());
		// The REST attribute "url" of type jdbc maps to the internal name "dbURL".
		assertEquals("dbURL", DynamicVariablesAttributeDictionary.resolveAttributeFromRestToInternal("jdbc", "url"));
	}
}
