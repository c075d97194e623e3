package com.talrero.g11n.text;

/**
 * Stand-in for the maker's globalization library (com.talrero.g11n): validates XML names and
 * encodes any name into one reversibly. A character that may not stand at its place is written
 * _xHHHH_ (its UTF-16 code in hex), and so is the "_" of a text that would read as such an
 * escape. The full form allows ":" (as in a prefixed name); the local-part form is a strict
 * NCName and escapes it.
 */
public final class NCNameCoder {

	private NCNameCoder() {
	}

	public static boolean validate(String name) {
		return isValid(name, true);
	}

	public static boolean validateLocalPart(String name) {
		return isValid(name, false);
	}

	public static String encode(String name) {
		return encode(name, true);
	}

	public static String encodeLocalPart(String name) {
		return encode(name, false);
	}

	/** Turns every _xHHHH_ back into its character. */
	public static String decode(String name) {
		if (name == null || name.indexOf("_x") < 0) {
			return name;
		}
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			if (isEscape(name, i)) {
				sb.append((char) Integer.parseInt(name.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(name.charAt(i));
			}
		}
		return sb.toString();
	}

	private static boolean isValid(String name, boolean allowColon) {
		if (name == null || name.isEmpty()) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			if (!allowed(name.charAt(i), i == 0, allowColon)) {
				return false;
			}
		}
		return true;
	}

	private static String encode(String name, boolean allowColon) {
		if (name == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(name.length() + 8);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (allowed(c, i == 0, allowColon) && !isEscape(name, i)) {
				sb.append(c);
			} else {
				sb.append(String.format("_x%04X_", (int) c));
			}
		}
		return sb.toString();
	}

	/** True when an escape _xHHHH_ starts at i. */
	private static boolean isEscape(String s, int i) {
		if (i + 7 > s.length() || s.charAt(i) != '_' || s.charAt(i + 1) != 'x' || s.charAt(i + 6) != '_') {
			return false;
		}
		for (int k = i + 2; k < i + 6; k++) {
			if (Character.digit(s.charAt(k), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	/** The XML name character classes; surrogates are escaped. */
	private static boolean allowed(char c, boolean first, boolean allowColon) {
		if (c == ':') {
			return allowColon && !first;
		}
		if (c == '_' || Character.isLetter(c) && !Character.isSurrogate(c)) {
			return true;
		}
		if (first) {
			return false;
		}
		if (c == '-' || c == '.' || c == '\u00B7' || Character.isDigit(c)) {
			return true;
		}
		int type = Character.getType(c);
		return type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK
				|| type == Character.ENCLOSING_MARK || type == Character.CONNECTOR_PUNCTUATION
				|| type == Character.LETTER_NUMBER || type == Character.MODIFIER_LETTER;
	}
}
