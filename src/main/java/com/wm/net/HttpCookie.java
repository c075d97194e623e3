package com.wm.net;

import java.net.URL;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * A cookie a server set: name and value, the domain and path it is sent to, when it expires,
 * whether it needs https, and the client (user or client certificate) it was set for.
 */
public class HttpCookie {

	String name;
	String value;
	String domain;
	String path = "/";
	String version;
	String clientId;
	private long expires = -1;
	private boolean secure;

	/** The cookie of a Set-Cookie value, for a response from url; null when it has no name. */
	static HttpCookie parse(String setCookie, URL url) {
		String[] parts = setCookie.split(";");
		int eq = parts[0].indexOf('=');
		if (eq <= 0) {
			return null;
		}
		HttpCookie c = new HttpCookie();
		c.name = parts[0].substring(0, eq).trim();
		c.value = parts[0].substring(eq + 1).trim();
		if (url != null) {
			String p = url.getPath();
			int slash = p.lastIndexOf('/');
			c.path = slash > 0 ? p.substring(0, slash) : "/";
		}
		for (int i = 1; i < parts.length; i++) {
			String a = parts[i].trim();
			int e = a.indexOf('=');
			String k = (e < 0 ? a : a.substring(0, e)).trim().toLowerCase();
			String v = e < 0 ? "" : a.substring(e + 1).trim();
			if (k.equals("domain") && v.length() > 0) {
				String d = (v.startsWith(".") ? v.substring(1) : v).toLowerCase();
				String h = url == null ? null : url.getHost().toLowerCase();
				if (h == null || h.equals(d) || h.endsWith("." + d)) {
					c.domain = d;
				}
			} else if (k.equals("path") && v.length() > 0) {
				c.path = v;
			} else if (k.equals("max-age")) {
				try {
					c.expires = System.currentTimeMillis() + Long.parseLong(v) * 1000L;
				} catch (NumberFormatException ignore) {
				}
			} else if (k.equals("expires") && c.expires < 0) {
				try {
					c.expires = ZonedDateTime.parse(v, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
				} catch (RuntimeException ignore) {
				}
			} else if (k.equals("version")) {
				c.version = v;
			} else if (k.equals("secure")) {
				c.secure = true;
			}
		}
		return c;
	}

	/** True when the cookie goes with a request to url: its domain, path and security fit. */
	public boolean match(URL url) {
		String host = url.getHost().toLowerCase();
		String d = domain == null ? "" : domain.toLowerCase();
		boolean domainOk = host.equals(d) || host.endsWith("." + d);
		String p = url.getPath().length() == 0 ? "/" : url.getPath();
		return domainOk && p.startsWith(path) && (!secure || "https".equalsIgnoreCase(url.getProtocol()));
	}

	/** True when both are the same cookie: name, domain and path. */
	public boolean match(HttpCookie other) {
		return name.equals(other.name) && path.equals(other.path)
				&& (domain == null ? other.domain == null : domain.equalsIgnoreCase(other.domain));
	}

	public boolean isExpired() {
		return expires >= 0 && expires <= System.currentTimeMillis();
	}

	/** Takes the newer cookie's value and expiry; false when it is now expired and to be dropped. */
	public boolean updateFrom(HttpCookie other) {
		value = other.value;
		expires = other.expires;
		secure = other.secure;
		version = other.version;
		clientId = other.clientId;
		return !isExpired();
	}

	/** The cookie as a Cookie header sends it, e.g. "id=42". */
	public String cookieString() {
		return name + "=" + value;
	}
}
