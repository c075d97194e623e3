/*
 * Runs the registry HttpClient against a local JDK HttpServer whose handler echoes the request
 * method, Content-Type, body and any Authorization header back as the response body. Each
 * assertion therefore shows what the client actually sent for a given numeric method code, body
 * kind and credentials. A test server is started around the calls, and both servers are stopped in
 * the finally block.
 */
package com.talrero.is.client.registry.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.util.Streams;

/** The registry client's GET, PUT, POST and DELETE. */
class HttpClientTest {

	@Test
	void getPutPostDelete() throws Exception {
		// Port 0 picks a free port; a backlog of 0 leaves the system default.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			String auth = x.getRequestHeaders().getFirst("Authorization");
			// The echo reads "METHOD contentType body" plus " auth" when present; a missing
			// Content-Type prints as "null" and an empty body leaves the trailing space seen in
			// "GET null ".
			byte[] b = (x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(Streams.readFully(x.getRequestBody()), StandardCharsets.UTF_8) + (auth == null ? "" : " " + auth)).getBytes();
			// The length is known up front, so the response is sent with a fixed Content-Length.
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		http.start();
		Server server = TestServer.start(TestServer.root());
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/schemas/a";
			// Method code 0 gives GET; the echo shows GET sends no body and no Content-Type.
			assertEquals("GET null ", HttpClient.sendRequest(new HttpRequest(0, url)).getResponseBodyAsString());
			HttpRequest put = new HttpRequest(1, url);
			put.setRequestBodyAsString("{\"a\":1}");
			put.setContentType("application/json");
			HttpResponse r = HttpClient.sendRequest(put);
			assertEquals("PUT application/json {\"a\":1}", r.getResponseBodyAsString());
			assertEquals(200, r.getResponseHeader().getResponseCode());
			HttpRequest post = new HttpRequest(2, url);
			post.setRequestBodyAsBytes("x".getBytes());
			assertEquals("POST null x", HttpClient.sendRequest(post).getResponseBodyAsString());
			// Code 6 gives DELETE, sent with no body.
			assertEquals("DELETE null ", HttpClient.sendRequest(new HttpRequest(6, url)).getResponseBodyAsString());
			HttpRequest signedIn = new HttpRequest(2, url);
			signedIn.setUserName("u");
			signedIn.setPassword("p");
			signedIn.setRequestBodyAsStream(new ByteArrayInputStream("s".getBytes()));
			// User "u" and password "p" are joined as "u:p" and Base64-encoded to "dTpw" in the
			// Basic header; a stream body is sent like the byte and string forms.
			assertEquals("POST null s Basic dTpw", HttpClient.sendRequest(signedIn).getResponseBodyAsString());
		} finally {
			// Shutting down in finally stops both servers even when an assertion fails.
			server.shutdown();
			http.stop(0);
		}
	}
}
