package com.wm.net;

/**
 * Answers the challenges of one authentication scheme for one connection. HttpAuthManager makes
 * a new handler per connection, so a handler may keep the state of a multi-round handshake.
 */
public abstract class AuthenticationHandler {

	/** The scheme this handler answers, for example "NTLM". */
	protected abstract String getScheme();

	/** True when the challenge names this handler's scheme. */
	public boolean canProcess(String challenge) {
		return getScheme().equalsIgnoreCase(HttpAuthManager.getScheme(challenge));
	}

	/** The Authorization value that answers the challenge, or null. */
	public abstract String getHttpAuth(String challenge) throws NetException;

	/** True when the handshake must go on over the same connection. */
	public boolean needKeepAlive() {
		return false;
	}

	/** Drops the handshake state. */
	public void tearDown() {
	}
}
