package com.wm.util;

import java.util.Objects;

/**
 * A qualified name: a local name in an optional namespace. toString gives
 * "namespace,#localName", the layout SchemaDoctypeRegistry reads back.
 */
public class QName {

	private final String localName;
	private final String namespaceName;

	private QName(String localName, String namespaceName) {
		this.localName = localName;
		this.namespaceName = namespaceName;
	}

	/**
	 * An empty namespace is the same as none.
	 */
	public static QName create(String localName, String namespaceName) {
		return new QName(localName, namespaceName == null || namespaceName.length() == 0 ? null : namespaceName);
	}

	public boolean equals(Object o) {
		if (!(o instanceof QName)) {
			return false;
		}
		QName q = (QName) o;
		return Objects.equals(localName, q.localName) && Objects.equals(namespaceName, q.namespaceName);
	}

	public int hashCode() {
		return Objects.hash(localName, namespaceName);
	}

	public String toString() {
		return (namespaceName == null ? "" : namespaceName) + ",#" + localName;
	}
}
