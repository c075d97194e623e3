package com.talrero.is.dynamicvariables;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This helper class is thread-safe.
 */
public final class DynamicVariablesHelper
{
	// ====================================================================================
	private static final String REQUIRED_VALUE_PATTERN = "%([A-Za-z_]+)%";

	private static final int END_ESCAPE_LENGTH = 2;

	private static final int DOUBLE_DOT_SKIP = 2;

	/**
	 * Matches %NAME% tokens whose name has only letters and underscores, e.g. "%DB_HOST%";
	 * "%HOST2%" is not a token. Group 1 is the name.
	 */
	private static final Pattern requiredValuePattern = Pattern.compile(REQUIRED_VALUE_PATTERN);

	/**
	 * Returns the group prefix of the input: the characters up to the first single dot,
	 * with each double dot collapsed to one dot.
	 * 
	 * @param input
	 * @return the group prefix
	 */
	private static String getGroupKey(String input)
	{
		StringBuilder temp = new StringBuilder();
		char[] chars = input.toCharArray();
		int i = 0;

		// Example: "my..pkg.key" gives "my.pkg", and "a..b" with no single dot gives "a.b". A dot
		// in the last position reads past the array and throws IndexOutOfBoundsException, which
		// groupProperties catches.
		while (i < chars.length)
		{
			char singleChar = chars[i];

			if (singleChar == '.' && chars[i + 1] == '.')
			{
				temp.append(singleChar);
				// skip the second dot char
				i += DOUBLE_DOT_SKIP;
			}
			else if (singleChar == '.' && chars[i + 1] != '.') // if its single dot with out a double dot
			{
				break;
			}
			else
			{
				temp.append(singleChar);
				i++;
			}
		}
		return temp.toString();
	}

	/**
	 *
	 * <p>
	 * This method is used to group the {@link Properties} to a map of {@link Properties}. The grouping is sequential like a child of the same prefix.
	 * For example, a property key such as <tt>&quot;common.password&quot;</tt> can be grouped to together with
	 * a key such as <tt>&quot;common.user&quot;</tt> and be added to the new properties map under <tt>&quot;common&quot;</tt>
	 * prefix with keys <tt>password</tt> and <tt>user</tt>.
	 * </p>
	 *
	 * @param properties
	 *            - input {@link Properties} that are split and added to {@link Map}. Cannot be null.
	 *
	 * @return returns a {@link Map} of {@link Properties} that contain the prefix and the secondary properties. Cannot be null
	 */
	public static Map<String, Properties> groupProperties(Properties properties)
	{
		Map<String, Properties> groupOfProperties = new HashMap<String, Properties>();
		Set<String> keys = properties.stringPropertyNames();

		if(keys != null)
		{
			String groupPrefix;
			String propertyKey;
			String propertyValue;

			for(String key : keys)
			{
				groupPrefix = null;
				propertyKey = null;

				// split property by first occurrence of '.'
				try
				{
					if(key.contains("."))
					{
						// Check for '..' in the property key
						if (key.contains(".."))
						{
							String tempKey;

							groupPrefix = getGroupKey(key);

							// Re-double the dots to learn how much of the raw key the prefix used:
							// for "my..pkg.key" the prefix "my.pkg" becomes "my..pkg" (7 chars),
							// so the property key starts at index 8 and is "key".
							tempKey = groupPrefix.replace(".", "..");

							propertyKey = key.substring(tempKey.length() + 1);
						}
						// Normal prefix common key format
						else
						{
							// Split at the first dot: "common.user" gives group "common" and key
							// "user".
							groupPrefix = key.substring(0, key.indexOf('.'));
							propertyKey = key.substring(key.indexOf('.') + 1);
						}
					}
					else
					{
						// A key without any dot has no group; it is logged as warning 116 and left
						// out of the result.
						DynamicVariablesLogger.logWarning(116, key);
						continue;
					}
				}
				catch(IndexOutOfBoundsException e)
				{
					DynamicVariablesLogger.logWarning(116, key);
					continue;
				}

				// Get property value
				propertyValue = properties.getProperty(key);

				// Manage property prefixes
				Properties groupProperties;

				// Groups are created on first use, and the HashMap keeps no group order. Keys and
				// values are trimmed, so raw keys differing only in spaces collapse to one entry
				// and one of the values wins.
				if(groupOfProperties.containsKey(groupPrefix))
				{
					groupProperties = groupOfProperties.get(groupPrefix);
				}
				else
				{
					groupProperties = new Properties();
					groupOfProperties.put(groupPrefix, groupProperties);
				}

				// Add property to group of properties
				groupProperties.put(propertyKey.trim(), propertyValue.trim());
			}
		}

		return groupOfProperties;
	}

	// -----

	/**
	 * Replace the dynamic variable with actual.
	 * 
	 * @param content
	 *            - dynamic variable.
	 * @return the actual value.
	 */
	public static String replaceDynamicVariable(String content)
	{
		String value = content;

		IDynamicVariablesManager manager = DynamicVariablesManagerHolder.getDynamicVariablesManager();

		// With no manager loaded, or no variable in the text, the input comes back unchanged.
		if (manager != null && manager.containsDynamicVariable(value))
		{
			value = manager.replaceDynamicVariable(value);
		}

		return value;
	}

	/**
	 * Get environment variable value.
	 * 
	 * @param envVariable
	 *            - environment variable name.
	 * @return environment value.
	 */
	public static String getEnvValue(String envVariable)
	{
		// Getting from System environment.
		String value = System.getenv(envVariable);
		String content = DynamicVariablesHelper.replaceDynamicVariable(value);

		return content;
	}

	/**
	 * Returns a map containing the dynamic variables from resolver and the value for each of them at this moment of time. If there's no dynamic
	 * variable resolver system loaded, it returns an empty map
	 *
	 * @return map of dynamic variable names to values
	 */
	public static Map<String, String> getDynamicVariables()
	{
		IDynamicVariablesManager manager = DynamicVariablesManagerHolder.getDynamicVariablesManager();

		if (manager != null)
		{
			return manager.getDynamicVariables();
		}

		// A fresh mutable map on each call when no manager is loaded.
		return new HashMap<String, String>();
	}

	/**
	 * Convert the string value to its original type.
	 * 
	 * @param value
	 *            - dynamic variable value read from file.
	 * @param orgValue
	 *            - original value.
	 * @return the value with its original type.
	 */
	public static Object checkDynamicVariablesType(String value, Object orgValue)
	{
		// The result type follows the original value's class. Text that does not parse as the
		// number type throws NumberFormatException, Boolean gives true only for "true" in any
		// case, and other types give null. A null value (an unresolved variable) stays null.
		if (orgValue == null || value == null)
		{
			return value;
		}
		else if (orgValue instanceof String)
		{
			return value;
		}
		else if (orgValue instanceof Integer)
		{
			return Integer.valueOf(value);
		}
		else if (orgValue instanceof Long)
		{
			return Long.valueOf(value);
		}
		else if (orgValue instanceof Double)
		{
			return Double.valueOf(value);
		}
		else if (orgValue instanceof Float)
		{
			return Float.valueOf(value);
		}
		else if (orgValue instanceof Short)
		{
			return Short.valueOf(value);
		}
		else if (orgValue instanceof Boolean)
		{
			return Boolean.valueOf(value);
		}
		else
		{
			// unsupported value type
			return null;
		}
	}

	/**
	 * Returns an error message from resource bundle populated with arguments.
	 * 
	 * @param code
	 * @param args
	 * 
	 * @return the formatted message
	 */
	public static String getMessage(int code, Object... args)
	{
		ResourceBundle bundle = DynamicVariablesLogger.getBundle();

		String message = bundle.getString(Integer.toString(code));

		// With null args the bundle text is returned as is, without MessageFormat handling of
		// quotes or braces.
		if (args != null)
		{
			MessageFormat mf = new MessageFormat(message);
			message = mf.format(args);
		}

		return message;
	}

	/**
	 * Replaces %NAME% tokens in keys and string values, descending into nested IData, and changes
	 * templateData in place. Missing names at one level are collected and reported together as
	 * message 33; a nested level with missing names throws on its own and stops the outer walk.
	 */
	public static IData substituteRequiredValues(IData templateData, Properties values) throws DynamicVariablesException
	{
		IDataCursor dc = templateData.getCursor();
		List<String> missingValueKeys = new ArrayList<String>();

		try
		{
			while (dc.next())
			{
				// The key is handled before the value.
				substituteSingleValue(dc, values, missingValueKeys, true);

				if (dc.getValue() != null)
				{
					if (dc.getValue() instanceof IData)
					{
						dc.setValue(substituteRequiredValues((IData) dc.getValue(), values));
					}
					else
					{
						substituteSingleValue(dc, values, missingValueKeys, false);
					}
				}
			}
		}
		finally
		{
			dc.destroy();
		}

		// Manage missing values
		if (!missingValueKeys.isEmpty())
		{
			throw new DynamicVariablesException(getMessage(33, String.join(",", missingValueKeys)));
		}

		return templateData;
	}

	/**
	 * Formats and saves the IData in an XML file
	 *
	 * @param data
	 * @param file
	 */
	public static void saveXMLFile(IData data, File file) throws DynamicVariablesException
	{
		try
		{
			XMLCoder coder = new XMLCoder();

			try (FileOutputStream fos = new FileOutputStream(file))
			{
				coder.encode(fos, Values.use(data));
			}
		}
		catch (IOException ex)
		{
			throw new DynamicVariablesException(ex);
		}
	}

	public static String substituteSingleString(String text, String token, String value)
	{
		Matcher m = requiredValuePattern.matcher(text);

		if (m.groupCount() > 0)
		{
			StringBuilder sb = new StringBuilder();

			while (m.find())
			{
				if (token.equals(m.group(1)))
				{
					m.appendReplacement(sb, Matcher.quoteReplacement(value));
				}
			}

			m.appendTail(sb);

			return sb.toString();
		}
		else
		{
			return null;
		}
	}
	
	// Masked values ----------------------------------------------------------

	public static final String PASSWORD_MASK = "******";
	
	/**
	 * Matched as case-insensitive substrings, so "dbPassword" and "userPwd" are masked too.
	 */
	private static final List<String> maskedPropertyKeys = List.of("password", "pwd", "passphrase");
	/**
	 * Checks if the given key is to be masked
	 * @param key
	 * @return true if the key contains a masked property name
	 */
	public static boolean isKeyMasked(String key)
	{
		if(key == null)
			return false;

		for(String maskedPropertyKey : maskedPropertyKeys)
		{
			if(key.toLowerCase(Locale.getDefault()).contains(maskedPropertyKey))
			{
				return true;
			}
		}

		return false;
	}
	
	
	/**
	 * Returns a new Properties with masked values.
	 *
	 * @param rawProperties
	 * @return properties with masked values
	 */
	public static Properties maskProperties(Properties rawProperties)
	{
		Properties maskedProperties = new Properties();
		// Works on a copy, so rawProperties keeps its real values.
		maskedProperties.putAll(rawProperties);

		maskedProperties.keySet().stream().filter(key -> isKeyMasked((String) key))
				.forEach(key -> maskedProperties.setProperty((String) key, PASSWORD_MASK));

		return maskedProperties;
	}

	private static void substituteSingleValue(IDataCursor dc, Properties values, List<String> missingValueKeys, boolean isKey)
	{
		String value;

		if (isKey)
		{
			value = dc.getKey();
		}
		else
		{
			if (!(dc.getValue() instanceof String))
				return;

			value = dc.getValue().toString();
		}

		Matcher m = requiredValuePattern.matcher(value);

		if (m.groupCount() > 0)
		{
			StringBuilder sb = new StringBuilder();

			while (m.find())
			{
				// A missing name is recorded and its token stays in the text; the caller throws
				// after the walk.
				if (values.getProperty(m.group(1)) == null)
				{
					missingValueKeys.add(m.group(1));
				}
				else
				{
					// Backslashes in the value are doubled first; quoteReplacement then keeps "$"
					// and "\" from being read as group references.
					m.appendReplacement(sb, Matcher.quoteReplacement(convertEscapeChars(values.getProperty(m.group(1)))));
				}
			}

			m.appendTail(sb);

			// A key cannot be renamed in place, so the value is re-inserted under the new key
			// right after the old entry and the old entry is deleted, keeping its position.
			if (isKey)
			{
				Object val = dc.getValue();
				dc.insertAfter(sb.toString(), val);
				dc.previous();
				dc.delete();
			}
			else
			{
				dc.setValue(sb.toString());
			}
		}
	}

	// ------------------------------------------------------------------------------------
	/*
	 * Doubles each backslash in the given value.
	 */
	private static String convertEscapeChars(String value)
	{
		if (!value.contains("\\"))
		{
			return value;
		}

		// Example: C:\dir splits into "C:" and "dir", which are joined with two backslashes after
		// each and the trailing pair cut, giving C:\\dir.
		String[] tokens = value.split("\\\\", -1);
		StringBuilder str = new StringBuilder();

		for (String s : tokens)
		{
			str.append(s);
			str.append("\\\\");
		}

		String val = str.toString();

		val = val.substring(0, val.length() - END_ESCAPE_LENGTH);

		return val;
	}

	// ---------- PRIVATE CONSTRUCTOR -----------

	private DynamicVariablesHelper()
	{
	}

	/**
	 * Returns a formatted String key to be used on an ordinary Properties holder
	 *
	 * @param assetType
	 * @param assetName
	 * @param propertyKey
	 *
	 * @return formatted key
	 */
	public static String formKey(String assetType, String assetName, String propertyKey)
	{
		return formKey(assetType, null, assetName, propertyKey);
	}

	/**
	 * Returns a formatted String key to be used on an ordinary Properties holder
	 *
	 * @param assetType
	 * @param assetPackageName
	 * @param assetName
	 * @param propertyKey
	 *
	 * @return formatted key
	 */
	public static String formKey(String assetType, String assetPackageName, String assetName, String propertyKey)
	{
		String key;

		// Port and file polling keys carry no type prefix.
		if("isport".equals(assetType) || "filepolling".equals(assetType))
			key = "";
		else
			key = assetType + '.';

		// Add the package name when one is given
		if(assetPackageName != null && !assetPackageName.isEmpty())
			key += assetPackageName + '.';

		// When the name equals the property key it appears once: ("globalvariable", null, "x",
		// "x") gives "globalvariable.x".
		if(assetName.equals(propertyKey))
		{
			key += propertyKey;
		}
		else
		{
			if("webserviceendpoint".equals(assetType) || "globalvariable".equals(assetType) || "isport".equals(assetType)
					|| "filepolling".equals(assetType) || "keystore".equals(assetType) || "truststore".equals(assetType))
			{
				// For these types dots in the name stay single.
				key += assetName + '.' + propertyKey;
			}
			else
			{
				// Dots in the name are doubled so getGroupKey can tell them from the separator:
				// ("conn", null, "a.b", "user") gives "conn.a..b.user".
				key += assetName.replace(".", "..") + '.' + propertyKey;
			}
		}

		return key;
	}
}
