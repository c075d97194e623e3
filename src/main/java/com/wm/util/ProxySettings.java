package com.wm.util;

import com.wm.passman.PasswordManager;

/**
 * The proxy settings' hold on the store where proxy passwords are kept under handles.
 */
public class ProxySettings {

	private static PasswordManager passwordManager;

	private ProxySettings() {
	}

	public static synchronized void setPasswordManager(PasswordManager pm) {
		passwordManager = pm;
	}
}
