/*
 * Holds one shared IWebSocketServerEndpointManager reference in an eagerly created singleton;
 * getEndpointManager returns null until setEndpointManager is called.
 */
package com.talrero.is.client;

public class WebSocketServerEndpointManagerProxy {

	/**
	 * Built at class initialization, so getInstance always returns this one object.
	 */
	private static final WebSocketServerEndpointManagerProxy instance = new WebSocketServerEndpointManagerProxy();

	public static WebSocketServerEndpointManagerProxy getInstance() {
		return instance;
	}

	private IWebSocketServerEndpointManager endpointManager;

	public IWebSocketServerEndpointManager getEndpointManager() {
		return endpointManager;
	}

	public void setEndpointManager(IWebSocketServerEndpointManager endpointManager) {
		this.endpointManager = endpointManager;
	}
}
