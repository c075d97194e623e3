package com.wm.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The header of an HTTP request (kind 1), which is written, or of a response (kind 2), which is
 * read: its first line and its fields, in order. Field names are matched without regard to case; the usual names read from the wire are
 * given their usual spelling.
 */
public class HttpHeader {

	/** The request methods, by request type. */
	public static final String[] reqStrType = {"GET", "PUT", "POST", "HEAD", "OPTIONS", "TRACE", "DELETE", "CONNECT", "PATCH"};

	private static final String[] KNOWN_FIELDS = {"WWW-Authenticate", "Proxy-Authenticate", "Set-Cookie", "Location",
			"Content-Length", "Content-Type", "Content-Encoding", "Transfer-Encoding", "Connection", "Proxy-Connection"};

	private URL url;
	private final List<String[]> fields = new ArrayList<String[]>();
	private int requestType;
	private boolean usingProxy;
	private String version = "HTTP/1.1";
	private int responseCode = -1;
	private String responseMessage;
	private String clientId;

	public HttpHeader(int kind, URL url) {
		this.url = url;
	}

	/** The request type of a method name, e.g. 2 for "POST"; 0 (GET) for an unknown one. */
	public static int getMethodValue(String method) {
		for (int i = 0; i < reqStrType.length; i++) {
			if (reqStrType[i].equalsIgnoreCase(method)) {
				return i;
			}
		}
		return 0;
	}

	public void addField(String name, String value) {
		fields.add(new String[] {name, value});
	}

	/** Sets the only field of that name. */
	public void setField(String name, String value) {
		clearField(name);
		addField(name, value);
	}

	public void clearField(String name) {
		fields.removeIf(f -> f[0].equalsIgnoreCase(name));
	}

	/** The value of the first field of that name, or null. */
	public String getFieldValue(String name) {
		for (String[] f : fields) {
			if (f[0].equalsIgnoreCase(name)) {
				return f[1];
			}
		}
		return null;
	}

	public String getFieldValue(int i) {
		return i >= 0 && i < fields.size() ? fields.get(i)[1] : null;
	}

	public String getFieldAttribute(int i) {
		return i >= 0 && i < fields.size() ? fields.get(i)[0] : null;
	}

	public int getNumFields() {
		return fields.size();
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public String getVersion() {
		return version;
	}

	public void setRequestType(int type) {
		requestType = type;
	}

	public int getRequestType() {
		return requestType;
	}

	/** Through a proxy a plain http request names the whole URL. */
	public void setUsingProxy(boolean usingProxy) {
		this.usingProxy = usingProxy;
	}

	public boolean isChunked() {
		String te = getFieldValue("Transfer-Encoding");
		return te != null && te.toLowerCase().contains("chunked");
	}

	public void setRequestUrl(URL url) {
		this.url = url;
	}

	/** The URL the header was made for, which relative links of the response resolve against. */
	public String getBaseURL() {
		return url == null ? null : url.toString();
	}

	/** The request line and the fields, each ended by CRLF, and the empty line. */
	public void write(OutputStream out) throws IOException {
		StringBuilder sb = new StringBuilder(256);
		String target;
		if (usingProxy && "http".equalsIgnoreCase(url.getProtocol())) {
			target = url.toExternalForm();
			int hash = target.indexOf('#');
			target = hash < 0 ? target : target.substring(0, hash);
		} else {
			target = url.getFile().length() == 0 ? "/" : url.getFile();
		}
		sb.append(reqStrType[requestType]).append(' ').append(target).append(' ').append(version).append("\r\n");
		for (String[] f : fields) {
			if (f[1] != null) {
				sb.append(f[0]).append(": ").append(f[1]).append("\r\n");
			}
		}
		sb.append("\r\n");
		byte[] b = sb.toString().getBytes(StandardCharsets.ISO_8859_1);
		if (out instanceof HttpOutputStream) {
			((HttpOutputStream) out).writeHeader(b);
		} else {
			out.write(b);
		}
	}

	/**
	 * Reads a response's status line and fields. From an HttpInputStream it then frames the body;
	 * a peer that closed without answering leaves the stream's response invalid.
	 */
	public void read(InputStream in) throws IOException {
		HttpInputStream his = in instanceof HttpInputStream ? (HttpInputStream) in : null;
		String line = readLine(in);
		if (line == null) {
			if (his != null) {
				his.setResponseValid(false);
			}
			return;
		}
		int sp = line.indexOf(' ');
		version = sp < 0 ? line : line.substring(0, sp);
		String rest = sp < 0 ? "" : line.substring(sp + 1).trim();
		sp = rest.indexOf(' ');
		try {
			responseCode = Integer.parseInt(sp < 0 ? rest : rest.substring(0, sp));
		} catch (NumberFormatException e) {
			throw new IOException("Invalid HTTP status line: " + line);
		}
		responseMessage = sp < 0 ? "" : rest.substring(sp + 1);
		while ((line = readLine(in)) != null && line.length() > 0) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				addField(knownName(line.substring(0, colon).trim()), line.substring(colon + 1).trim());
			}
		}
		if (his != null) {
			clientId = his.getClientId();
			his.setResponseValid(true);
			his.startBody(this);
		}
	}

	private static String knownName(String name) {
		for (String k : KNOWN_FIELDS) {
			if (k.equalsIgnoreCase(name)) {
				return k;
			}
		}
		return name;
	}

	/** A line without its CRLF; null at the end of the stream. */
	static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		InputStream raw = in instanceof HttpInputStream ? ((HttpInputStream) in).raw() : in;
		while ((c = raw.read()) != -1 && c != '\n') {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return c == -1 && sb.length() == 0 ? null : sb.toString();
	}

	/** The cookies the response sets, each for the client the connection speaks for. */
	public Vector<HttpCookie> getCookies() {
		Vector<HttpCookie> v = new Vector<HttpCookie>();
		for (String[] f : fields) {
			if (f[0].equalsIgnoreCase("Set-Cookie")) {
				HttpCookie c = HttpCookie.parse(f[1], url);
				if (c != null) {
					c.clientId = clientId;
					v.addElement(c);
				}
			}
		}
		return v;
	}
}
