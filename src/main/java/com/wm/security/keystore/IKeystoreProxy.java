package com.wm.security.keystore;

import com.talrero.sc.security.passman.PasswordManager;
import com.wm.passman.PasswordManagerException;

/**
 * Handed to ISKeyStoreManager.registerKeystoreProxy by a multi-tenant cloud host: it tells
 * whether the server runs as a tenant, the tenant's package, and each package's password store.
 * Without one, the stores are the server's own.
 */
public interface IKeystoreProxy {

	boolean inILive();

	String getTenantPackageName();

	PasswordManager getPackagePasswordManager(String packageName) throws PasswordManagerException;
}
