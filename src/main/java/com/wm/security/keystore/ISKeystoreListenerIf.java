package com.wm.security.keystore;

import com.wm.util.ServerException;

/**
 * Told when a keystore it registered for with ISKeyStoreManager was created or refreshed.
 */
public interface ISKeystoreListenerIf {

	void keyStoreRefreshed(String keyStoreAlias) throws ServerException;
}
