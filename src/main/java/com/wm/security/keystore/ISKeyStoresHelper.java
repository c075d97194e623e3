/*
 * Keeps the opened stores in memory in two maps, one for keystores and one for truststores, each
 * keyed by the canonical path of the store's configuration file. Reading a file parses its XML,
 * takes the HSM flag, ACL, provider class and secondary truststore from the root element, and
 * opens the store through ISKeyStoreWrapper. Saving writes the configuration back with those same
 * attributes. Each store carries a package name, null for the server's own stores, and listings
 * filter on exact match of that name.
 */
package com.wm.security.keystore;

import com.talrero.sc.security.keystoreaccessor.api.config.KeyStoreConfig;
import com.talrero.sc.security.keystoreaccessor.api.config.SecurityConfigParams;
import com.talrero.sc.security.keystoreaccessor.api.config.TrustStoreConfig;
import com.talrero.sc.security.keystoreaccessor.api.config.XmlParamsConverter;
import com.talrero.sc.xml.DocHelper;
import com.wm.util.JournalLogger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The stores loaded in memory, keystores and truststores apart, by the path of their
 * configuration file. It reads and writes those files: one store each, whose root element also
 * holds the HSM flag, ACL, provider class and secondary truststore.
 */
public class ISKeyStoresHelper {

	private static final String ROOT = "webm_security_store_management";
	/**
	 * Created when the class loads and shared by every caller through getInstance.
	 */
	private static final ISKeyStoresHelper instance = new ISKeyStoresHelper();

	/**
	 * Keys come from key(), so two spellings of one path, such as "a/../b.xml" and "b.xml", share
	 * a single entry.
	 */
	private final Map<String, ISKeyStoreWrapper> keyStores = new ConcurrentHashMap<String, ISKeyStoreWrapper>();
	private final Map<String, ISKeyStoreWrapper> trustStores = new ConcurrentHashMap<String, ISKeyStoreWrapper>();

	private ISKeyStoresHelper() {
	}

	public static ISKeyStoresHelper getInstance() {
		return instance;
	}

	/**
	 * The name is used as given, so "ssl" gives "wm.security.keystore.ssl". The file names below
	 * lowercase the name instead.
	 */
	public static String getKeystorePasswordHandle(String name) {
		return "wm.security.keystore." + name;
	}

	public static String getTruststorePasswordHandle(String name) {
		return "wm.security.truststore." + name;
	}

	/**
	 * The name is lowercased, so "MyStore" and "mystore" lead to the same configuration file.
	 */
	public static String getKeyStoreConfigFileName(String name) {
		return name.toLowerCase() + ISKeyStoreManager.KEYSTORE_PART + ISKeyStoreManager.KEYSTORE_CONFIG_FILE_NAME_SUFFIX;
	}

	public static String getTrustStoreConfigFileName(String name) {
		return name.toLowerCase() + ISKeyStoreManager.TRUSTSTORE_PART + ISKeyStoreManager.KEYSTORE_CONFIG_FILE_NAME_SUFFIX;
	}

	/**
	 * A canonical path resolves ".", ".." and links. If that fails with an IOException, the
	 * absolute path is used, so the key is still absolute.
	 */
	private static String key(String cfgFile) {
		File f = new File(cfgFile);
		try {
			return f.getCanonicalPath();
		} catch (IOException e) {
			return f.getAbsolutePath();
		}
	}

	public ISKeyStoreWrapper load(File cfgFile) {
		return load(cfgFile, null);
	}

	/** The store of the configuration file, loaded from it unless it is in memory; null without the file. */
	public ISKeyStoreWrapper load(File cfgFile, String packageName) {
		String key = key(cfgFile.getPath());
		// The keystore map is checked before the truststore map.
		ISKeyStoreWrapper ks = keyStores.get(key);
		if (ks == null) {
			ks = trustStores.get(key);
		}
		// On a miss the file is read from disk. A null result is not cached, so the next call
		// tries the file again.
		return ks != null ? ks : reload(cfgFile, packageName);
	}

	/** Loads the store of the configuration file anew; null when the file is missing or unreadable. */
	public ISKeyStoreWrapper reload(File cfgFile, String packageName) {
		// A missing path or a directory gives null and writes nothing to the journal.
		if (!cfgFile.isFile()) {
			return null;
		}
		try {
			Document doc = DocHelper.parse(Files.readAllBytes(cfgFile.toPath()));
			Element root = doc.getDocumentElement();
			SecurityConfigParams params = XmlParamsConverter.configFromXml(doc);
			// Without an acl attribute the ACL becomes "Internal". A missing isHsm attribute reads
			// as false.
			String acl = root.hasAttribute("acl") ? root.getAttribute("acl") : "Internal";
			String secondaryTS = root.hasAttribute("secondaryTS") ? root.getAttribute("secondaryTS") : null;
			String providerClass = root.hasAttribute("providerClass") ? root.getAttribute("providerClass") : null;
			// Putting under the same key replaces any store already loaded from this file.
			return put(params, cfgFile.getPath(), Boolean.parseBoolean(root.getAttribute("isHsm")), acl, providerClass,
					packageName, secondaryTS);
		} catch (Exception e) {
			// Any read, parse or conversion failure is journaled with the path and the exception
			// message, and null is returned.
			JournalLogger.logError(80, 139, new Object[] {cfgFile.getPath(), e.getMessage()});
			return null;
		}
	}

	/** Opens the store of the configuration, saving it first when save is set. */
	public ISKeyStoreWrapper load(SecurityConfigParams params, String cfgFile, boolean isHsm, String acl, boolean save,
			String packageName, String secondaryTS) {
		// This path saves no providerClass attribute.
		if (save) {
			return loadAndSave(params, cfgFile, isHsm, acl, null, packageName, secondaryTS);
		}
		return put(params, cfgFile, isHsm, acl, null, packageName, secondaryTS);
	}

	/** Saves the configuration to its file and opens the store; null when it cannot be saved. */
	public ISKeyStoreWrapper loadAndSave(SecurityConfigParams params, String cfgFile, boolean isHsm, String acl,
			String providerClass, String packageName, String secondaryTS) {
		try {
			// The file is written before the store is opened. A store that then fails to open
			// still comes back, with its reason in getErrorMessage().
			save(params, cfgFile, isHsm, acl, providerClass, secondaryTS);
		} catch (IOException e) {
			JournalLogger.logError(80, 139, new Object[] {cfgFile, e.getMessage()});
			return null;
		}
		return put(params, cfgFile, isHsm, acl, providerClass, packageName, secondaryTS);
	}

	/** Saves a keystore configuration without opening the store. */
	public void saveKeystoreAlias(SecurityConfigParams params, String cfgFile, boolean isHsm, String providerClass)
			throws IOException {
		// Only the file changes. A store already in memory keeps its old configuration until it is
		// reloaded.
		save(params, cfgFile, isHsm, null, providerClass, null);
	}

	private void save(SecurityConfigParams params, String cfgFile, boolean isHsm, String acl, String providerClass,
			String secondaryTS) throws IOException {
		Document doc = XmlParamsConverter.configToXml(params, ROOT);
		Element root = doc.getDocumentElement();
		root.setAttribute("isHsm", String.valueOf(isHsm));
		// Null values are skipped, so the attribute is left out and a later reload falls back to
		// its default.
		String[][] attrs = {{"acl", acl}, {"providerClass", providerClass}, {"secondaryTS", secondaryTS}};
		for (String[] a : attrs) {
			if (a[1] != null) {
				root.setAttribute(a[0], a[1]);
			}
		}
		File f = new File(cfgFile);
		// If the parent directories cannot be made, Files.write throws the IOException. A bare
		// file name has no parent and is written to the working directory.
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		// Files.write with no options creates the file or truncates an existing one.
		Files.write(f.toPath(), DocHelper.toBytes(doc));
	}

	private ISKeyStoreWrapper put(SecurityConfigParams params, String cfgFile, boolean isHsm, String acl,
			String providerClass, String packageName, String secondaryTS) {
		String key = key(cfgFile);
		ISKeyStoreWrapper w = null;
		if (!params.getKeyStoreConfigs().isEmpty()) {
			// Only the first keystore configuration in the map's iteration order is opened; any
			// others in the params are ignored.
			KeyStoreConfig ks = params.getKeyStoreConfigs().values().iterator().next();
			w = new ISKeyStoreWrapper(ks, isHsm, acl, providerClass, packageName, null);
			keyStores.put(key, w);
		} else if (!params.getTrustStoreConfigs().isEmpty()) {
			TrustStoreConfig ts = params.getTrustStoreConfigs().values().iterator().next();
			// A truststore is always opened with the HSM flag off. A keystore, above, never gets a
			// secondary truststore.
			w = new ISKeyStoreWrapper(ts, false, acl, providerClass, packageName, secondaryTS);
			trustStores.put(key, w);
		}
		// When the params hold neither kind of store, null is returned and neither map changes.
		return w;
	}

	public void unLoadPackageStores(String packageName) {
		// A null packageName throws a NullPointerException as soon as one entry is tested.
		keyStores.values().removeIf(w -> packageName.equals(w.getPackageName()));
		trustStores.values().removeIf(w -> packageName.equals(w.getPackageName()));
	}

	/**
	 * Looks only in memory, by canonical path; packageName plays no part here.
	 */
	public ISKeyStoreWrapper getKeyStoreWrapper(String cfgFile, String packageName) {
		return keyStores.get(key(cfgFile));
	}

	public ISKeyStoreWrapper getTrustStoreWrapper(String cfgFile, String packageName) {
		return trustStores.get(key(cfgFile));
	}

	public String[] listKeyStoreNames(String packageName) {
		return names(listKeyStores(packageName));
	}

	public String[] listTrustStoreNames(String packageName) {
		return names(listTrustStores(packageName));
	}

	private static String[] names(Collection<ISKeyStoreWrapper> stores) {
		List<String> names = new ArrayList<String>();
		for (ISKeyStoreWrapper w : stores) {
			names.add(w.getName());
		}
		return names.toArray(new String[0]);
	}

	/** The server's own keystores (those of no package). */
	public Collection<ISKeyStoreWrapper> listKeyStores() {
		return listKeyStores(null);
	}

	public Collection<ISKeyStoreWrapper> listKeyStores(String packageName) {
		return of(keyStores, packageName);
	}

	/** The server's own truststores (those of no package). */
	public Collection<ISKeyStoreWrapper> listTrustStores() {
		return listTrustStores(null);
	}

	public Collection<ISKeyStoreWrapper> listTrustStores(String packageName) {
		return of(trustStores, packageName);
	}

	/**
	 * Objects.equals lets a null package match the server's own stores. The returned list is a
	 * fresh copy, so changing it leaves the maps alone.
	 */
	private static Collection<ISKeyStoreWrapper> of(Map<String, ISKeyStoreWrapper> stores, String packageName) {
		List<ISKeyStoreWrapper> list = new ArrayList<ISKeyStoreWrapper>();
		for (ISKeyStoreWrapper w : stores.values()) {
			if (Objects.equals(packageName, w.getPackageName())) {
				list.add(w);
			}
		}
		return list;
	}

	/**
	 * Drops the store from memory only; the configuration file stays, and load would read it
	 * again.
	 */
	public void deleteKeyStore(String packageName, String cfgFile) {
		keyStores.remove(key(cfgFile));
	}

	public void deleteTrustStore(String packageName, String cfgFile) {
		trustStores.remove(key(cfgFile));
	}
}
