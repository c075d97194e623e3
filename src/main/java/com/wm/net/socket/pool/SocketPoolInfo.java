/*
 * Holds the source and destination ports and IPs as strings plus a connected flag; each string
 * stays null and the flag false until its setter runs, and isConnected reads the flag back.
 */
package com.wm.net.socket.pool;

/**
 * The ends of one pooled socket, as SocketPool.getAllSockets lists them.
 */
public class SocketPoolInfo {

	private String srcPort;
	private String srcIP;
	private String destPort;
	private String destIP;
	private boolean connected;

	public SocketPoolInfo() {
	}

	public void setSrcPort(String srcPort) {
		this.srcPort = srcPort;
	}

	public void setSrcIP(String srcIP) {
		this.srcIP = srcIP;
	}

	public void setDestPort(String destPort) {
		this.destPort = destPort;
	}

	public void setDestIP(String destIP) {
		this.destIP = destIP;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
