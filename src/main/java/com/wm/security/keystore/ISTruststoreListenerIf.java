package com.wm.security.keystore;

import com.wm.util.ServerException;

/**
 * Told when a truststore it registered for with ISKeyStoreManager was created or refreshed.
 */
public interface ISTruststoreListenerIf {

	void trustStoreRefreshed(String trustStoreAlias) throws ServerException;
}
