package com.wm.lang.flow;

import java.util.ArrayList;

import com.wm.data.IData;

/**
 * Variable substitution in step settings: "%a/b%" stands for the text of
 * the pipeline value at a/b.
 */
public class MapSet {

	private MapSet() {
	}

	/**
	 * Splits text at its %variables%: literal, variable, literal, ... For
	 * example "a%x%b" gives {"a", "x", "b"}. Null gives null.
	 */
	public static String[] parseVars(String str) {
		if (str == null) {
			return null;
		}
		ArrayList<String> parts = new ArrayList<String>();
		int pos = 0;
		while (true) {
			int start = str.indexOf('%', pos);
			int end = start < 0 ? -1 : str.indexOf('%', start + 1);
			if (end < 0) {
				parts.add(str.substring(pos));
				break;
			}
			parts.add(str.substring(pos, start));
			parts.add(str.substring(start + 1, end));
			pos = end + 1;
		}
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * The parsed parts with each variable as its path, or null when the
	 * text has no variables.
	 */
	public static Object[] processPath(String[] parts) {
		if (parts == null || parts.length < 2) {
			return null;
		}
		Object[] out = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			out[i] = i % 2 == 0 ? parts[i] : MapWmPathInfo.create(parts[i]);
		}
		return out;
	}

	/**
	 * The text with each variable replaced by its pipeline value; a
	 * variable without a value stays as "%name%".
	 */
	public static String substituteVars(Object[] parts, IData pipeline) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i % 2 == 0) {
				sb.append(parts[i]);
				continue;
			}
			MapWmPathInfo path = (MapWmPathInfo) parts[i];
			Object v = path == null ? null : IDataWmPathProcessor.getNode(pipeline, path.getPathItems());
			if (v != null) {
				sb.append(v);
			} else {
				sb.append('%').append(path == null ? "" : path.getPathString().substring(1)).append('%');
			}
		}
		return sb.toString();
	}
}
