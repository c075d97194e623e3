package com.wm.net.socket.pool;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

/**
 * The pools of idle client sockets, one per protocol, host, port, client certificate and proxy.
 * A socket given back is marked as reused, its last use and usage count updated. A monitor thread
 * sweeps stale sockets out of every pool each watt.net.socketPool.monitorInterval seconds
 * (default 60). watt.net.socketPool.agingLimit (ms) and watt.net.socketPool.usageLimit bound how
 * long and how often one socket serves (0, the default, is no bound);
 * watt.net.socketPool.debug traces the pools to the journal.
 */
public class SocketPoolManager {

	private static SocketPoolManager current;

	private final Map<String, SocketPool> pools = new ConcurrentHashMap<String, SocketPool>();
	private final long agingLimit;
	private final int usageLimit;
	private Thread monitor;

	private SocketPoolManager() {
		long aging = Config.getIntProperty(0, "watt.net.socketPool.agingLimit");
		int usage = Config.getIntProperty(0, "watt.net.socketPool.usageLimit");
		agingLimit = aging > 0 ? aging : Long.MAX_VALUE;
		usageLimit = usage > 0 ? usage : Integer.MAX_VALUE;
	}

	/** The manager; one with the current settings and no monitor is made when none is running. */
	public static synchronized SocketPoolManager getCurrent() {
		if (current == null) {
			current = new SocketPoolManager();
		}
		return current;
	}

	/** Makes a new manager from the settings and starts its monitor thread. */
	public static synchronized SocketPoolManager init() {
		shutdown();
		current = new SocketPoolManager();
		current.startMonitor(Config.getIntProperty(60, "watt.net.socketPool.monitorInterval") * 1000L);
		return current;
	}

	/** Stops the monitor and closes every pooled socket. */
	public static synchronized void shutdown() {
		if (current == null) {
			return;
		}
		if (current.monitor != null) {
			current.monitor.interrupt();
		}
		for (SocketPool pool : current.pools.values()) {
			pool.flush();
		}
		current = null;
	}

	private void startMonitor(final long interval) {
		monitor = new Thread("SocketPoolMonitor") {
			public void run() {
				while (!isInterrupted()) {
					try {
						Thread.sleep(interval);
					} catch (InterruptedException e) {
						return;
					}
					for (SocketPool pool : pools.values()) {
						pool.removeStaleSockets();
					}
				}
			}
		};
		monitor.setDaemon(true);
		monitor.start();
	}

	public long getAgingLimit() {
		return agingLimit;
	}

	public int getUsageLimit() {
		return usageLimit;
	}

	public SocketWrapper getSocketWrapper(String host, int port, String protocol, boolean handshake, Values ctx) throws IOException {
		return getSocketWrapper(host, port, protocol, handshake, null, ctx);
	}

	/** A pooled socket that is still good, or a new one from the protocol's factory. */
	public SocketWrapper getSocketWrapper(String host, int port, String protocol, boolean handshake, String certKey, Values ctx) throws IOException {
		SocketWrapper sw = getPool(host, port, protocol, handshake, certKey, ctx).getSocketWrapper(ctx);
		sw.host = host;
		sw.port = port;
		return sw;
	}

	/** Gives a socket back to its pool, which keeps or closes it. */
	public void put(String host, int port, String protocol, boolean handshake, SocketWrapper sw, String certKey, Values ctx) throws IOException {
		sw.setIsNew(false);
		sw.setLastused(System.currentTimeMillis());
		sw.incrUsage();
		getPool(host, port, protocol, handshake, certKey, ctx).put(sw);
	}

	/**
	 * The pool for the key, made and sized from the context (maxKeepAliveConns and
	 * clientKeepAliveTimeout, seconds) when missing. A socket through a proxy is pooled apart.
	 */
	private SocketPool getPool(String host, int port, String protocol, boolean handshake, String certKey, Values ctx) {
		Object proxy = ctx != null && ctx.getBoolean("isProxy") ? ctx.get("proxy") : null;
		String key = protocol + "://" + host + ":" + port + "#" + certKey
				+ (proxy instanceof Proxy ? "@" + ((Proxy) proxy).address() : "");
		SocketPool pool = pools.computeIfAbsent(key, k -> new SocketPool(host, port, protocol, handshake, certKey));
		if (ctx != null) {
			pool.setMaxKeepAliveConns(ctx.getInt("maxKeepAliveConns", 5));
			pool.setKeepAliveTimeout(ctx.getInt("clientKeepAliveTimeout", 180));
		}
		return pool;
	}

	/**
	 * True when e shows the socket broke: the peer closed or reset it, or it went stale. A failure
	 * to connect counts only when connectFailures is set.
	 */
	public static boolean isSocketFailure(Exception e, boolean connectFailures) {
		if (e instanceof ConnectException || e instanceof NoRouteToHostException) {
			return connectFailures;
		}
		return e instanceof StaleSocketException || e instanceof SocketException || e instanceof EOFException;
	}

	/** The trace is on for every URL, host or socket alike. */
	public static boolean isDebug(Object target) {
		return Config.getBooleanProperty(false, "watt.net.socketPool.debug");
	}

	public static void log(String msg) {
		JournalLogger.logInfo(9999, 64, msg);
	}
}
