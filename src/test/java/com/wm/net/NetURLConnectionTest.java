package com.wm.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import com.wm.app.b2b.client.LifecycleException;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.security.TestCerts;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.util.Config;
import com.wm.util.Streams;
import com.wm.util.Values;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;

/** Outbound HTTP through NetURLConnection, against servers on 127.0.0.1. */
class NetURLConnectionTest {

	static HttpServer http;
	static HttpServer proxy;
	static Server server;
	/**
	 * Client source port of each request handle receives, in arrival order, written under
	 * synchronized(ports). Two equal entries mean one kept-alive socket carried both requests.
	 */
	static final List<Integer> ports = new ArrayList<Integer>();
	static final List<String> proxied = new ArrayList<String>();
	/**
	 * Counts refused NTLM logins by user bad; only the first one is refused.
	 */
	static int ntlmRefused;

	@BeforeAll
	static void start() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", NetURLConnectionTest::handle);
		http.start();
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", NetURLConnectionTest::forward);
		proxy.start();
		server = TestServer.start(TestServer.root("watt.net.maxClientKeepaliveConns", "5",
				"watt.net.proxy.aliases", "fwd", "watt.net.proxy.alias.fwd.host", "127.0.0.1",
				"watt.net.proxy.alias.fwd.port", String.valueOf(proxy.getAddress().getPort())));
	}

	@AfterAll
	static void stop() {
		server.shutdown();
		http.stop(0);
		proxy.stop(0);
	}

	/**
	 * headers holds name/value pairs, and an odd last element is ignored. An empty body is
	 * announced with length -1, which HttpExchange takes as no body, so the bare 302 and 401
	 * replies carry none.
	 */
	static void reply(HttpExchange x, int code, String body, String... headers) throws IOException {
		for (int i = 0; i + 1 < headers.length; i += 2) {
			x.getResponseHeaders().add(headers[i], headers[i + 1]);
		}
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	static void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		String body = new String(Streams.readFully(x.getRequestBody()), StandardCharsets.UTF_8);
		String auth = x.getRequestHeaders().getFirst("Authorization");
		synchronized (ports) {
			ports.add(x.getRemoteAddress().getPort());
		}
		if (path.equals("/redir")) {
			// The cookie set with this redirect must come back on /data, whose body echoes the
			// Cookie header, giving hello sid=7.
			reply(x, 302, "", "Location", "/data", "Set-Cookie", "sid=7; Path=/");
		} else if (path.equals("/data")) {
			reply(x, 200, "hello " + x.getRequestHeaders().getFirst("Cookie"));
		} else if (path.equals("/echo")) {
			reply(x, 200, x.getRequestMethod() + " " + body);
		} else if (path.equals("/auth")) {
			// Three credentials are accepted: the fixed Basic value, the bearer token tok, or a
			// Digest answer for user u that chose auth-int. The Digest challenge is sent on every
			// reply, success included.
			boolean ok = "Basic dTpw".equals(auth) || "Bearer tok".equals(auth)
					|| (auth != null && auth.trim().startsWith("Digest username=\"u\"") && auth.contains("qop=auth-int"));
			reply(x, ok ? 200 : 401, ok ? "in" : "", "WWW-Authenticate", "Digest realm=\"r\", qop=\"auth,auth-int\", nonce=\"n1\", algorithm=MD5");
		} else if (path.equals("/ntlm")) {
			if (auth == null) {
				reply(x, 401, "", "WWW-Authenticate", "NTLM");
				return;
			}
			byte[] msg = Base64.getDecoder().decode(auth.substring(5));
			// After the eight-byte NTLMSSP signature, byte 8 is the message type. Type 1, the
			// client's first message, is answered with a challenge built from it, with an
			// eight-byte server challenge and domain D; any other type is read as the final
			// message.
			if (msg[8] == 1) {
				Type2Message t2 = new Type2Message(new Type1Message(msg), "8bytes!!".getBytes(), "D");
				t2.setFlag(0x00800000, true);
				t2.setTargetInformation(new byte[4]);
				reply(x, 401, "", "WWW-Authenticate", "NTLM " + Base64.getEncoder().encodeToString(t2.toByteArray()));
			} else {
				Type3Message t3 = new Type3Message(msg);
				// ntlmRefused++ == 0 holds only for the first bad login in the run, so a later one
				// would be let through.
				if ("bad".equals(t3.getUser()) && ntlmRefused++ == 0) {
					// the credentials refused: a bare challenge again (a second round would loop)
					reply(x, 401, "", "WWW-Authenticate", "NTLM");
					return;
				}
				// The body is the domain, a backslash, the user, then the length of the NT
				// response.
				reply(x, 200, t3.getDomain() + "\\" + t3.getUser() + " " + t3.getNTResponse().length);
			}
		} else if (path.startsWith("/status/")) {
			// The eight characters of /status/ are cut off, so /status/504 replies with code 504
			// and the body status.
			reply(x, Integer.parseInt(path.substring(8)), "status");
		} else if (path.equals("/slow")) {
			try {
				// This wait is longer than the 300 ms lifecycle timeout that the timeout test
				// sets.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			reply(x, 200, "late");
		}
	}

	/** A forwarding proxy: the request line names the whole URL. */
	static void forward(HttpExchange x) throws IOException {
		// Records the absolute URL from the request line and fetches it directly with NO_PROXY.
		// Only the status and body are relayed, so request headers such as Cookie are not passed
		// on.
		proxied.add(x.getRequestURI().toString());
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) x.getRequestURI().toURL().openConnection(java.net.Proxy.NO_PROXY);
		byte[] b = Streams.readFully(c.getInputStream());
		x.sendResponseHeaders(c.getResponseCode(), b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	static URL url(String path) throws IOException {
		return new URL("http://127.0.0.1:" + http.getAddress().getPort() + path);
	}

	/**
	 * Reads the whole body as UTF-8 and closes the stream afterwards.
	 */
	static String read(HttpURLConnection c) throws IOException {
		try (InputStream in = c.getInputStream()) {
			return new String(Streams.readFully(in), StandardCharsets.UTF_8);
		}
	}

	@Test
	void getRedirectCookiesPostAndKeepAlive() throws Exception {
		// The 302 from /redir is followed and its cookie is stored, then sent to /data.
		HttpURLConnection c = HttpURLConnection.getHttpURLConnection(url("/redir"), new Values());
		assertEquals("hello sid=7", read(c));
		assertEquals("sid", c.getCookies().get(0).name);

		HttpURLConnection p = HttpURLConnection.getHttpURLConnection(url("/echo"), new Values());
		p.setRequestMethod("POST");
		p.setDoOutput(true);
		p.getOutputStream().write("body".getBytes());
		// Cleared here so ports holds just the two POST requests' source ports, not the redirect
		// pair above.
		ports.clear();
		assertEquals("POST body", read(p));
		// This second POST never calls setDoOutput yet still writes a body. It must travel on the
		// first POST's socket, so both entries in ports are equal.
		p = HttpURLConnection.getHttpURLConnection(url("/echo"), new Values());
		p.setRequestMethod("POST");
		p.getOutputStream().write("body".getBytes());
		assertEquals("POST body", read(p));
		assertEquals(ports.get(0), ports.get(1));
	}

	@Test
	void basicBearerDigestAndNtlmAnswered() throws Exception {
		HttpURLConnection c = HttpURLConnection.getHttpURLConnection(url("/auth"), new Values());
		// A user and password give Basic; with the user Bearer, the second argument becomes a
		// bearer token.
		c.setHttpAuth("u", "p");
		assertEquals("in", read(c));
		c = HttpURLConnection.getHttpURLConnection(url("/auth"), new Values());
		c.setHttpAuth("Bearer", "tok");
		assertEquals("in", read(c));
		// Digest credentials come through Values. The server accepts only an auth-int answer, so
		// the client must choose it from the offered auth,auth-int.
		c = HttpURLConnection.getHttpURLConnection(url("/auth"),
				new Values(new Object[][] {{"isDigestAuthentication", "true"}, {"digestUser", "u"}, {"digestPassword", "p"}}));
		assertEquals("in", read(c));
		HttpURLConnection none = HttpURLConnection.getHttpURLConnection(url("/auth"), new Values());
		// Without credentials the 401 surfaces as a NetException saying Authentication required.
		assertTrue(assertThrows(NetException.class, () -> read(none)).getMessage().contains("Authentication required"));

		c = HttpURLConnection.getHttpURLConnection(url("/ntlm"), new Values(new Object[][] {{"NTLM", "true"}}));
		// Given as domain backslash user: domain D and user u, which /ntlm echoes at the start of
		// the body.
		c.setHttpAuth("D\\u", "p");
		assertTrue(read(c).startsWith("D\\u "));
		HttpURLConnection bad = HttpURLConnection.getHttpURLConnection(url("/ntlm"), new Values(new Object[][] {{"NTLM", "true"}}));
		bad.setHttpAuth("D\\bad", "p");
		// /ntlm refuses bad once with a bare NTLM challenge, and the client reports that as a
		// NetException instead of starting a new round.
		assertTrue(assertThrows(NetException.class, () -> read(bad)).getMessage().contains("Authentication required"));
	}

	@Test
	void serverErrorsReportedAsTheCodeReportsThem() throws Exception {
		// A 504 has its own exception type and a 503 gives a NetException naming the code. A 500
		// body is returned to the caller, with its code available from getResponseCode.
		assertThrows(Net504Exception.class, () -> read(HttpURLConnection.getHttpURLConnection(url("/status/504"), new Values())));
		NetException e = assertThrows(NetException.class, () -> read(HttpURLConnection.getHttpURLConnection(url("/status/503"), new Values())));
		assertTrue(e.getMessage().contains("503"));
		HttpURLConnection c = HttpURLConnection.getHttpURLConnection(url("/status/500"), new Values());
		assertEquals("status", read(c));
		assertEquals(500, c.getResponseCode());
	}

	@Test
	void throughAProxyAlias() throws Exception {
		proxied.clear();
		// Alias fwd from the server configuration routes the request through the proxy, which
		// records the absolute URL. The body hello null shows no Cookie reached /data.
		HttpURLConnection c = HttpURLConnection.getHttpURLConnection(url("/data"), new Values(new Object[][] {{"proxyAlias", "fwd"}}));
		assertEquals("hello null", read(c));
		assertEquals(List.of(url("/data").toString()), proxied);
	}

	@Test
	void lifecycleTimeoutClosesTheConnection() throws Exception {
		// The timeout is 300 ms against the 1000 ms /slow waits. The read fails with an
		// IOException whose first suppressed exception is a LifecycleException.
		HttpURLConnection c = HttpURLConnection.getHttpURLConnection(url("/slow"), new Values(new Object[][] {{"lifeCycleTimeout", 300L}}));
		IOException e = assertThrows(IOException.class, () -> read(c));
		assertInstanceOf(LifecycleException.class, e.getSuppressed()[0]);
		assertTrue(e.getSuppressed()[0].getMessage().contains("after the connection was established"));
	}

	@Test
	void staleKeptAliveSocketRetried() throws Exception {
		// answers once per connection and closes it without saying so
		try (ServerSocket ss = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"))) {
			// Accepts two connections in turn. For each, it reads the request head up to the CR LF
			// CR that starts the closing blank line, replies with a two-byte body, waits 100 ms
			// and closes the socket.
			Thread t = new Thread(() -> {
				for (int i = 0; i < 2; i++) {
					try (Socket s = ss.accept()) {
						InputStream in = s.getInputStream();
						int a = 0, b;
						while (a != -1 && !((b = in.read()) == '\n' && a == '\r' && (a = in.read()) == '\r')) {
							a = b;
						}
						s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes());
						s.getOutputStream().flush();
						Thread.sleep(100);
					} catch (Exception e) {
						return;
					}
				}
			});
			t.start();
			URL u = new URL("http://127.0.0.1:" + ss.getLocalPort() + "/");
			assertEquals("ok", read(HttpURLConnection.getHttpURLConnection(u, new Values())));
			// By now the first socket has been closed by the server. The second request must still
			// succeed, on a connection the thread's second accept takes.
			Thread.sleep(300);
			assertEquals("ok", read(HttpURLConnection.getHttpURLConnection(u, new Values())));
			t.join(2000);
		}
	}
	@Test
	void httpsWithTheClientKeyOfTheKeystoreManager() throws Exception {
		KeyPair caKey = TestCerts.keyPair();
		KeyPair key = TestCerts.keyPair();
		X509Certificate ca = TestCerts.ca("CN=Net CA", caKey);
		// The server and client certificates, both issued by Net CA, share one key pair; the
		// server certificate is named for 127.0.0.1.
		X509Certificate srv = TestCerts.cert("CN=127.0.0.1", key, "CN=Net CA", caKey.getPrivate(), -1, 10, false, null);
		X509Certificate cli = TestCerts.cert("CN=client", key, "CN=Net CA", caKey.getPrivate(), -1, 10, false, null);
		File ks = TestCerts.jks(new File(server.getRoot(), "client.jks"), "spw", "k1", key.getPrivate(), "kpw", new X509Certificate[] {cli, ca});
		// The client keystore is registered as NETKS and selected through the keyStoreAlias and
		// keyAlias settings.
		ISKeyStoreManager.getInstance().createKeyStore(TestCerts.store("NETKS", ks, "spw", "k1", "kpw"));
		Config.setProperty("watt.security.ssl.keyStoreAlias", "NETKS");
		Config.setProperty("watt.security.ssl.keyAlias", "k1");

		// The server keystore holds its key chain plus the CA as a trusted entry, so it accepts a
		// client certificate the CA signed.
		KeyStore sks = KeyStore.getInstance("JKS");
		sks.load(null, null);
		sks.setKeyEntry("s", key.getPrivate(), "p".toCharArray(), new X509Certificate[] {srv, ca});
		sks.setCertificateEntry("ca", ca);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(sks, "p".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
		tmf.init(sks);
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sc) {
			public void configure(HttpsParameters p) {
				SSLParameters sp = sc.getDefaultSSLParameters();
				// Client authentication is required, so a handshake without a client certificate
				// fails.
				sp.setNeedClientAuth(true);
				p.setSSLParameters(sp);
			}
		});
		// The body is the subject of the client certificate, which is CN=client when NETKS
		// supplied the key.
		https.createContext("/", x -> reply(x, 200, ((HttpsExchange) x).getSSLSession().getPeerPrincipal().getName()));
		https.start();
		try {
			URL u = new URL("https://127.0.0.1:" + https.getAddress().getPort() + "/");
			assertEquals("CN=client", read(HttpURLConnection.getHttpURLConnection(u, new Values())));
			// the settings cleared, no client key is offered: the server refuses
			Config.setProperty("watt.security.ssl.keyStoreAlias", "");
			assertThrows(IOException.class, () -> read(HttpURLConnection.getHttpURLConnection(u, new Values())));
		} finally {
			https.stop(0);
			// Reset here so that later tests run without a client key.
			Config.setProperty("watt.security.ssl.keyStoreAlias", "");
		}
	}
}
