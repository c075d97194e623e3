package com.wm.app.b2b.client.json;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings the array paths a caller gives ("a/b", "/a/b/") into the
 * normalized form of {@link JsonFieldPath} ("/a/b").
 */
public class JsonPathUtil {

	private JsonPathUtil() {
	}

	/** The normalized paths, or null for none. */
	public static List<String> normalizePaths(String[] paths) {
		if (paths == null) {
			return null;
		}
		List<String> out = new ArrayList<String>();
		for (String path : paths) {
			List<String> names = new ArrayList<String>();
			for (String name : path.trim().split("/")) {
				if (!name.isEmpty()) {
					names.add(name);
				}
			}
			out.add(JsonFieldPath.DEFAULT_PATH + String.join("/", names));
		}
		return out;
	}
}
