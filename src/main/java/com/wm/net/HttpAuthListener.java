package com.wm.net;

/**
 * Set with HttpURLConnection.setAuthListener, it answers every 401 and 407 challenge in place of
 * the registered authentication handlers.
 */
public interface HttpAuthListener {

	/** The Authorization value for the challenge, or null to give up. */
	String getHttpAuth(String challenge);
}
