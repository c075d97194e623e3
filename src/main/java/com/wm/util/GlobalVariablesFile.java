package com.wm.util;

import com.talrero.sc.security.passman.PasswordManagerFactory;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.passman.PasswordManagerException;
import com.wm.security.OutboundPasswordStore;
import com.wm.util.GlobalVariables.GlobalVariableValue;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Reads and writes the global variables files: {@code <root>/config/globalVariables.cnf} for the
 * server and {@code <package>/config/globalVariables.cnf} for a package. A file holds the IData
 * list "globalVariables" of {key, value, isSecure} records; a secure record's value is its
 * handle in the outbound password store, never the secret.
 */
public final class GlobalVariablesFile {

	private GlobalVariablesFile() {
	}

	/**
	 * Puts the server variables of configDir's file, if there is one.
	 */
	public static void loadServer(File configDir) throws IOException, PasswordManagerException {
		GlobalVariables gv = GlobalVariables.getInstance();
		for (IData rec : read(configDir)) {
			IDataCursor c = rec.getCursor();
			gv.putFromFile(IDataUtil.getString(c, GlobalVariablesConstants.KEY),
					IDataUtil.getString(c, GlobalVariablesConstants.VALUE),
					IDataUtil.getBoolean(c, GlobalVariablesConstants.IS_SECURE));
		}
	}

	/**
	 * Writes the server variables to configDir's file; no file is made while there are none.
	 */
	public static void saveServer(File configDir) throws IOException {
		GlobalVariables gv = GlobalVariables.getInstance();
		String[] keys = gv.listKeys();
		IData[] recs = new IData[keys.length];
		for (int i = 0; i < keys.length; i++) {
			recs[i] = record(keys[i], gv.get(keys[i]));
		}
		write(configDir, recs);
	}

	/**
	 * Registers a loaded package with the package variables of workspace "_ROOT", its secrets
	 * kept in a password store of its own (its config/passman.dat), and puts the variables of
	 * its config/ file.
	 */
	public static void loadPackage(String pkgName, File pkgDir) throws IOException, PasswordManagerException {
		PackageVariables pv = PackageVariables.getInstance();
		pv.addEntryToPkgGlobalVariablesMap(pkgName);
		File configDir = new File(pkgDir, GlobalVariablesConstants.CONFIG_DIR);
		pv.getPackageOutboundPasswordStores().put(pkgName, new OutboundPasswordStore(
				PasswordManagerFactory.getPasswordManager(new File(configDir, PasswordManagerFactory.STORE_FILE))));
		for (IData rec : read(configDir)) {
			IDataCursor c = rec.getCursor();
			pv.putFromPackageConfigFile(pkgName, IDataUtil.getString(c, GlobalVariablesConstants.KEY),
					IDataUtil.getString(c, GlobalVariablesConstants.VALUE),
					IDataUtil.getBoolean(c, GlobalVariablesConstants.IS_SECURE));
		}
	}

	/**
	 * Drops an unloaded package's variables and its store, and writes the variables to its
	 * config/ file.
	 */
	public static void unloadPackage(String pkgName, File pkgDir) throws IOException {
		PackageVariables pv = PackageVariables.getInstance();
		Map<String, GlobalVariableValue> vars = pv.getPkgGlobalVariables().remove(pkgName);
		pv.getPackageOutboundPasswordStores().remove(pkgName);
		if (vars == null) {
			return;
		}
		IData[] recs;
		synchronized (vars) {
			recs = new IData[vars.size()];
			int i = 0;
			for (Map.Entry<String, GlobalVariableValue> e : vars.entrySet()) {
				recs[i++] = record(e.getKey(), e.getValue());
			}
		}
		write(new File(pkgDir, GlobalVariablesConstants.CONFIG_DIR), recs);
	}

	private static IData record(String key, GlobalVariableValue v) {
		IData rec = IDataFactory.create();
		IDataCursor c = rec.getCursor();
		IDataUtil.put(c, GlobalVariablesConstants.KEY, key);
		IDataUtil.put(c, GlobalVariablesConstants.VALUE, v.getValue());
		IDataUtil.put(c, GlobalVariablesConstants.IS_SECURE, String.valueOf(v.isSecure()));
		c.destroy();
		return rec;
	}

	private static IData[] read(File dir) throws IOException {
		File f = new File(dir, GlobalVariablesConstants.CONFIG_FILENAME);
		if (!f.isFile()) {
			return new IData[0];
		}
		IData[] recs = IDataUtil.getIDataArray(new IDataXMLCoder().readFromFile(f).getCursor(),
				GlobalVariablesConstants.GLOBAL_VARIABLES);
		return recs == null ? new IData[0] : recs;
	}

	private static void write(File dir, IData[] recs) throws IOException {
		File f = new File(dir, GlobalVariablesConstants.CONFIG_FILENAME);
		if (recs.length == 0 && !f.exists()) {
			return;
		}
		IData doc = IDataFactory.create();
		IDataCursor c = doc.getCursor();
		IDataUtil.put(c, GlobalVariablesConstants.GLOBAL_VARIABLES, recs);
		c.destroy();
		dir.mkdirs();
		new IDataXMLCoder().writeToFile(f, doc);
	}
}
