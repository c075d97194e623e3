/*
 * Supplies a fixed user name and password to a JAAS login: the constructor captures both, and
 * handle answers each name or password callback it is given from them.
 */
package com.talrero.is.client.auth;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers a JAAS login's name and password callbacks with a fixed user and password.
 */
public class UsernamePasswordCallbackHandler implements CallbackHandler {

	private final String username;
	private final String password;

	public UsernamePasswordCallbackHandler(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/**
	 * Callbacks are filled in array order, and a new char array is made for each password
	 * callback; a null password is passed on as null.
	 */
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		for (Callback cb : callbacks) {
			if (cb instanceof NameCallback) {
				((NameCallback) cb).setName(username);
			} else if (cb instanceof PasswordCallback) {
				((PasswordCallback) cb).setPassword(password == null ? null : password.toCharArray());
			} else {
				// Any other callback type ends the loop here, so callbacks earlier in the array
				// have already been filled when this is thrown.
				throw new UnsupportedCallbackException(cb);
			}
		}
	}
}
