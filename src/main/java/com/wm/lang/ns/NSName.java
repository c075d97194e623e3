package com.wm.lang.ns;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The name of a namespace node, written <code>folder.sub:node</code>. A folder's own
 * name has no colon (<code>folder.sub</code>). Names are interned: {@link #create(String)}
 * gives the same instance for the same text, so names also compare by identity.
 */
public final class NSName {

	private static final ConcurrentHashMap<String, NSName> names = new ConcurrentHashMap<>();

	private final String fullName;
	private final String interfaceName;
	private final String nodeName;

	private NSName(String fullName) {
		this.fullName = fullName;
		int i = fullName.lastIndexOf(':');
		if (i < 0) {
			i = fullName.lastIndexOf('.');
		}
		interfaceName = i < 0 ? "" : fullName.substring(0, i);
		nodeName = fullName.substring(i + 1);
	}

	/** The name for the given text, or null for null. */
	public static NSName create(String fullName) {
		if (fullName == null) {
			return null;
		}
		fullName = fullName.trim();
		return names.computeIfAbsent(fullName, NSName::new);
	}

	/** The name of the node <code>node</code> in the folder <code>interfaceName</code>. */
	public static NSName create(String interfaceName, String nodeName) {
		return create(interfaceName == null || interfaceName.isEmpty() ? nodeName : interfaceName + ":" + nodeName);
	}

	public String getFullName() {
		return fullName;
	}

	/** The dotted folder path ("a.b" for "a.b:c"), empty at the top. */
	public String getInterfaceName() {
		return interfaceName;
	}

	/** The folder's own name, or null at the top. */
	public NSName getInterfaceNSName() {
		return interfaceName.isEmpty() ? null : create(interfaceName);
	}

	/** The last segment ("c" for "a.b:c", "b" for "a.b"). */
	public String getNodeName() {
		return nodeName;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NSName && ((NSName) o).fullName.equals(fullName);
	}

	@Override
	public int hashCode() {
		return fullName.hashCode();
	}

	@Override
	public String toString() {
		return fullName;
	}
}
