/*
 * Reads request parameters from an IDataMap and checks single strings, turning each value into the
 * requested Java type or throwing a ValidationException keyed in ValidationExceptionBundle with
 * the parameter's key or display name as argument. Most typed getters come as a required form,
 * which throws on a missing, empty, mistyped or unparsable value, and a form with a default, which
 * falls back for a missing or blank value but still throws on a wrong type or bad text. The
 * map-based getters look up the key, accept an already-typed object or a String, and pass strings
 * to a same-named parser overload, so the parsers hold the conversion rules. Range, sign and
 * comparison checks are built on those getters. The remaining methods check emails, tags, dotted
 * numbers, aliases and URLs. The class keeps no state, and patterns are compiled inside the
 * methods that use them.
 */
package com.wm.util;

import com.talrero.is.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.resources.ValidationExceptionBundle;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only constants and static methods; nothing is cached between calls.
 */
public class ValidationsUtil {
	
	/**
	 * Matches a name that starts with at least one ASCII letter followed by any mix of letters,
	 * digits, underscores and spaces; for example "Port 2_a" matches while "2Port" and "Port-2" do
	 * not.
	 */
	public static final String NAME_WITH_SPACE_REGEX = "^[a-zA-Z]{1,}[0-9a-zA-Z_ ]{0,}$";
	/**
	 * Character class matching one special character; unlike the two classes below it also
	 * contains a space, so with validateForSpecialChars a single space in the value is enough to
	 * fail.
	 */
	public static final String REMOTE_SERVER_ALIAS_REGEX = "[- #&@^!%*:$./\\\\';,~+=)(|}{/\\]//\\[/><\"]";
	/**
	 * Same class as the one above minus the space, so "my server" passes but "my.server" fails
	 * because the dot is listed.
	 */
	public static final String SPECIAL_CHARACTERS_ONLY_REGEX = "[-#&@^!%*:$./\\\\';,~+=)(|}{/\\]//\\[/><\"]";
	/**
	 * Leaves out the hyphen, the dot and the space that the two classes above contain, so a value
	 * like "report-1.txt" survives a check with this class while "a/b" does not.
	 */
	public static final String FILE_NAME_REGEX = "[#&@^!%*:$/\\\\';,~+=)(|}{/\\]//\\[/><\"]";
	/**
	 * A single comma; validateTags rejects any tag in which this is found.
	 */
	public static final String TAG_REGEX = "[,]";
	/**
	 * Space-separated list meant for showing to a user in an error message; it is plain text, not
	 * a pattern.
	 */
	public static final String SPECIAL_CHAR_LIST = "? ~ ` ! $ % ^ * ( ) + = { } | [ ] \\ : \" ; ' < > / ";
	public static final String SPECIAL_CHAR_LIST_REGEX = "[?^!%*:$/\\\\';,~+=)(|}{/\\]//\\[/><\"]";
	/**
	 * Whole-string pattern allowing only ASCII letters, digits, '@', '.', ',', space, '_' and '-';
	 * the '*' lets an empty string match.
	 */
	public static final String ALIAS_USERNAME_REGEX = "^[a-zA-Z0-9@., _-]*$";
	/**
	 * Requires an http or https scheme followed by "://" and one or more allowed characters or
	 * percent-escapes of two hex digits; validateURL matches it against the whole string.
	 */
	private static final String URL_REGEX = "^(((https?)://)(%[0-9A-Fa-f]{2}|[-()_.!~*';/?:@&=+$,#A-Za-z0-9])+)([).!';/?:,][[:blank:]])?$";

	/*
	 *  check for special char. 
	 */
	public static String validateForSpecialChars(String paramKey, String value, String regularExp, String charSet ) throws ValidationException {	
		// replaceFirst removes the first match of regularExp, and if anything was removed the
		// value held a listed character. With FILE_NAME_REGEX, "a#b" becomes "ab", which differs,
		// so the method throws; "ab" is unchanged and returned. A null value gives a
		// NullPointerException rather than a ValidationException.
		String result = value.replaceFirst(regularExp, "");
		if( !value.equals(result) )
			throw new ValidationException( ValidationExceptionBundle.class, 
					ValidationExceptionBundle.ERROR_CONTAINS_INVALID_CHARS, "", paramKey, charSet );
		// Only reached when nothing was replaced, so the returned string equals the input.
		return result;
	}

	/*
	 * check for length of the String. 
	 */
	public static String validateForLength (String paramKey, String value, int maxLen) throws ValidationException {	
		// A null value counts as length 0, so it passes any non-negative maxLen and is returned as
		// null.
		int length = 0;
		if (value != null) {
			length = value.length();
		}

		// maxLen is inclusive: with maxLen 5, "abcde" passes and "abcdef" throws.
		if (length > maxLen) {
			throw new ValidationException( ValidationExceptionBundle.class, 
					ValidationExceptionBundle.ERROR_INVALID_LENGTH, "", paramKey, maxLen);
		}
		return value;
	}

	/*
	 * check for null and empty(length is zero).
	 */
	public static String validateForNullAndEmpty (String paramKey, String value) throws ValidationException {		
		// Null is checked first because validateForEmpty calls length() and would otherwise end in
		// a NullPointerException instead of the null-parameter message.
		validateForNull(paramKey, value);
		validateForEmpty(paramKey, value);
		return value;
	}

	/*
	 * check for null values. 
	 */
	public static String validateForNull(String paramKey, String value) throws ValidationException {			
		if (value == null) {
			throw new ValidationException( ValidationExceptionBundle.class, 
					ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramKey);
		}
		return value;
	}

	/*
	* check for empty (length = 0)
	 */
	public static String validateForEmpty (String paramKey, String value) throws ValidationException {		
		// Only zero length counts as empty, so "   " passes here, unlike isNullOREmpty, which
		// trims. A null value throws NullPointerException.
		if (value.length() == 0) {
			throw new ValidationException( ValidationExceptionBundle.class, 
					ValidationExceptionBundle.ERROR_PARAM_EMPTY, "", paramKey);
		}
		return value;
	}

	/**
	 * Parses a trimmed decimal string as an int and reports every failure as not-an-integer under
	 * paramKey.
	 */
	public static int getInteger(String paramKey, String value) throws ValidationException {		
		try {
			// Trimming lets " 42 " parse to 42; a null value, "4.2" or "3000000000" (beyond int
			// range) all end in the catch below.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			throw new ValidationException( ValidationExceptionBundle.class, 
					ValidationExceptionBundle.ERROR_NOT_AN_INTEGER, "", new Object[]{paramKey});
		}
	}

	/**
	 * Unlike the two-argument parser, null or whitespace-only input returns defaultValue, and the
	 * string is not trimmed before parsing, so " 42" throws while "   " gives the default.
	 */
	public static int getInteger(String paramKey, String strValue, int defaultValue) throws ValidationException {
		if (isNullOREmpty(strValue)) return defaultValue;

		try {
			return Integer.parseInt(strValue);
		} catch (Exception e) {
			throw new ValidationException( ValidationExceptionBundle.class, 
					ValidationExceptionBundle.ERROR_NOT_AN_INTEGER, "", new Object[]{paramKey});
		}
	}

	/**
	 * Required int lookup: a missing value throws the null error, an Integer is unboxed, a String
	 * is parsed, and any other type, such as a Long, throws invalid-type.
	 */
	public static int getInteger(IDataMap map, String paramKey) throws ValidationException {		
		Object o = map.get(paramKey);
		validateObjectForNull(paramKey, o);
		if (o instanceof Integer) {
			return ((Integer)o).intValue();
		} else if (o instanceof String) {
			String strValue = (String) o;
			// Only rejects zero length; "  " passes here, is trimmed to "" by getInteger and then
			// fails as not-an-integer.
			validateForEmpty(paramKey, strValue);
			return getInteger(paramKey, strValue);
		}
		throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramKey, Integer.class.getSimpleName());
	}

	/**
	 * Absent keys and blank strings both give defaultValue; a non-blank String goes through the
	 * trimming parser, and an unsupported type still throws.
	 */
	public static int getInteger(IDataMap map, String paramKey, int defaultValue) throws ValidationException {
		Object objVal = map.get(paramKey);
		if (isNull(objVal)) return defaultValue;

		if (objVal instanceof Integer) {
			return ((Integer)objVal).intValue();
		}
		else if (objVal instanceof String){
			String strValue = (String) objVal;
			if (isEmpty(strValue)) {
				return defaultValue;
			}
			return getInteger(paramKey, strValue);
		}
		throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramKey, Integer.class.getSimpleName());
	}

	/**
	 * Both bounds are inclusive; with min 1 and max 10, a map value "10" returns 10 and "11"
	 * throws not-in-range.
	 */
	public static int getIntegerInRange(IDataMap map, String paramKey, int min, int max) throws ValidationException{
		int value;
		value = getInteger(map, paramKey);
		return getIntegerInRange(paramKey, value, min, max);
	}
	
	/**
	 * Lookup and parse errors name paramKey, while the range error names paramDisplayName.
	 */
	public static int getIntegerInRange(IDataMap map, String paramKey, String paramDisplayName, int min, int max) throws ValidationException{
		int value;
		value = getInteger(map, paramKey);
		return getIntegerInRange(paramDisplayName, value, min, max);
	}

	/**
	 * The default is range-checked too, so a defaultValue outside min..max throws whenever the key
	 * is absent or blank.
	 */
	public static int getIntegerInRange(IDataMap map, String paramKey, int min, int max, int defaultValue) throws ValidationException{
		int value;
		value = getInteger(map, paramKey, defaultValue);
		return getIntegerInRange(paramKey, value, min, max);
	}

	/**
	 * Shared bounds check for the public overloads; paramKey here is whichever name the caller
	 * wants in the message.
	 */
	private static int getIntegerInRange(String paramKey, int value, int min, int max) throws ValidationException{
		if (min <= value && value <= max) {
			return value;
		}
		throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_IN_RANGE, "", paramKey, min, max);
	}

	public static boolean isNullOREmpty(String value) {
		// Whitespace-only strings count as empty, so "  " returns true.
		return value == null || value.trim().length() == 0;
	}

	public static String getString(IDataMap map, String paramKey) throws ValidationException {		
		return getString(map, paramKey, paramKey);
	}

	/**
	 * getObject supplies the null and type checks under the display name; the extra blank check
	 * rejects "" and "   ", which getObject lets through.
	 */
	public static String getString(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {		
		String result = (String) getObject(map, paramKey, paramDisplayName, String.class);
		if (isNullOREmpty(result)){
			throw new ValidationException( ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_PARAM_EMPTY, "", paramDisplayName);
		}
		return result;
	}

	/**
	 * A blank or absent value returns defaultValue; this overload raises no ValidationException of
	 * its own, since the lookup goes through getAsString.
	 */
	public static String getString(IDataMap map, String paramKey, String paramDisplayName, String defaultValue) throws ValidationException {
		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		String strValue = map.getAsString(paramKey);
		if (isNullOREmpty(strValue))
			return defaultValue;
		else
			return strValue;
	}

	public static IData getIData(IDataMap map, String paramKey) throws ValidationException {		
		return getIData(map, paramKey, paramKey);
	}

	/**
	 * Throws the null error under the display name when getAsIData yields null; otherwise returns
	 * the value as found.
	 */
	public static IData getIData(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {		
		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		IData value = map.getAsIData(paramKey);

		if (isNull(value))
			throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramDisplayName);
		else
			return value;
	}

	/**
	 * Null and anything that is not an IData[] both give defaultValue; a value of the wrong type
	 * is not reported.
	 */
	public static IData[] getIDataArray (IDataMap map, String paramKey, String paramDisplayName, IData[] defaultValue) throws ValidationException {
		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		Object value = map.get(paramKey);
		if (!isNull(value) && ((value instanceof IData[])))
			return (IData[]) value;
		else
			return defaultValue;
	}

	public static IData[] getIDataArray(IDataMap map, String paramKey) throws ValidationException {		
		return getIDataArray(map, paramKey, paramKey);
	}

	/**
	 * Null and wrong type get different messages; an empty IData[] is returned as is, unlike
	 * getObject with an array class, which rejects it.
	 */
	public static IData[] getIDataArray(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {		
		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		Object value = map.get(paramKey);
		if (isNull(value))
			throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramDisplayName);
		else if (!(value instanceof IData[]))
			throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_IDATA_ARRAY, "", paramDisplayName);
		else
			return (IData[]) value;

	}

	/**
	 * Lenient counterpart of the required getIData: a null lookup gives defaultValue instead of an
	 * error.
	 */
	public static IData getIData(IDataMap map, String paramKey, String paramDisplayName, IData defaultValue) throws ValidationException {
		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		IData value = map.getAsIData(paramKey);
		if (isNull(value))
			return defaultValue;
		else
			return value;
	}

	private static boolean isNull(Object value) {
		return value == null;
	}

	/**
	 * Same result as isNullOREmpty: null or whitespace-only input is empty. The getters that take
	 * a default use it to decide when to fall back.
	 */
	private static boolean isEmpty(String value) {
		if (isNull(value)) {
			return true;
		}
		if (value.trim().length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Always throws: a ValidationException is rethrown unchanged so its message key survives, and
	 * any other throwable is wrapped.
	 */
	public static void throwAsValidationException(Throwable th) throws ValidationException {
		if (th instanceof ValidationException) {
			throw (ValidationException) th;
		}
		throw new ValidationException(th);
	}

	public static Object getObject(IDataMap map, String paramKey, Class clazz) throws ValidationException {		
		return getObject(map, paramKey, paramKey, clazz);
	}

	/**
	 * Checks run in the order null, type, then, for array classes, length. For example with
	 * String[].class, a missing key gives the null error, a String gives invalid-type and new
	 * String[0] gives the empty error.
	 */
	public static Object getObject(IDataMap map, String paramKey, String paramDisplayName, Class clazz) throws ValidationException {		
		Object obj = map.get(paramKey);

		if(obj == null) {
			throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramDisplayName);
		}

		if (!clazz.isInstance(obj))
			throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, clazz.getSimpleName());

		// For array classes a zero-length array is treated like a missing value.
		if(clazz.isArray()) {
			Object[] objArray = (Object[]) obj;

			if(objArray.length == 0) {
				throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_EMPTY, "", paramKey);
			}
		}

		return obj;
	}

	/**
	 * A null value or an empty array returns defaultValue, but a value of the wrong type still
	 * throws rather than falling back.
	 */
	public static Object getObject(IDataMap map, String paramKey, String paramDisplayName, Class clazz, Object defaultValue) throws ValidationException {
		Object obj = map.get(paramKey);

		if (obj == null) {
			return defaultValue;
		}

		if (!clazz.isInstance(obj))
			throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, clazz.getSimpleName());

		if (clazz.isArray()) {
			Object[] objArray = (Object[]) obj;

			if (objArray.length == 0) {
				return defaultValue;
			}
		}

		return obj;
	}

	/**
	 * Same null fallback and type check as above, but without the array-length rule, so an empty
	 * array is returned.
	 */
	public static Object getObject(IDataMap map, String paramKey, Class clazz, Object defaultValue) throws ValidationException {
		Object obj = map.get(paramKey);

		if (obj == null) {
			return defaultValue;
		}

		if (!clazz.isInstance(obj))
			throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramKey, clazz.getSimpleName());

		return obj;
	}

	/**
	 * Presence check only; the value is returned whatever its type.
	 */
	public static Object getObject(IDataMap map, String paramKey) throws ValidationException {
		Object obj = map.get(paramKey);

		if(obj == null) {
			throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramKey);
		}

		return obj;
	}

	/**
	 * Same presence check, with the display name in the message.
	 */
	public static Object getObject(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {		
		Object obj = map.get(paramKey);

		if(obj == null) {
			throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramDisplayName);
		}

		return obj;
	}

	public static boolean validateEmail(String paramKey, String value) throws ValidationException {

		String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

		// Null or zero-length input fails here, before the pattern is applied.
		ValidationsUtil.validateForNullAndEmpty(paramKey, value);

		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(value);

		// matches() needs the whole string to fit the pattern, so leading or trailing spaces fail.
		if (!matcher.matches()) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_NOT_AN_EMAIL, "", value, paramKey);
		}

		// Length is checked after the format, so a well-formed address over 255 characters gets
		// the too-long message rather than the format one.
		if (value.length() > 255) {
			throw new ValidationException(ValidationExceptionBundle.class,
					ValidationExceptionBundle.ERROR_EMAIL_TOO_LONG, "", value);
		}

		// Never returns false; failure is always reported by throwing.
		return true;
	}

	/**
	 * Comparison is exact and case-sensitive; with validValues {"ON","OFF"}, "on" throws. A null
	 * or blank value always throws, even if validValues holds "" or " ".
	 */
	public static void validateStringExistsInList(String paramKey, String paramDisplayName, String value, String[] validValues) throws ValidationException {
		if (!isNullOREmpty(value)) {
			for (String validValue : validValues) {
				if (value.equals(validValue)) return;
			}
		}

		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		// The message carries the rejected value and the list in Arrays.asList form, for example
		// "[ON, OFF]".
		throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_INVALID_VALID_VALUE, "",
				paramDisplayName, value, Arrays.asList(validValues).toString());
	}

	public static void validateObjectForNull(String paramKey, Object value) throws ValidationException {
		if (value == null) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_NULL, "",
					paramKey);
		}
	}

	/**
	 * Null is reported under paramKey, while empty, parse and type errors use the display name,
	 * which falls back to paramKey when it is null.
	 */
	public static int getInteger(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		Object o = map.get(paramKey);

		validateObjectForNull(paramKey, o);

		if (o instanceof Integer) {
			return ((Integer)o).intValue();
		} else if (o instanceof String) {
			String strValue = (String) o;
			validateForEmpty(paramDisplayName, strValue);
			return getInteger(paramDisplayName, strValue);
		}

		throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Integer.class.getSimpleName());
	}

	/**
	 * Null or blank values give defaultValue; strings are parsed with trimming, so " 7 " returns
	 * 7.
	 */
	public static int getInteger(IDataMap map, String paramKey, String paramDisplayName, int defaultValue) throws ValidationException {
		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		Object objVal = map.get(paramKey);

		if (isNull(objVal)) return defaultValue;

		if (objVal instanceof Integer) {
			return ((Integer)objVal).intValue();
		}
		else if (objVal instanceof String){
			String strValue = (String) objVal;
			if (isEmpty(strValue)) {
				return defaultValue;
			}
			return getInteger(paramDisplayName, strValue);
		}
		throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Integer.class.getSimpleName());
	}

	/**
	 * Accepts a Short or a String; an Integer value, even a small one, is a type error.
	 */
	public static short getShort(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		Object o = map.get(paramKey);

		validateObjectForNull(paramDisplayName, o);

		if (o instanceof Short) {
			return ((Short)o).shortValue();
		} else if (o instanceof String) {
			String strValue = (String) o;
			// Zero-length check only; whitespace is left to the parser, which rejects it.
			validateForEmpty(paramDisplayName, strValue);
			return getShort(paramDisplayName, strValue);
		}

		throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Short.class.getSimpleName());
	}

	/**
	 * Absent or blank values fall back to defaultValue; other strings go to the untrimmed parser.
	 */
	public static short getShort(IDataMap map, String paramKey, String paramDisplayName, short defaultValue) throws ValidationException {
		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		Object objVal = map.get(paramKey);

		if (isNull(objVal)) return defaultValue;

		if (objVal instanceof Short) {
			return ((Short)objVal).shortValue();
		}
		else if (objVal instanceof String){
			String strValue = (String) objVal;
			if (isEmpty(strValue)) {
				return defaultValue;
			}
			return getShort(paramDisplayName, strValue);
		}
		throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Short.class.getSimpleName());
	}

	/**
	 * Parses without trimming, so " 5" fails; values outside -32768..32767, such as "40000", fail
	 * too.
	 */
	public static short getShort(String paramDisplayName, String strValue) throws ValidationException {
		try {
			return Short.parseShort(strValue);
		} catch (Exception e) {
			throw new ValidationException( ValidationExceptionBundle.class, 
					ValidationExceptionBundle.ERROR_NOT_A_SHORT, "", new Object[]{paramDisplayName});
		}
	}

	/**
	 * Accepts a Boolean or a non-empty String; any other type throws invalid-type.
	 */
	public static boolean getBoolean(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		Object o = map.get(paramKey);

		validateObjectForNull(paramDisplayName, o);
		
		if (o instanceof Boolean) {
			return ((Boolean)o).booleanValue();
		} else if (o instanceof String) {
			String strValue = (String) o;
			validateForEmpty(paramDisplayName, strValue);
			return getBoolean(paramDisplayName, strValue);
		}
		
		throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Boolean.class.getSimpleName());
	}

	public static boolean getBoolean(IDataMap map, String paramKey, String paramDisplayName, boolean defaultValue) throws ValidationException {
		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		Object objVal = map.get(paramKey);

		if (isNull(objVal)) return defaultValue;

		if (objVal instanceof Boolean) {
			return ((Boolean)objVal).booleanValue();
		}
		else if (objVal instanceof String) {
			String strValue = (String) objVal;
			if (isEmpty(strValue)) {
				return defaultValue;
			}
			return getBoolean(paramDisplayName, strValue);
		}

		throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Boolean.class.getSimpleName());
	}

	/**
	 * Boolean.parseBoolean does not throw: it returns true only for "true" in any letter case and
	 * false for everything else, so "yes" or "1" yields false with no error.
	 */
	public static boolean getBoolean(String paramDisplayName, String strValue) throws ValidationException {
		try {
			return Boolean.parseBoolean(strValue);
		} catch (Exception e) {
			throw new ValidationException( ValidationExceptionBundle.class, 
					ValidationExceptionBundle.ERROR_NOT_A_BOOLEAN, "", new Object[]{paramDisplayName});
		}
	}
	
	/**
	 * Accepts a Double or a String; a Float or Integer value is a type error.
	 */
	public static double getDouble(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		Object o = map.get(paramKey);

		validateObjectForNull(paramDisplayName, o);

		if (o instanceof Double) {
			return ((Double)o).doubleValue();
		} else if (o instanceof String) {
			String strValue = (String) o;
			validateForEmpty(paramDisplayName, strValue);
			return getDouble(paramDisplayName, strValue);
		}

		throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Double.class.getSimpleName());
	}

	public static double getDouble(IDataMap map, String paramKey, String paramDisplayName, double defaultValue) throws ValidationException {
		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		Object objVal = map.get(paramKey);

		if (isNull(objVal)) return defaultValue;

		if (objVal instanceof Double) {
			return ((Double)objVal).doubleValue();
		}
		else if (objVal instanceof String){
			String strValue = (String) objVal;
			if (isEmpty(strValue)) {
				return defaultValue;
			}
			return getDouble(paramDisplayName, strValue);
		}
		throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Double.class.getSimpleName());
	}

	/**
	 * Double.parseDouble ignores surrounding whitespace, so " 2.5 " returns 2.5. "NaN", "Infinity"
	 * and text that overflows, such as "1e400", which parses to infinity, are rejected.
	 */
	public static double getDouble(String paramDisplayName, String strValue) throws ValidationException {
		try {
			Double d = Double.parseDouble(strValue);
			// The exception thrown here is caught by the catch below and replaced with one
			// carrying the same key, so callers see one message for every failure.
			if (Double.isInfinite(d) || Double.isNaN(d))
				throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_DOUBLE, "", new Object[]{paramDisplayName});
			
			return d.doubleValue();
		} catch (Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_DOUBLE, "", new Object[]{paramDisplayName});
		}
	}

	/**
	 * Accepts a Float or a String; a Double value is a type error.
	 */
	public static float getFloat(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		Object o = map.get(paramKey);

		validateObjectForNull(paramDisplayName, o);

		if (o instanceof Float) {
			return ((Float)o).floatValue();
		} else if (o instanceof String) {
			String strValue = (String) o;
			validateForEmpty(paramDisplayName, strValue);
			return getFloat(paramDisplayName, strValue);
		}

		throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Float.class.getSimpleName());
	}

	public static float getFloat(IDataMap map, String paramKey, String paramDisplayName, float defaultValue) throws ValidationException {
		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		Object objVal = map.get(paramKey);

		if (isNull(objVal)) return defaultValue;

		if (objVal instanceof Float) {
			return ((Float)objVal).floatValue();
		}
		else if (objVal instanceof String){
			String strValue = (String) objVal;
			if (isEmpty(strValue)) {
				return defaultValue;
			}
			return getFloat(paramDisplayName, strValue);
		}
		throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Float.class.getSimpleName());
	}

	/**
	 * Same rules as the double parser, within float range: "1e39" overflows to infinity and is
	 * rejected, while "3.4e38" is accepted.
	 */
	public static float getFloat(String paramDisplayName, String strValue) throws ValidationException {
		try {
			Float f = Float.parseFloat(strValue);
			if (Float.isInfinite(f) || Float.isNaN(f))
				throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_FLOAT, "", new Object[]{paramDisplayName});
			
			return f.floatValue();
		} catch (Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_FLOAT, "", new Object[]{paramDisplayName});
		}
	}

	/**
	 * Accepts a Character or a one-character String; "ab" fails in the parser below.
	 */
	public static char getCharacter(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		Object o = map.get(paramKey);
		
		validateObjectForNull(paramDisplayName, o);
		
		if (o instanceof Character) {
			return ((Character)o).charValue();
		} else if (o instanceof String) {
			String strValue = (String) o;
			// A single space passes this zero-length check and is returned as ' '.
			validateForEmpty(paramDisplayName, strValue);
			return getCharacter(paramDisplayName, strValue);
		}
		
		throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Character.class.getSimpleName());
	}

	/**
	 * A whitespace-only string, including " ", returns defaultValue here, whereas the required
	 * overload returns ' ' for it.
	 */
	public static char getCharacter(IDataMap map, String paramKey, String paramDisplayName, char defaultValue) throws ValidationException {
		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		Object objVal = map.get(paramKey);

		if (isNull(objVal)) return defaultValue;

		if (objVal instanceof Character) {
			return ((Character)objVal).charValue();
		}
		else if (objVal instanceof String){
			String strValue = (String) objVal;
			if (isEmpty(strValue)) {
				return defaultValue;
			}
			return getCharacter(paramDisplayName, strValue);
		}

		throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Character.class.getSimpleName());
	}

	/**
	 * The cast assumes a String, and the map getters only pass strings. Exactly one char is
	 * accepted: null, "" and "ab" all throw not-a-char.
	 */
	public static char getCharacter(String paramDisplayName, Object obj) throws ValidationException {
		String strVal = (String) obj;
		
		if(strVal == null || strVal.length() > 1 || strVal.length() == 0) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_CHAR, "", new Object[]{paramDisplayName});
		} else {
			return strVal.charAt(0);
		}
		
	}
	
	/**
	 * Accepts a Long or a String; an Integer value is a type error even though it would fit.
	 */
	public static long getLong(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {

		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		Object o = map.get(paramKey);

		validateObjectForNull(paramDisplayName, o);

		if (o instanceof Long) {
			return ((Long)o).longValue();
		} else if (o instanceof String) {
			String strValue = (String) o;
			validateForEmpty(paramDisplayName, strValue);
			return getLong(paramDisplayName, strValue);
		}

		throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Long.class.getSimpleName());
	}

	public static long getLong(IDataMap map, String paramKey, String paramDisplayName, long defaultValue) throws ValidationException {
		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		Object objVal = map.get(paramKey);

		if (isNull(objVal)) return defaultValue;

		if (objVal instanceof Long) {
			return ((Long)objVal).longValue();
		}
		else if (objVal instanceof String){
			String strValue = (String) objVal;
			if (isEmpty(strValue)) {
				return defaultValue;
			}
			return getLong(paramDisplayName, strValue);
		}
		throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Long.class.getSimpleName());
	}

	/**
	 * No trimming; "9223372036854775808", one past Long.MAX_VALUE, fails as not-a-long.
	 */
	public static long getLong(String paramDisplayName, String strValue) throws ValidationException {
		try {
			return Long.parseLong(strValue);
		} catch (Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_LONG, "", new Object[]{paramDisplayName});
		}
	}

	/**
	 * Accepts a Byte or a String; other numeric boxes are type errors.
	 */
	public static byte getByte(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {

		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		Object o = map.get(paramKey);

		validateObjectForNull(paramDisplayName, o);

		if (o instanceof Byte) {
			return ((Byte)o).byteValue();
		} else if (o instanceof String) {
			String strValue = (String) o;
			validateForEmpty(paramDisplayName, strValue);
			return getByte(paramDisplayName, strValue);
		}

		throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Byte.class.getSimpleName());
	}

	public static byte getByte(IDataMap map, String paramKey, String paramDisplayName, byte defaultValue) throws ValidationException {
		paramDisplayName = (paramDisplayName != null) ? paramDisplayName : paramKey;

		Object objVal = map.get(paramKey);

		if (isNull(objVal)) return defaultValue;

		if (objVal instanceof Byte) {
			return ((Byte)objVal).byteValue();
		}
		else if (objVal instanceof String){
			String strValue = (String) objVal;
			if (isEmpty(strValue)) {
				return defaultValue;
			}
			return getByte(paramDisplayName, strValue);
		}
		throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_INVALID_PARAM_TYPE, "", paramDisplayName, Byte.class.getSimpleName());
	}

	/**
	 * Range is -128..127, so "200" throws not-a-byte; no trimming is done.
	 */
	public static byte getByte(String paramDisplayName, String strValue) throws ValidationException {
		try {
			return Byte.parseByte(strValue);
		} catch (Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_BYTE, "", new Object[]{paramDisplayName});
		}
	}

	/**
	 * Zero is accepted and only negatives throw. The default also passes through the check, so a
	 * negative default throws when the key is absent.
	 */
	public static long getPositiveLong(IDataMap map, String paramKey, String paramDisplayName, long defaultValue) throws ValidationException {
		long val = getLong(map, paramKey, paramDisplayName, defaultValue);
		if(val < 0) {
			throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_POSITIVE_LONG, "", paramDisplayName, Long.class.getSimpleName());
		}
		return val;
	}

	/**
	 * Zero passes; -1 throws not-a-positive-integer.
	 */
	public static int getPositiveInteger(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		int val = getInteger(map, paramKey, paramDisplayName);
		if(val < 0) {
			throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_POSITIVE_INTEGER, "", paramDisplayName, Integer.class.getSimpleName());
		}
		return val;
	}

	public static int getPositiveInteger(IDataMap map, String paramKey, String paramDisplayName, int defaultValue) throws ValidationException {
		int val = getInteger(map, paramKey, paramDisplayName, defaultValue);
		if(val < 0) {
			throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_POSITIVE_INTEGER, "", paramDisplayName, Integer.class.getSimpleName());
		}
		return val;
	}

	/**
	 * Both 0 and negatives throw; 1 is the smallest accepted value.
	 */
	public static int getPositiveNonZeroInteger(IDataMap map, String paramKey, String paramDisplayName) throws ValidationException {
		int val = getInteger(map, paramKey, paramDisplayName);
		if(val <= 0) {
			throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_NOT_A_POSITIVE_NON_ZERO_INTEGER, "", paramDisplayName, Integer.class.getSimpleName());
		}
		return val;
	}
	
	/**
	 * Strict comparison: (3, 5) returns true, while (5, 5) and (6, 5) throw.
	 */
	public static boolean isValue1LessThanValue2(int value1, int value2, String paramDisplayName1, String paramDisplayName2) throws ValidationException {
		if(value1 >= value2) {
			throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_VAL1_SHOULD_BE_LESS_THAN_VAL2, "", paramDisplayName1, paramDisplayName2);
		}
		return true;
	}
	
	/**
	 * Throws when value is below limit and returns true otherwise; with limit 5, value 5 passes
	 * and 4 throws. The limit goes into the message as a string.
	 */
	public static boolean isValueLessThanMinLimit(int value, String paramDisplayName, int limit) throws ValidationException {
		if(value < limit) {
			throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_VAL_LESS_THAN_MIN_LIMIT, "", paramDisplayName, ""+limit);
		}
		return true;
	}
	
	/**
	 * Throws when value exceeds limit; with limit 10, value 10 passes and 11 throws.
	 */
	public static boolean isValueMoreThanMaxLimit(int value, String paramDisplayName, int limit) throws ValidationException {
		if(value > limit) {
			throw new ValidationException (ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_VAL_MORE_THAN_MAX_LIMIT, "", paramDisplayName, ""+limit);
		}
		return true;
	}
	/**
	 * This utility method reports an exception if the input
	 * string contains an end-of-line pattern such as %0d or %0a. These 
	 * patterns are also called CRLF (Carriage Return Line Feed) characters.
	 * 
	 * The following are examples :
	 * 
	 * - %0d%0a%0dHTTP/1.0%200K%0d%0acontent-type:text/html%0d%0acontent-length:8%0d%0aonloadt(1)%0d%0a<img%0dsrc=has%0dHTTPS%0d%0astatus(1)>
	 * -hello%0dworld
	 * - one%0atwo
	 * 
	 */
	public static void checkForEndOfLineCharacters(String fieldName, String str) throws ValidationException{

		// The hex letter is matched in either case, so "%0a", "%0A", "%0d" and "%0D" all count,
		// while "%20" does not. matches() must cover the whole string, which the leading and
		// trailing ".*" allow. A null str gives a NullPointerException.
		String re = ".*%0[adAD].*";
		if(str.matches(re)){
		
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_CANNOT_CONTAIN_EOLN, "", fieldName);
		}
	}
	
	/**
	 * Get a required short param from an input IData, passing the parsed
	 * value through checked -1/+1 arithmetic.
	 * 
	 * @param data the IData
	 * @param paramKey the param key
	 * @return short the param value
	 * @throws ValidationException
	 */
	public static short getRequiredShortParam(IDataMap data, String paramKey) throws ValidationException {
		// Presence is tested with containsKey, so a key mapped to null gets past this check and
		// then fails in the parse below as not-a-short.
		if(!data.containsKey(paramKey)) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramKey);
		}
		Object value = data.get(paramKey);
		try {
			// toString() lets a Short, an Integer or a String be parsed, provided the text is in
			// short range; "70000" fails.
			Short val = Short.parseShort(value.toString());
			if (val >= 0)
			{
				// The arithmetic is done in int. Subtracting 1 from a non-negative value and
				// adding it back cannot overflow, and negatives go the other way, so the result
				// always equals the parsed value: 0 -> -1 -> 0 and -5 -> -4 -> -5.
				return (short)Math.addExact(Math.subtractExact(val, 1), 1);
			}
			return (short)Math.subtractExact(Math.addExact(val, 1), 1);
		} catch (Exception e) {
			throw new ValidationException( ValidationExceptionBundle.class, 
					ValidationExceptionBundle.ERROR_NOT_A_SHORT, "", new Object[]{paramKey});
		}
	}
	
	/**
	 * Get an optional integer param from an input IData, passing the parsed
	 * value through checked -1/+1 arithmetic.
	 * 
	 * @param data the IData
	 * @param paramKey the param key
	 * @return Integer the param value or null
	 * @throws ValidationException
	 */
	public static Integer getIntegerParam(IDataMap data, String paramKey) throws ValidationException {
		// An absent key returns null; a present key must parse as an int, and a key mapped to null
		// throws not-an-integer through the NullPointerException from toString().
		if(data.containsKey(paramKey)) {
			Object value = data.get(paramKey);
			try {
				Integer val = Integer.parseInt(value.toString());
				if (val >= 0)
				{
					// Non-negative values step down then up, and negatives step up then down, so
					// neither exact step overflows; Integer.MAX_VALUE becomes MAX_VALUE-1 and
					// comes back.
					return Math.addExact(Math.subtractExact(val, 1), 1);
				}
				return Math.subtractExact(Math.addExact(val, 1), 1);
			} catch (Exception e) {
				throw new ValidationException( ValidationExceptionBundle.class, 
						ValidationExceptionBundle.ERROR_NOT_AN_INTEGER, "", new Object[]{paramKey});
			}
		}
		return null;
	}
	
	/**
	 * Get a required integer param from an input IData, passing the parsed
	 * value through checked -1/+1 arithmetic.
	 * 
	 * @param data the IData
	 * @param paramKey the param key
	 * @return int the param value
	 * @throws ValidationException
	 */
	public static int getRequiredIntegerParam(IDataMap data, String paramKey) throws ValidationException {
		// Required counterpart of getIntegerParam with the same parse and round trip; an absent
		// key throws the null error instead of returning null.
		if(!data.containsKey(paramKey)) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_PARAM_NULL, "", paramKey);
		}
		Object value = data.get(paramKey);
		try {
			Integer val = Integer.parseInt(value.toString());
			if (val >= 0)
			{
				return Math.addExact(Math.subtractExact(val, 1), 1);
			}
			// For Integer.MIN_VALUE the +1 step comes first, so no ArithmeticException is raised
			// and the value comes back unchanged.
			return Math.subtractExact(Math.addExact(val, 1), 1);
		} catch (Exception e) {
			throw new ValidationException( ValidationExceptionBundle.class, 
					ValidationExceptionBundle.ERROR_NOT_AN_INTEGER, "", new Object[]{paramKey});
		}
	}
	
	
	/**
	 * Checks each tag that Strings.isEmpty does not treat as empty for a comma, so {"a", "b,c"}
	 * throws. Any exception inside the loop, including its own and a NullPointerException from a
	 * null array, is rethrown as INVALID_TAG.
	 */
	public static boolean validateTags(String[] tagsArr) throws ValidationException {
		try {
			for (String strTag : tagsArr) {
				if (!com.wm.util.text.Strings.isEmpty(strTag)) {
					Pattern nodeNamePattern = Pattern.compile(TAG_REGEX);
					Matcher nodeNameMatcher = nodeNamePattern.matcher(strTag);
					if (nodeNameMatcher.find()) {	
						throw new ValidationException(
								ValidationExceptionBundle.class, ValidationExceptionBundle.INVALID_TAG, "");
					}
				}
			}
		} catch (Exception e) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.INVALID_TAG, "");
		}
		
		return true;
	}
	
	/**
	 * Splits on dots and requires each token to parse as an int: "10.5.1" passes and "1.x" throws.
	 */
	public static boolean validateSince (String since) throws ValidationException {
		try {
			// StringTokenizer skips empty tokens, so "1..2" yields "1" and "2" and passes, and
			// ".5" passes as well; "" or "..." yields nothing and throws.
			StringTokenizer st = new StringTokenizer (since, ".");
			Vector versions = new Vector ();
			
			while (st.hasMoreTokens()) {
				versions.addElement (st.nextToken());
			}
			
			if (versions.size() == 0) {
				throw new ValidationException ( ValidationExceptionBundle.class, ValidationExceptionBundle.INVALID_SINCE, "", new Object[]{since});
			}
			
			for (Object version : versions) {
				try {
					Integer.parseInt (((String)version));
				}
				catch (NumberFormatException nfe) {
					throw new ValidationException ( ValidationExceptionBundle.class, ValidationExceptionBundle.INVALID_SINCE, "", new Object[]{since});
				}
			}	
		} catch (Exception e) {
			// Every failure, including a NullPointerException for a null since and the exceptions
			// thrown above, ends here with the same INVALID_SINCE message.
			throw new ValidationException ( ValidationExceptionBundle.class, ValidationExceptionBundle.INVALID_SINCE, "", new Object[]{since});
		}
		
		return true;
	}
	
	public static void validateUserNameAndAlias(String paramKey, String value) throws ValidationException {
		// This local list shadows the class field of the same name and is used only as text in the
		// error message.
		final String SPECIAL_CHAR_LIST = "? ~ ` ! ^ * ( ) = { } | [ ] \\ : \" ; ' < > / # % $ & +";
		Pattern ALIAS_USERNAME_PATTERN = Pattern.compile(ALIAS_USERNAME_REGEX);
		
		// Values that Strings.isEmpty reports as empty skip the pattern. Otherwise the whole value
		// must match ALIAS_USERNAME_REGEX, so "john.doe@x" passes and "john#1" throws.
		if (!com.wm.util.text.Strings.isEmpty(value) && !ALIAS_USERNAME_PATTERN.matcher(value).matches()) {
			throw new ValidationException(
					ValidationExceptionBundle.class, ValidationExceptionBundle.ERROR_CONTAINS_INVALID_CHARS, "", paramKey, SPECIAL_CHAR_LIST);
		}
	}
	
	public static void validateURL(String iliveURL) throws ValidationException {
		Pattern URL_PATTERN = Pattern.compile(URL_REGEX);
		if (!URL_PATTERN.matcher(iliveURL).matches()) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.NOT_A_VALID_URI, "", new Object[] { iliveURL });
		}
	}
	
	public static boolean validateURLByCreatingURLObject(String inputUrl) throws ValidationException {
		try {
			new URL(inputUrl);
			return true;
		} catch (MalformedURLException e) {
			throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.NOT_A_VALID_URI, "", new Object[] { inputUrl });
		}
	}

}
