package com.wm.util;

import java.util.ArrayList;
import java.util.List;

import com.wm.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;
import com.wm.util.security.WmSecureString;

/**
 * The server's proxy aliases. Their passwords are kept in the outbound password store under
 * handles.
 */
public class ISProxyManager {

	private static volatile PasswordManager passwordManager;

	private ISProxyManager() {
	}

	/** The aliases named by the setting watt.net.proxy.aliases (comma separated), in order. */
	public static List<String> getProxyAliases() {
		List<String> list = new ArrayList<String>();
		String s = Config.getProperty("watt.net.proxy.aliases");
		if (s != null) {
			for (String a : s.split(",")) {
				if (a.trim().length() > 0) {
					list.add(a.trim());
				}
			}
		}
		return list;
	}

	/**
	 * An alias's settings watt.net.proxy.alias.NAME.protocol (http, https, ftp or socks), .host,
	 * .port, .username, .status (Enabled, the default, or Disabled), .socksVersion and .isDefault
	 * (true when the proxy selector may choose it); null for an alias not in the list.
	 */
	public static Values getProxyDetails(String alias) {
		if (alias == null || !getProxyAliases().contains(alias)) {
			return null;
		}
		String prefix = "watt.net.proxy.alias." + alias + ".";
		Values v = new Values();
		v.put("protocol", Config.getProperty("http", prefix + "protocol"));
		v.put("host", Config.getProperty(prefix + "host"));
		v.put("port", Config.getProperty(prefix + "port"));
		v.put("username", Config.getProperty(prefix + "username"));
		v.put("status", Config.getProperty("Enabled", prefix + "status"));
		v.put("socksVersion", Config.getProperty(prefix + "socksVersion"));
		v.put("isDefault", Config.getProperty("false", prefix + "isDefault"));
		return v;
	}

	/** The handle of an alias's password in the outbound password store (an admin handle). */
	public static String getPasswordHandle(String alias) {
		return "wm.is.admin.proxy." + alias;
	}

	public static void setPasswordManager(PasswordManager pm) {
		passwordManager = pm;
	}

	/**
	 * The proxy password under handle; null when there is none or the store fails (the store
	 * journals that).
	 */
	public static String getProxyPassword(String handle) {
		PasswordManager pm = passwordManager;
		if (handle == null || pm == null) {
			return null;
		}
		try {
			WmSecureString pw = pm.retrievePassword(handle);
			return pw == null ? null : pw.toString();
		} catch (PasswordManagerException e) {
			return null;
		}
	}
}
