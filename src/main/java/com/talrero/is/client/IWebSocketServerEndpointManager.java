/*
 * Declares registration and lookup of WebSocket server endpoints by URI template, with checks on
 * whether a template is valid for a given behaviour and whether it is a duplicate.
 */
package com.talrero.is.client;

import com.wm.lang.ns.NSWebSocketEndpoint;

/**
 * Manager for Managing the WebSocket Server endpoints
 */
public interface IWebSocketServerEndpointManager {

	public void register(final NSWebSocketEndpoint endpoint);

	public void unregister(final NSWebSocketEndpoint endpoint);
	
	public boolean isValidURI(final String uriTemplate,
			final NSWebSocketEndpoint.Behaviour behaviour);

	public boolean isDuplicateURI(final String uriTemplate);
	
	public NSWebSocketEndpoint getNSWebSocketEndpoint (final String uriTemplate);
}
