/*
 * Keeps a concurrent map from URI template to endpoint that register fills and unregister empties,
 * and that the lookup and duplicate check read. isValidURI only checks a template's shape and
 * never reads the map.
 */
package com.wm.app.b2b.server;

import java.net.URI;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import com.talrero.is.client.IWebSocketServerEndpointManager;
import com.wm.lang.ns.NSWebSocketEndpoint;

/**
 * The web-socket endpoints of the loaded packages, by URI template. A server endpoint's
 * template is a path whose segments may be <code>{name}</code> variables
 * (<code>/chat/{room}</code>); a client endpoint's is a <code>ws:</code> or <code>wss:</code> URI.
 */
public class WebSocketServerEndpointManager implements IWebSocketServerEndpointManager {

	/**
	 * Either a lone "/" or one or more segments, each "/" plus literal characters or a {word}
	 * variable, with an optional trailing slash; "/chat/{room}" matches, while "chat/{room}" (no
	 * leading slash) and "/chat/{room-id}" (hyphen inside braces) fail.
	 */
	private static final Pattern PATH_TEMPLATE = Pattern.compile("(/([-\\w.~!$&'()*+,;=:@%]+|\\{\\w+\\}))+/?|/");

	private final ConcurrentHashMap<String, NSWebSocketEndpoint> endpoints = new ConcurrentHashMap<>();

	@Override
	public void register(NSWebSocketEndpoint endpoint) {
		// A later endpoint with the same template replaces the earlier one; a null template throws
		// NullPointerException.
		endpoints.put(Objects.requireNonNull(endpoint.getUriTemplate(), "no uriTemplate"), endpoint);
	}

	@Override
	public void unregister(NSWebSocketEndpoint endpoint) {
		// The two-argument remove drops the entry only while it still maps to this endpoint, so
		// unregistering a replaced endpoint keeps its replacement.
		endpoints.remove(endpoint.getUriTemplate(), endpoint);
	}

	@Override
	public boolean isValidURI(String uriTemplate, NSWebSocketEndpoint.Behaviour behaviour) {
		if (uriTemplate == null) {
			return false;
		}
		if (behaviour == NSWebSocketEndpoint.Behaviour.CLIENT) {
			try {
				URI uri = new URI(uriTemplate);
				// A parsable URI without a host, such as "ws:/path", still fails; a syntax error
				// lands in the catch.
				return ("ws".equalsIgnoreCase(uri.getScheme()) || "wss".equalsIgnoreCase(uri.getScheme()))
						&& uri.getHost() != null;
			} catch (Exception e) {
				return false;
			}
		}
		// Every behaviour other than CLIENT, null included, is checked as a path template.
		return PATH_TEMPLATE.matcher(uriTemplate).matches();
	}

	@Override
	public boolean isDuplicateURI(String uriTemplate) {
		return uriTemplate != null && endpoints.containsKey(uriTemplate);
	}

	@Override
	public NSWebSocketEndpoint getNSWebSocketEndpoint(String uriTemplate) {
		return uriTemplate == null ? null : endpoints.get(uriTemplate);
	}
}
