/*
 * Evaluates a condition while parsing it, by recursive descent: evalToBoolean builds one evaluator
 * and calls or, which descends through and, not and compare to operand, all reading from the
 * shared cursor pos. A run flag passed down carries short-circuiting: a skipped part is still
 * parsed and checked, but its paths are not read and its comparison yields false. The whole text
 * must be consumed.
 */
package com.wm.lang.flow;

import com.wm.data.IData;

/**
 * Evaluates the conditions of flow steps against the pipeline, for example
 * {@code %a/b% == "x" and (%n% > 5 or not %flag%)}. Operands are %paths%,
 * quoted strings, numbers, $null, true, false and /regex/ (matched with
 * == and !=). Operators: == (or =), !=, <, <=, >, >=, and/&&, or/||,
 * not/!, and parentheses. Values compare as numbers when both sides are
 * numbers, else as text; a lone operand is true when it is set and not
 * "false".
 */
public class ExpressionEvaluator {

	/** Marks the $null operand. */
	private static final Object NULL = new Object();

	private final String expr;
	private final IData pipeline;
	private int pos;

	private ExpressionEvaluator(String expr, IData pipeline) {
		this.expr = expr;
		this.pipeline = pipeline;
	}

	public static boolean evalToBoolean(String expr, IData pipeline) throws MalformedExpressionException {
		if (expr == null || expr.trim().length() == 0) {
			throw new MalformedExpressionException("empty expression");
		}
		ExpressionEvaluator ev = new ExpressionEvaluator(expr, pipeline);
		boolean result = ev.or(true);
		// Anything but whitespace left after the top level is an error, so "%a% == 1 )" fails at
		// the ')'.
		ev.skipSpace();
		if (ev.pos < expr.length()) {
			throw ev.error("unexpected '" + expr.substring(ev.pos) + "'");
		}
		return result;
	}

	/** Checks that the expression parses, without a pipeline. */
	public static void parse(String expr) throws MalformedExpressionException {
		evalToBoolean(expr, null);
	}

	// Each level parses its part; it evaluates only where run is true, so a
	// short-circuited part is still checked for syntax.
	private boolean or(boolean run) throws MalformedExpressionException {
		boolean v = and(run);
		while (word("or") || symbol("||")) {
			// The right side runs only when the left is false: in "true or %n% > 1" it is parsed
			// with run false and v stays true.
			boolean r = and(run && !v);
			v = v || r;
		}
		return v;
	}

	private boolean and(boolean run) throws MalformedExpressionException {
		boolean v = not(run);
		while (word("and") || symbol("&&")) {
			boolean r = not(run && v);
			v = v && r;
		}
		return v;
	}

	private boolean not(boolean run) throws MalformedExpressionException {
		// A '!' that begins "!=" is not taken as negation; negations nest, so "not not x" is x,
		// and word needs a non-letter after "not".
		if (word("not") || (peek("!") && !peek("!=") && symbol("!"))) {
			return !not(run);
		}
		return compare(run);
	}

	private boolean compare(boolean run) throws MalformedExpressionException {
		skipSpace();
		if (symbol("(")) {
			boolean v = or(run);
			if (!symbol(")")) {
				throw error("missing ')'");
			}
			return v;
		}
		Object left = operand(run);
		String op = null;
		// Two-character operators are tried first, so "<=" is not read as "<" followed by an
		// operand starting with "=".
		for (String o : new String[] { "==", "!=", "<=", ">=", "<", ">", "=" }) {
			if (symbol(o)) {
				op = o;
				break;
			}
		}
		if (op == null) {
			// A lone operand is false when unset, short-circuited, $null or "false" in any case;
			// "0" and an empty quoted string are true.
			return left != null && left != NULL && !"false".equalsIgnoreCase(left.toString());
		}
		Object right = operand(run);
		boolean eq = op.equals("==") || op.equals("=");
		// Against $null, == holds only for an unset or $null side and != is its inverse; ordering
		// operators give false.
		if (left == NULL || right == NULL) {
			Object other = left == NULL ? right : left;
			boolean isNull = other == null || other == NULL;
			if (eq || op.equals("!=")) {
				return eq == isNull;
			}
			return false;
		}
		if (right instanceof java.util.regex.Pattern || left instanceof java.util.regex.Pattern) {
			java.util.regex.Pattern p = (java.util.regex.Pattern) (right instanceof java.util.regex.Pattern ? right : left);
			Object other = p == right ? left : right;
			// find matches anywhere in the text, so "xyz" == /^x/ holds; an unset side never
			// matches, so != is true for it.
			boolean m = other != null && p.matcher(other.toString()).find();
			if (eq || op.equals("!=")) {
				return eq == m;
			}
			throw error("a regular expression takes only == and !=");
		}
		// A short-circuited part is checked up to here, and its value is not used.
		if (!run) {
			return false;
		}
		if (left == null || right == null) {
			// An unset side equals only another unset side, so == needs both null and != needs
			// exactly one.
			return op.equals("!=") ? left != right : eq && left == right;
		}
		int c;
		Double l = number(left), r = number(right);
		// When both sides are numeric they compare as doubles, so "10" > "9" holds, which a text
		// comparison would reverse.
		if (l != null && r != null) {
			c = l.compareTo(r);
		} else {
			c = left.toString().compareTo(right.toString());
		}
		switch (op) {
		case "!=": return c != 0;
		case "<": return c < 0;
		case "<=": return c <= 0;
		case ">": return c > 0;
		case ">=": return c >= 0;
		default: return c == 0;
		}
	}

	private Object operand(boolean run) throws MalformedExpressionException {
		skipSpace();
		if (pos >= expr.length()) {
			throw error("operand expected");
		}
		char ch = expr.charAt(pos);
		if (ch == '%' || ch == '"' || ch == '\'' || ch == '/') {
			// Text runs to the next same delimiter with no escape, so a quote cannot appear inside
			// a string of its own kind.
			int end = expr.indexOf(ch, pos + 1);
			if (end < 0) {
				throw error("unterminated " + ch);
			}
			String text = expr.substring(pos + 1, end);
			pos = end + 1;
			if (ch == '%') {
				MapWmPathInfo path = MapWmPathInfo.create(text);
				if (path == null) {
					throw error("empty variable");
				}
				// The path is read only when run is true; a skipped part sees null.
				return run ? IDataWmPathProcessor.getNode(pipeline, path.getPathItems()) : null;
			}
			if (ch == '/') {
				try {
					// The pattern is compiled even in a skipped part, so its syntax is checked
					// either way.
					return java.util.regex.Pattern.compile(text);
				} catch (java.util.regex.PatternSyntaxException e) {
					throw error(e.getDescription());
				}
			}
			return text;
		}
		int start = pos;
		while (pos < expr.length() && (Character.isLetterOrDigit(expr.charAt(pos)) || "$.-_".indexOf(expr.charAt(pos)) >= 0)) {
			pos++;
		}
		String tok = expr.substring(start, pos);
		if (tok.equals("$null")) {
			return NULL;
		}
		if (tok.equalsIgnoreCase("true") || tok.equalsIgnoreCase("false")) {
			return tok.toLowerCase();
		}
		if (tok.length() > 0 && number(tok) != null) {
			return tok;
		}
		pos = start;
		throw error("operand expected");
	}

	private static Double number(Object o) {
		try {
			return Double.valueOf(o.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void skipSpace() {
		while (pos < expr.length() && Character.isWhitespace(expr.charAt(pos))) {
			pos++;
		}
	}

	private boolean peek(String s) {
		skipSpace();
		return expr.startsWith(s, pos);
	}

	private boolean symbol(String s) {
		if (peek(s)) {
			pos += s.length();
			return true;
		}
		return false;
	}

	private boolean word(String w) {
		skipSpace();
		int end = pos + w.length();
		if (expr.regionMatches(true, pos, w, 0, w.length())
				&& (end >= expr.length() || !Character.isLetterOrDigit(expr.charAt(end)))) {
			pos = end;
			return true;
		}
		return false;
	}

	private MalformedExpressionException error(String what) {
		return new MalformedExpressionException("Malformed expression '" + expr + "' at " + pos + ": " + what);
	}
}
