/*
 * Static string helpers that take and return text, with numeric arguments also passed as strings:
 * case conversion, substring, padding, search, replace, tokenizing, joining, message and number
 * formatting, HTML and URL encoding and decoding, and table or dictionary lookup. Most methods
 * return null for a null input string, and unparsable numeric arguments throw
 * NumberFormatException from Integer.parseInt. The only static state is the read-only entity map,
 * which HTMLDecode uses through translateEntity. Both HTML encoders get the apostrophe form from
 * getAposValue. lookupTable hands regex lookups to lookupMatch, which calls find when a positive
 * timeout is given. HTMLEncodeValues walks a Values tree and applies HTMLEncode to every string in
 * place.
 */
package com.wm.util.xform;

import com.wm.lang.xml.token.WMTokenSource;
import com.wm.net.EncodeURL;
import com.wm.util.Config;
import com.wm.util.Values;
import com.wm.util.regex.PatternException;
import com.wm.util.regex.Regex;
import com.wm.util.regex.RegexFactory;
import com.wm.util.regex.RegexTimeOutCharSequence;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringDT {
  
  /**
   * Maps the five named XML entities to their characters; filled once in the static block and only
   * read afterwards by translateEntity.
   */
  private static HashMap EntityHash = new HashMap(5);

  private static final char apostrophe='\'';
  private static final char curly_brace_start='{';
  private static final char curly_brace_end='}';

  static {
    EntityHash.put("&gt;",">");
    EntityHash.put("&lt;","<");
    EntityHash.put("&amp;","&");
    EntityHash.put("&quot;","\"");
    EntityHash.put("&apos;","'");
  }
  
  /**
   * A locale is built only when both language and country are non-null; if either is missing the
   * default locale is used and variant is ignored.
   */
  public static String toUpper(String inString, String language, String country, String variant) {
    if (inString == null) {
      return null;
    } else {
      if ((language == null) || (country == null)) {
        return inString.toUpperCase();
      } else {
        Locale mylocale;
        if (variant == null) {
          mylocale = new Locale(language, country);
        } else {
          mylocale = new Locale(language, country, variant);
        }
        return inString.toUpperCase(mylocale);
      }
    }
  }

  /**
   * Same locale rules as toUpper, applied to lower-casing.
   */
  public static String toLower(String inString, String language, String country, String variant) {
    if (inString == null) {
      return null;
    } else {
      if ((language == null) || (country == null)) {
        return inString.toLowerCase();
      } else {
        Locale mylocale;
        if (variant == null) {
          mylocale = new Locale(language, country);
        } else {
          mylocale = new Locale(language, country, variant);
        }
        return inString.toLowerCase(mylocale);
      }
    }
  }

  /**
   * Null or empty indexes mean "from 0" and "to the end". An end index past the string is clamped,
   * e.g. ("hello", "1", "10") gives "ello". A begin index out of range or after the end still
   * throws StringIndexOutOfBoundsException.
   */
  public static String substring(String inString, String beginIndex, String endIndex) {
    if (inString==null) {
      return null;
    }
    int beginI;
    if ((beginIndex == null) || (beginIndex.length()==0)){
      beginI = 0;
    } else {
      beginI = Integer.parseInt(beginIndex);
    }
    if ((endIndex == null) || (endIndex.length()==0)) {
      return inString.substring(beginI);
    } else {
      int endI = Integer.parseInt(endIndex);
      if (endI > inString.length()) {
        return inString.substring(beginI);
      } else {
        return inString.substring(beginI,endI);
      }
    }
  }

  /**
   * Returns the length as a decimal string, e.g. "hello" gives "5".
   */
  public static String length(String inString) {
    if (inString==null) {
      return null;
    }
    return Integer.toString(inString.length());
  }

  /**
   * An empty search string returns the input unchanged, and a null replacement deletes every
   * match.
   */
  public static String replace(String inString, String searchString, String replaceString, boolean useRegex) throws PatternException {
    if (inString==null) return null;
    if (searchString==null || searchString.length()==0) return inString;
    if (replaceString==null) replaceString = "";
    if (useRegex) {
      return RegexFactory.getRegex().replaceAll(inString, searchString, replaceString);
    } else {
      // Literal matches are replaced left to right without overlap, because the scan resumes after
      // each match, e.g. replacing "aa" with "b" in "aaa" gives "ba".
      int oldlength = searchString.length();
      StringBuffer sb = new StringBuffer();
      int lastFound = 0;
      int index = 0;
      while ((lastFound=inString.indexOf(searchString,index)) >= 0) {
        sb.append(inString.substring(index,lastFound));
        sb.append(replaceString);
        index = lastFound + oldlength;
      }
      sb.append(inString.substring(index));
      return sb.toString();
    }
  }

  /**
   * Full copies of padString are written first, then a prefix of it, so the pad ends right before
   * inString. For example, ("ab", "xyz", "7") needs 5 characters: 5/3 = 1 copy "xyz", then the
   * prefix of length 5%3 = 2 "xy", giving "xyzxyab". A longer input keeps its rightmost length
   * characters, e.g. "abcdef" with "3" gives "def".
   */
  public static String padLeft(String inString, String padString, String length) {
    if (inString==null) return null;
    if (padString==null || padString.length()==0) padString=" ";
    int slength = inString.length();
    int padlength = padString.length();
    int targetlength = Integer.parseInt(length);
    int filllength = targetlength - slength;
    if (filllength > 0) {
      StringBuffer sb = new StringBuffer(targetlength);
      for (int i=0;i<filllength/padlength;i++) {
        sb.append(padString);
      }
      sb.append(padString.substring(0,filllength%padlength));
      sb.append(inString);
      return sb.toString();
    } else if (filllength == 0) {
      return inString;
    } else {
      return inString.substring(slength - targetlength);
    }
  }

  public static String padRight(String inString, String padString, String length) {
    if (inString==null) return null;
    if (padString==null || padString.length()==0) padString=" ";
    int slength = inString.length();
    int padlength = padString.length();
    int targetlength = Integer.parseInt(length);
    int filllength = targetlength - slength;
    if (filllength > 0) {
      StringBuffer sb = new StringBuffer(targetlength);
      sb.append(inString);
      // The partial copy comes first and is taken from the end of padString, so the pad ends on a
      // full copy. For example, ("ab", "xyz", "7") appends the suffix "yz" (from 3 - 5%3 = 1),
      // then one "xyz", giving "abyzxyz". When fill is a multiple of the pad length, this suffix
      // is empty.
      sb.append(padString.substring(padlength - (filllength%padlength)));
      for (int i=0;i<filllength/padlength;i++) {
        sb.append(padString);
      }
      return sb.toString();
    } else if (filllength == 0) {
      return inString;
    } else {
      // A longer input keeps its leftmost characters, e.g. "abcdef" with "3" gives "abc".
      return inString.substring(0, targetlength);
    }
  }

  /**
   * Returns null for an empty input or search string; otherwise the position as a string, or "-1"
   * when not found.
   */
  public static String indexOf(String inString, String subString, String fromIndex) {
    if (inString==null || inString.length()==0) return null;
    if (subString==null || subString.length()==0) return null;
    int fromI;
    if (fromIndex==null || fromIndex.length()==0) {
      fromI = 0;
    } else {
      fromI = Integer.parseInt(fromIndex);
    }
    return Integer.toString(inString.indexOf(subString, fromI));
  }

  public static String concat(String inString1, String inString2) {
    // null comes back only when both inputs are null; a single null is treated as absent.
    if ((inString1==null) && (inString2==null)) return null;
    if (inString2==null) return inString1;
    if (inString1==null) return inString2;
    return inString1 + inString2;
  }

  public static String trim(String inString) {
    if (inString==null) {
      return null;
    } else {
      return inString.trim();
    }
  }

  /**
   * With no delimiter, StringTokenizer's default whitespace set is used. Each character of delim
   * is a separate delimiter, and empty tokens between adjacent delimiters are dropped, e.g. "a,,b"
   * with "," gives {"a", "b"}.
   */
  public static String[] tokenize(String inString, String delim) {
    StringTokenizer st;

    if ((delim == null) || (delim.length()==0)) {
      st = new StringTokenizer(inString);
    } else {
      st = new StringTokenizer(inString, delim);
    }

    // countTokens sizes the array before any token is consumed, so the loop fills it exactly.
    String[] result = new String[st.countTokens()];
    int i = 0;
    while (st.hasMoreTokens()) {
      result[i] = st.nextToken();
      i++;
    }
    return result;
  }

  /**
   * Unlike tokenize, delim is read by Scanner as a regular expression rather than a set of
   * characters; with no delimiter, Scanner's default whitespace delimiter applies.
   */
  public static String[] tokenizeUsingRegex(String inString, String delim) {

    Scanner sn;
    if ((delim == null) || (delim.length()==0)) {
      sn = new Scanner(inString);
    } else {
      sn = new Scanner(inString);
      sn.useDelimiter(delim);
    }
    ArrayList<String> lst = new ArrayList<String>();
    while(sn.hasNext()) {
      lst.add(sn.next());
    }
    sn.close();
    return lst.toArray(new String[ lst.size()]);
  }

  /**
   * Null elements are skipped along with their separator, because the separator is written only
   * before the second and later emitted elements, e.g. {"a", null, "b"} with "," gives "a,b". An
   * empty array gives "".
   */
  public static String makeString(String[] stringList, String separator) {
    if (stringList==null) return null;
    if (separator==null) separator="";
    StringBuilder sb = new StringBuilder();
    boolean started = false;
    for (int i=0;i<stringList.length;i++) {
      if (stringList[i] != null) {
        if (started) {
          sb.append(separator);
          sb.append(stringList[i]);
        } else {
          sb.append(stringList[i]);
          started = true;
        }
      }
    }
    return sb.toString();
  }

  // MessageFormat treats a single apostrophe as a quote character;
  // apostrophes between letters or digits are doubled so they stay literal.
  public static String messageFormat(String[] stringList, String pattern) {
    // A null or empty pattern is returned as it is, without formatting.
    if (pattern == null || pattern.length()==0) return pattern;
    
    // For example, "don't {0}" becomes "don''t {0}". Apostrophes next to other characters still
    // quote, so "'{0}'" prints a literal {0}.
    pattern = pattern.replaceAll("(?<=[a-zA-Z0-9])'(?=[a-zA-Z0-9])", "''");

    // The cast passes the array as the argument list rather than as one argument; placeholders
    // with no matching element are printed as "{n}".
    return MessageFormat.format(pattern, (Object[])stringList);
  }

  /**
   * num is parsed as a double before formatting, e.g. ("1234.5", "#,##0.00") gives "1,234.50"
   * where the default locale uses comma grouping.
   */
  public static String numericFormat(String num, String pattern) {
    DecimalFormat df = new DecimalFormat(pattern);
    return df.format(Double.valueOf(num).doubleValue());
  }

  /**
   * Quotes are encoded by default.
   */
  public static String HTMLEncode(String inString) {
    return HTMLEncode(inString, true);
  }

  /**
   * Only >, <, &, and optionally " and ', are replaced; existing entities are escaped again, so
   * "&amp;" becomes "&amp;amp;".
   */
  public static String HTMLEncode(String inString, boolean encodeQuotes) {
    if (inString == null) {
      return null;
    } else {
      StringBuffer sb = new StringBuffer();

      int iLength = inString.length();
      for (int i=0; i<iLength; i++) {
        char c = inString.charAt(i);
        if (c=='>') {
          sb.append("&gt;");
        } else if (c=='<') {
          sb.append("&lt;");
        } else if (c=='&') {
          sb.append("&amp;");
        } else if (encodeQuotes && c=='\"') {
          sb.append("&quot;");
        } else if (encodeQuotes && c==apostrophe) {
          sb.append(getAposValue());
        } else {
          sb.append(c);
        }
      }
      return sb.toString();
    }
  }

  /**
   * Like HTMLEncode, except that well-formed character or entity references such as "&#65;",
   * "&#x41;" or "&name;" are left as they are instead of having their '&' escaped.
   */
  public static String HTMLEncodePreserveEntities(String inString) {
    return HTMLEncodePreserveEntities(inString, true);
  }

  /**
   * A small state machine: an '&' opens a pending reference, and each later character moves mode
   * or ends the reference. For example, "&#x41;" and "&name;" are kept, while "&#x;" gives
   * "&amp;#x;" and "a & b" gives "a &amp; b".
   */
  public static String HTMLEncodePreserveEntities(String inString, boolean encodeQuotes) {
    if (inString == null) {
      return null;
    } else {
      StringBuffer sb = new StringBuffer();

      int iLength = inString.length();
      boolean inRef = false;
      String temp = "";
      int mode = 0;
      // mode = 0 - start of reference
      // mode = 1 - numeric
      // mode = 2 - hexadecimal
      // mode = 3 - decimal
      // mode = 4 - entity name
      for (int i=0; i<iLength; i++) {
        char c = inString.charAt(i);

        if (inRef) {
          // Every character after the '&' is collected here and nothing is written until the
          // reference ends. A complete reference is written back as "&" + temp; an abandoned one
          // as "&amp;" + temp without the character that ended it, which is read again.
          temp = temp + c;

          switch (mode) {

            case 0: // start of reference
              if (c == '#') {
                mode = 1;
              } else {
                if (WMTokenSource.isNameStartChar(c)) {
                  mode = 4;
                } else {
                  sb.append("&amp;").append(temp, 0, temp.length() - 1);
                  inRef = false;
                  // Stepping back re-reads the character that ended the reference in normal mode,
                  // so it is still encoded, e.g. "&<" gives "&amp;&lt;"; a following '&' opens a
                  // new reference.
                  i--;
                }
              }
              break;
              
            case 1: // numeric
              if (c >= '0' && c <='9') {
                mode = 3;
              } else if (c == 'x') {
                mode = 2;
              } else {
                sb.append("&amp;").append(temp, 0, temp.length() - 1);
                inRef = false;
                i--;
              }
              break;
              
            case 2: // hexadecimal
              // needs to be [\dabcdefABCDEF]
              
              if ((c >= '0' && c <='9') || 
                  (c >= 'a' && c <='f') || 
                  (c >= 'A' && c <='F')) {
                // continue without doing anything
                // hexadecimal should finish with ;
              } else if (c == ';' && temp.length() > 3) { 
                // temp must exceed 3 characters, so at least one hex digit precedes ';': "#x41;"
                // is kept, while "#x;" (length 3) is abandoned.
                sb.append("&").append(temp);
                inRef = false;
              } else {
                sb.append("&amp;").append(temp, 0, temp.length() - 1);
                inRef = false;
                i--;
              }
              break;
              
            case 3: // decimal
              // needs to be [\d]
              if (c >= '0' && c <='9') {
                // continue without doing anything
                // decimal should finish with ;
              } else if (c == ';') {
                // Mode 3 is entered only on a first digit, so a decimal reference that reaches ';'
                // always has at least one digit.
                sb.append("&").append(temp);
                inRef = false;
              } else {
                sb.append("&amp;").append(temp, 0, temp.length() - 1);
                inRef = false;
                i--;
              }
              break;
              
            case 4: // entity name
              if (WMTokenSource.isNameChar(c)) {
                // continue without doing anything
                // entity name needs to finish with ;
              } else if (c == ';') {
                // The name is not checked against known entities, so any well-formed "&foo;" is
                // left as it is.
                sb.append("&").append(temp);
                inRef = false;
              } else {
                sb.append("&amp;").append(temp, 0, temp.length() - 1);
                inRef = false;
                i--;
              }
              break;
          }
        } else if (c=='>') {
          sb.append("&gt;");
        } else if (c=='<') {
          sb.append("&lt;");
        } else if (c=='&') {
          inRef = true;
          mode = 0;
          temp = "";
        } else if (encodeQuotes && c=='\"') {
          sb.append("&quot;");
        } else if (encodeQuotes && c==apostrophe) {
          sb.append(getAposValue());
        } else {
          sb.append(c);
        }
      }
      // An '&' whose reference is still open at the end of input is escaped, e.g. "a&b" gives
      // "a&amp;b".
      if (inRef) {
        sb.append("&amp;").append(temp);
      }
      return sb.toString();
    }
  }

  private static String getAposValue() {
    // Read on every call, defaulting to true: "&apos;" when set, otherwise the numeric form
    // "&#39;".
    boolean aposAsEntity =
        Config.getBooleanProperty(true, "watt.server.htmlEncode.aposAsEntity");
    return aposAsEntity ? "&apos;" : "&#39;";
  }

  /**
   * inString is the slice from '&' through ';'. Named entities not in the map, and anything not
   * starting with "&#", are returned unchanged.
   */
  private static String translateEntity(String inString) {
    String entity = (String)EntityHash.get(inString);
    if (entity != null) {
      return entity;
    } else {
      int len = inString.length();
      // A length over 3 requires at least one character between "&#" and ';'. For example, "&#65;"
      // parses "65" as decimal and gives "A".
      if ((len>3) && (inString.charAt(1)=='#')) {
        try {
          int asciival;
          // Only a lowercase 'x' marks hex. "&#X41;" is parsed as decimal, fails, and is returned
          // unchanged.
          if (inString.charAt(2)=='x') {
            // hex
            if (len > 4) {
              // Strips "&#x" and the trailing ';', e.g. "&#x41;" parses "41" as base 16, giving
              // 65.
              asciival = Integer.parseInt(inString.substring(3,len-1),16);
            } else {
              // "&#x;" has length 4 and no digits, so it is returned as it is.
              return inString;
            }
          } else {
            // decimal
            asciival = Integer.parseInt(inString.substring(2,len-1));
          }
          return Character.toString((char)asciival);
        } catch (NumberFormatException e) {
          return inString;
        }
      } else {
        return inString;
      }
    }
  }
  
  /**
   * Each '&' is paired with the next ';' after it; slices found this way are decoded by
   * translateEntity, and other text is copied through.
   */
  public static String HTMLDecode(String inString) {
    if (inString == null) {
      return null;
    } else {
      StringBuffer sb = new StringBuffer();
      int nextbegin, nextend;
      int index = 0;
      while ((nextbegin = inString.indexOf('&',index)) >= 0) {
        nextend = inString.indexOf(';',nextbegin);
        // With no ';' left, the loop stops and the remainder is copied verbatim below.
        if (nextend <=0) break;
        // too long to be an entity reference; keep the '&' as it is
        if ((nextend-nextbegin) > 7) {
          // Only the '&' is copied and the scan resumes after it, e.g. "&#x1F600;" spans 8 and is
          // left undecoded.
          sb.append(inString.substring(index,nextbegin+1));
          index = nextbegin + 1;
        } else {
          sb.append(inString.substring(index,nextbegin));
          sb.append(translateEntity(inString.substring(nextbegin,nextend+1)));
          index = nextend + 1;
        }
      }
      sb.append(inString.substring(index));
      return sb.toString();
    }
  }

  /**
   * Null stays null; otherwise encoding is done by EncodeURL.encode.
   */
  public static String URLEncode(String inString) {
    if (inString == null) {
      return null;
    } else {
      return EncodeURL.encode(inString);
    }
  }

  /**
   * Null stays null; otherwise decoding is done by EncodeURL.decode.
   */
  public static String URLDecode(String inString) {
    if (inString == null) {
      return null;
    } else {
      return EncodeURL.decode(inString);
    }
  }

  /**
   * Column indexes that can't be parsed, including null, default to key column 0 and value column
   * 1. The first matching row wins; when nothing matches, null is returned.
   */
  public static String lookupTable(String[][] lookupTable, String keyColumnIndex, String valueColumnIndex, String key, boolean ignoreCase, boolean useRegex, long regexTimeout) throws PatternException {
    if ((lookupTable == null) || (key == null)) {
      return null;
    }

    int keyCol;
    try {
      keyCol = Integer.parseInt(keyColumnIndex);
    } catch (Exception e) {
      keyCol = 0;
    }
    int valueCol;
    try {
      valueCol = Integer.parseInt(valueColumnIndex);
    } catch (Exception e) {
      valueCol = 1;
    }

    // match using regular expression
    if (useRegex) {
      return lookupMatch(ignoreCase, lookupTable, key, keyCol, valueCol, regexTimeout);
    }
    // try to match key
    if (ignoreCase) {
      for (int i=0; i<lookupTable.length; i++) {
        // A null key cell simply fails the comparison, because key itself is non-null here.
        if (key.equalsIgnoreCase(lookupTable[i][keyCol])) {
          return lookupTable[i][valueCol];
        }
      }
    } else {
      for (int i=0; i<lookupTable.length; i++) {
        if (key.equals(lookupTable[i][keyCol])) {
          return lookupTable[i][valueCol];
        }
      }
    }
    return null;
  }

  /**
   * A timeout of -1 makes lookupMatch use the factory Regex instead of find.
   */
  public static String lookupTable(String[][] lookupTable, String keyColumnIndex, String valueColumnIndex, String key, boolean ignoreCase, boolean useRegex) throws PatternException {
    return lookupTable(lookupTable, keyColumnIndex, valueColumnIndex, key, ignoreCase, useRegex, -1l);
  }

  /**
   * Each row's key cell is the pattern and key is the text searched, so a cell such as "^A"
   * matches key "ABC". Rows with a null pattern are skipped.
   */
  private static String lookupMatch(boolean ignoreCase, String[][] lookupTable, String key, int keyCol, int valueCol, long regexTimeOut) throws PatternException {
    Regex regex = RegexFactory.getRegex();
    if (ignoreCase) {
      for (int i=0; i<lookupTable.length; i++) {
        if (lookupTable[i][keyCol] == null) {
          continue;
        }
        // Only a positive timeout goes through find with java.util.regex; zero or negative uses
        // the factory Regex with the same case flag.
        if(regexTimeOut > 0l){
          if (find(key, lookupTable[i][keyCol], true, regexTimeOut)) {
            return lookupTable[i][valueCol];
          }
        } else {
          if (regex.find(key, lookupTable[i][keyCol], true)) {
            return lookupTable[i][valueCol];
          }
        }
      }
    } else {
      for (int i=0; i<lookupTable.length; i++) {
        if (lookupTable[i][keyCol] == null) {
          continue;
        }
        if(regexTimeOut > 0l){
          if (find(key, lookupTable[i][keyCol], false, regexTimeOut)) {
            return lookupTable[i][valueCol];
          }
        } else {
          if (regex.find(key, lookupTable[i][keyCol], false)) {
            return lookupTable[i][valueCol];
          }
        }
      }
    }
    return null;
  }

    /**
     * The pattern is compiled on every call, and a syntax error is rethrown as PatternException.
     * The input is read through RegexTimeOutCharSequence, which is given the timeout and pattern.
     */
    public static boolean  find(String input,String patternString,boolean isCaseInsensitive,long regexTimeOut)throws PatternException
  {
    Matcher matcher = null;
    try {
            Pattern pattern;
    if (isCaseInsensitive) {
        pattern = Pattern.compile(patternString,Pattern.CASE_INSENSITIVE);
    }
    else {
        pattern = Pattern.compile(patternString);
    }
    RegexTimeOutCharSequence timedInput = new RegexTimeOutCharSequence(input, regexTimeOut,patternString);
    matcher = pattern.matcher(timedInput);
    }
    catch (PatternSyntaxException exception){
      throw new PatternException(exception);
    }
    // find() looks for a match anywhere in the input, so pattern "b" matches "abc".
    return matcher.find();
  }

  /**
   * The cast assumes string values; any other stored type throws ClassCastException.
   */
  public static String lookupDictionary(Hashtable hashtable, String key) {
    if ((hashtable == null) || (key == null)) {
      return null;
    }
    Object o = hashtable.get(key);
    return (String)o;
  }

  /**
   * Encodes in place: strings are replaced under their key, array elements are overwritten inside
   * the same arrays, and nested Values are processed recursively. Values of other types are left
   * untouched.
   */
  public static Values HTMLEncodeValues(Values output) {
    Enumeration e = output.keys();
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      Object obj = output.get(key);
      if (obj instanceof String) {
        output.put(key, StringDT.HTMLEncode((String)obj));
      }
      if(obj instanceof String[]) {
        String[] slist = (String[])obj;
        for (int i=0;i<slist.length;i++) {
          // Null elements stay null, because HTMLEncode returns null for null.
          slist[i] = StringDT.HTMLEncode(slist[i]);
        }
        output.put(key, slist);
      }
      // A String[][] is not a String[], so each value takes only one of these branches.
      if(obj instanceof String[][]) {
        String[][] stable = (String[][])obj;
        for (int i=0;i<stable.length;i++) {
          for (int j=0;j<stable[i].length;j++) {
            stable[i][j] = StringDT.HTMLEncode(stable[i][j]);
          }
        }
        output.put(key, stable);
      }
      if(obj instanceof Values) {
        output.put(key, HTMLEncodeValues((Values)obj));
      }
      if(obj instanceof Values[]) {
        Values[] val = (Values[])obj;
        for (int i=0;i<val.length;i++) {
          val[i] = HTMLEncodeValues(val[i]);
        }
        output.put(key, val);
      }
      if(obj instanceof Values[][]) {
        Values[][] valarray = (Values[][])obj;
        for (int i=0;i<valarray.length;i++) {
          for (int j=0;j<valarray[i].length;j++) {
            valarray[i][j] = HTMLEncodeValues(valarray[i][j]);
          }
        }
        output.put(key, valarray);
      }
    }
    return output;
  }
}
