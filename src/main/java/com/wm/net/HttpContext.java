/*
 * Each call builds a request from a copy of the connection context and sets the method,
 * credentials and content type. It streams any body, returns the response stream and records that
 * response's header. An instance keeps only the last header, so calls sharing one instance
 * overwrite each other's.
 */
package com.wm.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import com.wm.util.EncUtil;
import com.wm.util.Streams;
import com.wm.util.Values;

/**
 * Simple HTTP calls over HttpURLConnection: each returns the response body, whose reader releases
 * the connection by closing it. With a user the calls authenticate as HttpURLConnection.setHttpAuth
 * does.
 */
public class HttpContext {

	private final String user;
	private final String password;
	/**
	 * Null means each call starts from an empty context.
	 */
	private Values connectionContext;
	private HttpHeader responseHeader;

	public HttpContext() {
		this(null, null);
	}

	/**
	 * A null user sends no credentials; password is used only together with a user.
	 */
	public HttpContext(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/** The connection settings each call starts from (timeout, proxyAlias, ...). */
	public void setConnectionContext(Values connectionContext) {
		this.connectionContext = connectionContext;
	}

	/** The header of the last response. */
	public HttpHeader getResponseHeader() {
		return responseHeader;
	}

	public InputStream get(String url) throws IOException {
		return send(url, "GET", null, null);
	}

	public InputStream del(String url) throws IOException {
		return send(url, "DELETE", null, null);
	}

	public InputStream put(String url, String body, String contentType) throws IOException {
		// String bodies go out as bytes of the network encoding, whatever charset contentType
		// names.
		return send(url, "PUT", new ByteArrayInputStream(EncUtil.getNetBytes(body)), contentType);
	}

	public InputStream put(String url, byte[] body, String contentType) throws IOException {
		return send(url, "PUT", new ByteArrayInputStream(body), contentType);
	}

	public InputStream put(String url, InputStream body, String contentType) throws IOException {
		return send(url, "PUT", body, contentType);
	}

	public InputStream post(String url, String body, String contentType) throws IOException {
		return send(url, "POST", new ByteArrayInputStream(EncUtil.getNetBytes(body)), contentType);
	}

	public InputStream post(String url, byte[] body, String contentType) throws IOException {
		return send(url, "POST", new ByteArrayInputStream(body), contentType);
	}

	public InputStream post(String url, InputStream body, String contentType) throws IOException {
		return send(url, "POST", body, contentType);
	}

	private InputStream send(String url, String method, InputStream body, String contentType) throws IOException {
		// Each call works on its own copy, so the stored context is not the object handed to the
		// connection.
		Values ctx = new Values();
		if (connectionContext != null) {
			ctx.copyFrom(connectionContext);
		}
		HttpURLConnection conn = HttpURLConnection.getHttpURLConnection(new URL(url), ctx);
		conn.setRequestMethod(method);
		if (user != null) {
			conn.setHttpAuth(user, password);
		}
		if (contentType != null) {
			conn.setRequestProperty("Content-Type", contentType);
		}
		// Only GET and DELETE skip output; for PUT and POST the output stream is opened even when
		// body is null.
		if (!method.equals("GET") && !method.equals("DELETE")) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			if (body != null) {
				Streams.pipe(body, out, 4096, -1, false);
			}
		}
		try {
			return conn.getInputStream();
		} finally {
			responseHeader = conn.getResponseHeader();
		}
	}
}
