package com.wm.net.socket;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import com.wm.util.Values;

/**
 * Makes the client and server sockets of one protocol.
 */
public interface ISocketFactory {

	/** Whether a TLS socket starts its handshake as soon as it is made. */
	void setAutoHandshake(boolean autoHandshake);

	Socket createSocket(String host, int port) throws IOException;

	/** ctx may carry connectTimeout (ms) and the proxy to go through (isProxy, proxy). */
	Socket createSocket(String host, int port, Values ctx) throws IOException;

	ServerSocket createServerSocket(int port, int backlog, Values ctx) throws IOException;
}
