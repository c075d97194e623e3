package com.wm.net;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * A proxy with the protocol it serves and the credentials to present to it.
 */
public class ISProxy extends Proxy {

	private final String username;
	private final String password;

	/** protocol, ftpType, socksVersion and fromAlias (the proxy comes from a named alias) are not kept. */
	public ISProxy(Proxy.Type type, InetSocketAddress address, String protocol, String username, String password,
			String ftpType, String socksVersion, boolean fromAlias) {
		super(type, address);
		this.username = username;
		this.password = password;
	}

	public String getHostName() {
		return ((InetSocketAddress) address()).getHostString();
	}

	public int getPort() {
		return ((InetSocketAddress) address()).getPort();
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
