/*
 * Process-wide singleton that stores one VaultDelegate. getDelegate returns null until setDelegate
 * is called, and setDelegate returns the holder so calls can be chained.
 */
package com.talrero.is.dynamicvariables.vault;

public class VaultDelegateHolder {
	private static final VaultDelegateHolder INSTANCE = new VaultDelegateHolder();
	private VaultDelegate delegate;

	private VaultDelegateHolder() {
	}

	public static VaultDelegateHolder getInstance() {
		return INSTANCE;
	}

	public VaultDelegate getDelegate() {
		return delegate;
	}

	public VaultDelegateHolder setDelegate(VaultDelegate delegate) {
		this.delegate = delegate;
		return this;
	}

}
