package com.wm.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import com.wm.util.Config;
import com.wm.util.ISProxyManager;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

/**
 * Chooses the proxies for a URI from the server's proxy aliases: every enabled alias marked
 * default whose protocol is the URI's scheme, or socks, in the order of the setting
 * watt.net.proxy.aliases. A host on the bypass list (watt.net.proxy.bypass, comma separated,
 * "*" matches any run of characters), or a URI that no alias serves, goes direct.
 */
public class ISProxySelector extends ProxySelector {

	private static final ISProxySelector instance = new ISProxySelector();

	public static ISProxySelector getDefault() {
		return instance;
	}

	public List<Proxy> select(URI uri) {
		List<Proxy> list = new ArrayList<Proxy>();
		String scheme = uri.getScheme();
		if (!bypassProxy(uri.getHost())) {
			for (String alias : ISProxyManager.getProxyAliases()) {
				Values d = ISProxyManager.getProxyDetails(alias);
				String protocol = d.getString("protocol");
				if ("Enabled".equalsIgnoreCase(d.getString("status")) && d.getBoolean("isDefault")
						&& (protocol.equalsIgnoreCase(scheme) || NetURLConnection.SOCKS.equalsIgnoreCase(protocol))) {
					boolean socks = NetURLConnection.SOCKS.equalsIgnoreCase(protocol);
					InetSocketAddress isa = InetSocketAddress.createUnresolved(d.getString("host"), d.getInt("port", socks ? 1080 : 80));
					list.add(new ISProxy(socks ? Proxy.Type.SOCKS : Proxy.Type.HTTP, isa, protocol, d.getString("username"),
							ISProxyManager.getProxyPassword(ISProxyManager.getPasswordHandle(alias)), null,
							d.getString("socksVersion"), false));
				}
			}
		}
		if (list.isEmpty()) {
			list.add(Proxy.NO_PROXY);
		}
		return list;
	}

	public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
		JournalLogger.logWarning(29, 64, new Object[] {String.valueOf(sa), ioe});
	}

	/** True when the host is on the bypass list. */
	public static boolean bypassProxy(String host) {
		String list = Config.getProperty("watt.net.proxy.bypass");
		if (host == null || list == null) {
			return false;
		}
		for (String entry : list.split(",")) {
			String p = entry.trim();
			if (p.length() > 0 && host.toLowerCase().matches(("\\Q" + p.toLowerCase() + "\\E").replace("*", "\\E.*\\Q"))) {
				return true;
			}
		}
		return false;
	}
}
