/*
 * Checks the StringDT helpers against fixed results: case change, substring, padding, regex and
 * literal replace, tokenizing, number and message formatting, table lookup, and HTML and URL
 * coding. It also covers HTML encoding that keeps well-formed entities, and regex find with its
 * case flag, timeout and pattern errors.
 */
package com.wm.util.xform;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.util.Values;
import com.wm.util.regex.PatternException;
import com.wm.util.regex.RegexTimeoutException;

import org.junit.jupiter.api.Test;

class StringDTTest {

	@Test
	void stringToolkit() throws Exception {
		assertEquals("ABC", StringDT.toUpper("abc", null, null, null));
		assertEquals("bc", StringDT.substring("abc", "1", null));
		// The pad "xy" repeats from the left up to length 6: "xyx" + "abc".
		assertEquals("xyxabc", StringDT.padLeft("abc", "xy", "6"));
		// A target of 2, shorter than the input, keeps the rightmost two characters.
		assertEquals("bc", StringDT.padLeft("abc", " ", "2"));
		// With true, the search is a regex and $1 refers to its group; with false, "+" is taken
		// literally.
		assertEquals("x(1)y", StringDT.replace("x1y", "([0-9])", "($1)", true));
		assertEquals("a.b", StringDT.replace("a+b", "+", ".", false));
		assertArrayEquals(new String[] {"a", "b"}, StringDT.tokenize("a,b", ","));
		assertArrayEquals(new String[] {"a", "b"}, StringDT.tokenizeUsingRegex("a12b", "[0-9]+"));
		assertEquals("1,234.50", StringDT.numericFormat("1234.5", "#,##0.00"));
		assertEquals("x-y", StringDT.messageFormat(new String[] {"x", "y"}, "{0}-{1}"));
		// "bc" matches "B." only as a case-blind regex, and "two" is expected with both flags set.
		assertEquals("two", StringDT.lookupTable(new String[][] {{"a.*", "one"}, {"B.", "two"}}, "0", "1", "bc", true, true));
		assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;", StringDT.HTMLEncode("<a href=\"x\">&"));
		// The numeric entity &#233; decodes to é.
		assertEquals("<é&", StringDT.HTMLDecode("&lt;&#233;&amp;"));
		assertEquals("a b", StringDT.URLDecode(StringDT.URLEncode("a b")));
		// Both plain string values and the elements of string arrays are encoded.
		Values v = StringDT.HTMLEncodeValues(new Values(new Object[][] {{"s", "<"}, {"l", new String[] {">"}}}));
		assertEquals("&lt; &gt;", v.get("s") + " " + ((String[]) v.get("l"))[0]);
	}

	@Test
	void entitiesArePreservedAndEverythingElseEscaped() {
		// Decimal and hex numeric entities are kept; a bare "&", "&amp" without its semicolon and
		// the first "&" of "&&b;" are escaped, while "&b;" is kept.
		assertEquals("&#65;&#x41;&amp;&lt;b&gt;&amp;&quot;&amp;amp &amp;&b;", StringDT.HTMLEncodePreserveEntities("&#65;&#x41;&<b>&\"&amp &&b;"));
		assertEquals("&nbsp;&amp;x", StringDT.HTMLEncodePreserveEntities("&nbsp;&x"));
	}

	@Test
	void regexFindIsGuardedByItsTimeout() throws Exception {
		// The flag turns on case-blind matching: "ab" finds "Ab" only when it is true.
		assertTrue(StringDT.find("xAby", "ab", true, 1000));
		assertFalse(StringDT.find("xAby", "ab", false, 1000));
		// "1,2,…,30," has no "P", so thirteen lazy groups backtrack far longer than the limit of
		// 50 allows.
		StringBuilder evil = new StringBuilder();
		for (int i = 1; i <= 30; i++) {
			evil.append(i).append(',');
		}
		assertThrows(RegexTimeoutException.class, () -> StringDT.find(evil.toString(), "(.*?,){13}P", false, 50));
		// The unbalanced "(" fails to compile and raises PatternException.
		assertThrows(PatternException.class, () -> StringDT.find("x", "(", false, 50));
	}
}
