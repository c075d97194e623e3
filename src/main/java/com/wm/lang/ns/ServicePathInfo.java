package com.wm.lang.ns;

import java.util.ArrayList;

/**
 * Versioned paths to a place inside a service (a step, or an attribute of a step), as search
 * results and refactoring write them. A path is the version, <code>[tag version]</code>, then one
 * item per level: <code>/type;index</code>, and for an attribute <code>/name;-2;attrPath</code>.
 * The characters <code>/ ; \</code> in a type or attribute path are escaped with a backslash.
 */
public abstract class ServicePathInfo {

	/** The kind of path, e.g. "Flow Path". */
	protected abstract String getVersionTag();

	protected abstract String getVersionNumber();

	/** The version prefix every path of this kind starts with. */
	public String createVersion() {
		return "[" + getVersionTag() + " " + getVersionNumber() + "]";
	}

	/**
	 * The items of a path.
	 *
	 * @throws IllegalArgumentException for a null path, a path of another kind or version, or a
	 *             malformed item
	 */
	public ServicePathItem[] parsePath(String path) {
		String version = createVersion();
		if (path == null || !path.startsWith(version)) {
			throw new IllegalArgumentException("not a path of version " + version + ": " + path);
		}
		ArrayList<ServicePathItem> items = new ArrayList<ServicePathItem>();
		ArrayList<String> parts = new ArrayList<String>();
		StringBuilder part = null;
		for (int i = version.length(); i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '\\' && i + 1 < path.length() && part != null) {
				part.append(c).append(path.charAt(++i));
			} else if (c == '/') {
				if (part != null) {
					items.add(parseItem(part.toString(), parts));
				}
				part = new StringBuilder();
			} else if (part == null) {
				throw new IllegalArgumentException("path item expected at " + i + ": " + path);
			} else {
				part.append(c);
			}
		}
		if (part != null) {
			items.add(parseItem(part.toString(), parts));
		}
		return items.toArray(new ServicePathItem[items.size()]);
	}

	private static ServicePathItem parseItem(String text, ArrayList<String> parts) {
		parts.clear();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				sb.append(text.charAt(++i));
			} else if (c == ';' && parts.size() < 2) {
				parts.add(sb.toString());
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		parts.add(sb.toString());
		if (parts.size() < 2) {
			throw new IllegalArgumentException("no index in path item: " + text);
		}
		return new ServicePathItem(parts.get(0), Integer.parseInt(parts.get(1)), parts.size() > 2 ? parts.get(2) : null);
	}

	/**
	 * One level of a service path: a step's type and its index among its parent's children, or,
	 * with index -2, a named attribute of the step and the path inside that attribute's value.
	 * Index -1 marks a step that is not among its parent's children.
	 */
	public static class ServicePathItem {

		private final String type;
		private final int index;
		private final String attrPath;

		public ServicePathItem(String type, int index, String attrPath) {
			this.type = type;
			this.index = index;
			this.attrPath = attrPath;
		}

		public String getType() {
			return type;
		}

		public int getIndex() {
			return index;
		}

		/** The item as a path writes it, with its leading slash. */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("/").append(escape(type)).append(';').append(index);
			if (attrPath != null) {
				sb.append(';').append(escape(attrPath));
			}
			return sb.toString();
		}

		private static String escape(String s) {
			if (s == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '/' || c == ';' || c == '\\') {
					sb.append('\\');
				}
				sb.append(c);
			}
			return sb.toString();
		}
	}
}
