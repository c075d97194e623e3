package com.wm.net.socket.pool;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.wm.ext.jsse.JSSESecureSocketFactory;
import com.wm.net.socket.ISocketFactory;
import com.wm.util.Values;

/**
 * The socket factories, by protocol. The server registers the plain factory for
 * http and the JSSE factory for https at start.
 */
public class SocketFactoryManager {

	private static final SocketFactoryManager instance = new SocketFactoryManager();

	private final Map<String, ISocketFactory> factories = new ConcurrentHashMap<String, ISocketFactory>();

	private SocketFactoryManager() {
	}

	public static SocketFactoryManager getInstance() {
		return instance;
	}

	/** Registers the plain factory for http and the JSSE factory for https. */
	public void init() {
		factories.put("http", new PlainSocketFactory());
		factories.put("https", new JSSESecureSocketFactory(null));
	}

	public void clear() {
		factories.clear();
	}

	/** The factory registered for the protocol; ctx and the pool's key do not choose it. */
	public ISocketFactory getScoketFactory(Values ctx, String key, String protocol) throws IOException {
		ISocketFactory f = protocol == null ? null : factories.get(protocol.toLowerCase());
		if (f == null) {
			throw new IOException("No socket factory for protocol " + protocol);
		}
		return f;
	}

	/**
	 * Plain TCP sockets, connected within the context's connectTimeout (ms, 0 waits), directly or
	 * through the context's SOCKS proxy.
	 */
	public static final class PlainSocketFactory implements ISocketFactory {

		public void setAutoHandshake(boolean autoHandshake) {
		}

		public Socket createSocket(String host, int port) throws IOException {
			return createSocket(host, port, null);
		}

		public Socket createSocket(String host, int port, Values ctx) throws IOException {
			int timeout = ctx == null ? 0 : (int) ctx.getLong("connectTimeout");
			Object p = ctx != null && ctx.getBoolean("isProxy") ? ctx.get("proxy") : null;
			if (p instanceof Proxy && ((Proxy) p).type() == Proxy.Type.SOCKS) {
				Socket s = new Socket((Proxy) p);
				s.connect(InetSocketAddress.createUnresolved(host, port), timeout);
				return s;
			}
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), timeout);
			return s;
		}

		public ServerSocket createServerSocket(int port, int backlog, Values ctx) throws IOException {
			return new ServerSocket(port, backlog < 0 ? 50 : backlog);
		}
	}
}
