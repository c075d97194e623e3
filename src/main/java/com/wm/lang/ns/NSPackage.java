package com.wm.lang.ns;

import java.io.File;

/**
 * A package of the namespace: a named folder under <code>packages/</code> whose node
 * files are loaded into the {@link Namespace}.
 */
public class NSPackage {

	private final String name;
	private final File dir;

	public NSPackage(String name, File dir) {
		this.name = name;
		this.dir = dir;
	}

	public String getName() {
		return name;
	}

	/** The package folder, or null for a package that lives only in memory. */
	public File getDir() {
		return dir;
	}

	@Override
	public String toString() {
		return name;
	}
}
