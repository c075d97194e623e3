package com.wm.ext.jsse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import com.wm.net.ISProxy;
import com.wm.net.socket.ISocketFactory;
import com.wm.net.socket.pool.SocketFactoryManager;
import com.wm.security.ISKeyAndCert;
import com.wm.security.wmTrustDecider;
import com.wm.security.cert.wmChainVerifier;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.security.keystore.ISKeystoreListenerIf;
import com.wm.security.keystore.ISTruststoreListenerIf;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.Strings;
import com.wm.util.Values;

/**
 * Makes TLS sockets with JSSE. The peer's chain is judged and the client key chosen by a
 * wmTrustDecider over the truststore and keystore aliases: those of the socket's context
 * (trustStore, keyStore, alias), else those the factory was made with (truststoreAlias,
 * keystoreAlias, keyAlias), else the server's settings. A client key set for the current thread
 * (com.wm.security.TrustManager) comes first. Through an HTTP proxy the socket is tunnelled with
 * CONNECT; through a SOCKS proxy it is opened by the JDK's SOCKS client. The TLS context is kept
 * while the credentials (the settings' current values among them) stay the same, so its sockets
 * share one session cache (an FTPS data channel resumes the control channel's session from it),
 * until one of its stores is refreshed.
 */
public class JSSESecureSocketFactory implements ISocketFactory, ISKeystoreListenerIf, ISTruststoreListenerIf {

	private static final String CLIENT_ALIAS = "client";
	private static final ISocketFactory PLAIN = new SocketFactoryManager.PlainSocketFactory();

	private final Values props;
	private boolean autoHandshake = true;
	/** The TLS context last built, and the credentials it was built for. */
	private SSLContext sslContext;
	private List<Object> contextKey;

	public synchronized void keyStoreRefreshed(String keyStoreAlias) {
		contextKey = null;
	}

	public synchronized void trustStoreRefreshed(String trustStoreAlias) {
		contextKey = null;
	}

	public JSSESecureSocketFactory(Values props) {
		this.props = props == null ? new Values() : props;
	}

	public void setAutoHandshake(boolean autoHandshake) {
		this.autoHandshake = autoHandshake;
	}

	public Socket createSocket(String host, int port) throws IOException {
		return createSocket(host, port, null);
	}

	/** ctx may hold an open socket to layer TLS over (tunnelSocket). */
	public Socket createSocket(String host, int port, Values ctx) throws IOException {
		Socket plain = ctx == null ? null : (Socket) ctx.get("tunnelSocket");
		if (plain == null) {
			plain = connect(host, port, ctx);
		}
		return layer(plain, host, port, ctx, -1);
	}

	/** Layers TLS over an open socket; a timeout of 0 or more sets the read timeout. */
	public Socket newSocket(Socket plain, String host, int port, int timeout) throws IOException {
		return layer(plain, host, port, null, timeout);
	}

	public ServerSocket createServerSocket(int port, int backlog, Values ctx) throws IOException {
		return context(ctx).getServerSocketFactory().createServerSocket(port, backlog < 0 ? 50 : backlog);
	}

	private Socket layer(Socket plain, String host, int port, Values ctx, int timeout) throws IOException {
		SSLSocket s = (SSLSocket) context(ctx).getSocketFactory().createSocket(plain, host, port, true);
		s.setUseClientMode(true);
		if (timeout >= 0) {
			s.setSoTimeout(timeout);
		}
		if (autoHandshake) {
			try {
				s.startHandshake();
			} catch (IOException e) {
				s.close();
				throw e;
			}
			try {
				JSSEUtils.extendedCertificateValidations(s, host, Config.getProperty("watt.net.ssl.client.hostnameverification"));
			} catch (CertificateException e) {
				s.close();
				throw new IOException(e.getMessage(), e);
			}
		}
		return s;
	}

	/** A plain socket to host:port, directly or through the context's proxy. */
	private static Socket connect(String host, int port, Values ctx) throws IOException {
		Object p = ctx != null && ctx.getBoolean("isProxy") ? ctx.get("proxy") : null;
		if (p instanceof ISProxy && ((ISProxy) p).type() == Proxy.Type.HTTP) {
			ISProxy proxy = (ISProxy) p;
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(proxy.getHostName(), proxy.getPort()), (int) ctx.getLong("connectTimeout"));
				tunnel(s, host, port, proxy);
			} catch (IOException e) {
				s.close();
				throw e;
			}
			return s;
		}
		return PLAIN.createSocket(host, port, ctx);
	}

	/** Asks the proxy for a tunnel with CONNECT and reads its answer up to the empty line. */
	private static void tunnel(Socket s, String host, int port, ISProxy proxy) throws IOException {
		StringBuilder req = new StringBuilder();
		req.append("CONNECT ").append(host).append(':').append(port).append(" HTTP/1.1\r\n");
		req.append("Host: ").append(host).append(':').append(port).append("\r\n");
		if (!Strings.isEmpty(proxy.getUsername())) {
			req.append("Proxy-Authorization: Basic ").append(Base64.encodeUTF8(proxy.getUsername() + ":" + proxy.getPassword())).append("\r\n");
		}
		req.append("\r\n");
		OutputStream out = s.getOutputStream();
		out.write(req.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		InputStream in = s.getInputStream();
		StringBuilder head = new StringBuilder();
		int c = 0;
		while (head.indexOf("\n\n") < 0 && head.indexOf("\n\r\n") < 0 && (c = in.read()) != -1) {
			head.append((char) c);
		}
		String status = head.toString().split("\r?\n", 2)[0].trim();
		String[] parts = status.split(" ");
		if (c == -1 || parts.length < 2 || !parts[1].equals("200")) {
			s.close();
			throw new IOException("Proxy tunnel to " + host + ":" + port + " refused: " + status);
		}
	}

	private SSLContext context(Values ctx) throws IOException {
		String ts = pick(ctx, "trustStore", "truststoreAlias");
		String ks = pick(ctx, "keyStore", "keystoreAlias");
		String key = pick(ctx, "alias", "keyAlias");
		ISKeyAndCert kac = com.wm.security.TrustManager.getKeyAndChain();
		// the server's settings are part of the credentials where the aliases fall back to them
		List<Object> ck = Arrays.asList(ts, ks, key, kac, Config.getProperty(wmChainVerifier.TRUST_STORE_ALIAS_PROP),
				Config.getProperty("watt.security.ssl.keyStoreAlias"), Config.getProperty("watt.security.ssl.keyAlias"));
		try {
			synchronized (this) {
				if (!ck.equals(contextKey)) {
					wmTrustDecider decider = new wmTrustDecider();
					if (kac != null) {
						decider.setKeyAndCert(kac);
					}
					decider.init(ts, ks, key);
					SSLContext sc = SSLContext.getInstance("TLS");
					sc.init(new KeyManager[] {new DeciderKeyManager(decider)}, new TrustManager[] {new DeciderTrustManager(decider)}, null);
					sslContext = sc;
					contextKey = ck;
					ISKeyStoreManager ism = ISKeyStoreManager.getInstance();
					if (ts != null) {
						ism.unregisterTruststoreListener(this, ts);
						ism.registerTruststoreListener(this, ts);
					}
					if (ks != null) {
						ism.unregisterKeystoreListener(this, ks);
						ism.registerKeystoreListener(this, ks);
					}
				}
				return sslContext;
			}
		} catch (GeneralSecurityException | com.wm.util.ServerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private String pick(Values ctx, String ctxKey, String propKey) {
		String v = ctx == null ? null : ctx.getString(ctxKey);
		return Strings.isEmpty(v) ? props.getString(propKey) : v;
	}

	/** Trusts the server chains the decider trusts. */
	private static final class DeciderTrustManager implements X509TrustManager {
		private final wmTrustDecider decider;

		DeciderTrustManager(wmTrustDecider decider) {
			this.decider = decider;
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			checkServerTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (!decider.isTrustedPeer(chain)) {
				throw new CertificateException("Untrusted peer certificate: " + (chain == null || chain.length == 0 ? "none" : chain[0].getSubjectX500Principal().getName()));
			}
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}

	/**
	 * Presents the decider's key and the chain it picks for the server's CA list. Server sockets
	 * get no key of their own.
	 */
	private static final class DeciderKeyManager implements X509KeyManager {
		private final wmTrustDecider decider;
		private volatile X509Certificate[] chain;

		DeciderKeyManager(wmTrustDecider decider) {
			this.decider = decider;
		}

		public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
			if (decider.getPrivateKey() == null) {
				return null;
			}
			chain = decider.getCertificate(null, issuers == null ? new Principal[0] : issuers, null);
			return chain == null ? null : CLIENT_ALIAS;
		}

		public X509Certificate[] getCertificateChain(String alias) {
			return CLIENT_ALIAS.equals(alias) ? chain : null;
		}

		public PrivateKey getPrivateKey(String alias) {
			return CLIENT_ALIAS.equals(alias) ? decider.getPrivateKey() : null;
		}

		public String[] getClientAliases(String keyType, Principal[] issuers) {
			return decider.getPrivateKey() == null ? null : new String[] {CLIENT_ALIAS};
		}

		public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
			return null;
		}

		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return null;
		}
	}
}
