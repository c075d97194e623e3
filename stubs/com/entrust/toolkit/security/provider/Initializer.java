package com.entrust.toolkit.security.provider;

import java.security.Provider;
import java.security.Security;

/**
 * Plain stand-in for the provider installer of a commercial crypto toolkit that no registry
 * serves. setProviders installs the toolkit's two providers, "Entrust" and "IAIK", after those
 * already installed; the stand-in's providers offer no algorithms.
 */
public class Initializer {

	private static final Initializer instance = new Initializer();

	private Initializer() {
	}

	public static Initializer getInstance() {
		return instance;
	}

	/** Installs the providers anew at the end of the list; the mode is not used. */
	public void setProviders(int mode) {
		for (String name : new String[] {"Entrust", "IAIK"}) {
			Security.removeProvider(name);
			Security.addProvider(new ToolkitProvider(name));
		}
	}

	private static final class ToolkitProvider extends Provider {
		private static final long serialVersionUID = 1L;

		ToolkitProvider(String name) {
			super(name, "0", name + " provider stand-in");
		}
	}
}
