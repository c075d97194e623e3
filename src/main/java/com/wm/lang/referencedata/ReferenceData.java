/*
 * Holds the settings of a delimited-text reference data source: its name, package and descriptor,
 * the raw source bytes, the column delimiter, the release character, the encoding and the column
 * names. It converts these to and from an IData pipeline under the KEY_ constants. getIData writes
 * all nine fields under their keys, and setIData reads them back. For the delimiter, release
 * character and encoding, setIData keeps the current value (initially the default) when the key is
 * absent. The nested enums list choices for delimiters, qualifiers and encodings, while the fields
 * themselves store plain strings.
 */
package com.wm.lang.referencedata;

import com.talrero.is.util.IDataMap;
import com.wm.data.IData;
import com.wm.util.ValidationException;
import com.wm.util.ValidationsUtil;

import org.apache.commons.lang.StringEscapeUtils;

public class ReferenceData
{

	/**
	 * Each constant's string value equals its constant name, so Tab holds the word "Tab"; the
	 * actual delimiter character is kept separately in columnDelimiter.
	 */
	public enum Column_Delimiters
	{

		Comma("Comma"), Semicolon("Semicolon"), Space("Space"), Tab("Tab"), Other("Other");
		private String delimiter;

		private Column_Delimiters(String delimiter)
		{
			this.delimiter = delimiter;
		}
	}

	/**
	 * Same pattern as Column_Delimiters: DoubleQuote holds the word "DoubleQuote", not the quote
	 * character itself.
	 */
	public enum Text_Qualifiers
	{

		DoubleQuote("DoubleQuote"), SingleQuote("SingleQuote"), None("None");
		private String qualifier;

		private Text_Qualifiers(String qualifier)
		{
			this.qualifier = qualifier;
		}
	}

	/**
	 * Each constant pairs a charset name with a human-readable description; the charset name can
	 * differ from the constant name, as ISO_8859_1 holds "ISO-8859-1".
	 */
	public enum Encoding_Types
	{

		IBM437("IBM437", "MS-DOS United States, Australia, New Zealand, South Africa"),
		IBM00858("IBM00858", "Variant of Cp850 with Euro character"),
		IBM775("IBM775", "PC Baltic"),
		IBM850("IBM850", "MS-DOS Latin-1"),
		IBM852("IBM852", "MS-DOS Latin-2"),
		IBM855("IBM855", "IBM Cyrillic"),
		IBM857("IBM857", "IBM Turkish"),
		IBM862("IBM862", "PC Hebrew"),
		IBM866("IBM866", "MS-DOS Russian"),
		ISO_8859_1("ISO-8859-1", "ISO-8859-1, Latin Alphabet No. 1"),
		ISO_8859_2("ISO-8859-2", "Latin Alphabet No. 2"),
		ISO_8859_4("ISO-8859-4", "Latin Alphabet No. 4"),
		ISO_8859_5("ISO-8859-5", "Latin/Cyrillic Alphabet"),
		ISO_8859_7("ISO-8859-7", "Latin/Greek Alphabet (ISO-8859-7:2003)"),
		ISO_8859_9("ISO-8859-9", "Latin Alphabet No. 5"),
		ISO_8859_13("ISO-8859-13", "Latin Alphabet No. 7"),
		ISO_8859_15("ISO-8859-15", "Latin Alphabet No. 9"),
		KOI8_R("KOI8-R", "KOI8-R, Russian"),
		KOI8_U("KOI8-U", "KOI8-U, Ukrainian"),
		US_ASCII("US-ASCII", "American Standard Code for Information Interchange"),
		UTF_8("UTF-8", "Eight-bit Unicode (or UCS) Transformation Format"),
		UTF_16("UTF-16", "Sixteen-bit Unicode (or UCS) Transformation Format, byte order identified by an optional byte-order mark"),
		UTF_16BE("UTF-16BE", "Sixteen-bit Unicode (or UCS) Transformation Format, big-endian byte order"),
		UTF_16LE("UTF-16LE", "Sixteen-bit Unicode (or UCS) Transformation Format, little-endian byte order"),
		UTF_32("UTF-32", "32-bit Unicode (or UCS) Transformation Format, byte order identified by an optional byte-order mark"),
		UTF_32BE("UTF-32BE", "32-bit Unicode (or UCS) Transformation Format, big-endian byte order"),
		UTF_32LE("UTF-32LE", "32-bit Unicode (or UCS) Transformation Format, little-endian byte order"),
		x_UTF_16LE_BOM("x-UTF-16LE-BOM", "Sixteen-bit Unicode (or UCS) Transformation Format, little-endian byte order, with byte-order mark"),
		x_UTF_32BE_BOM("x-UTF-32BE-BOM", "32-bit Unicode (or UCS) Transformation Format, big-endian byte order, with byte-order mark"),
		x_UTF_32LE_BOM("x-UTF-32LE-BOM", "32-bit Unicode (or UCS) Transformation Format, little-endian byte order, with byte-order mark"),
		windows_1250("windows-1250", "Windows Eastern European"),
		windows_1251("windows-1251", "Windows Cyrillic"),
		windows_1252("windows-1252", "Windows Latin-1"),
		windows_1253("windows-1253", "Windows Greek"),
		windows_1254("windows-1254", "Windows Turkish"),
		windows_1257("windows-1257", "Windows Baltic"),
		x_IBM737("x-IBM737", "PC Greek"),
		x_IBM874("x-IBM874", "IBM Thai");
		private String encodingName;
		private String displayName;
		
		private static final String CONNECTOR = " : ";

		private Encoding_Types(String encodingName, String displayName)
		{
			this.encodingName = encodingName;
			this.displayName = displayName;
		}

		public String getEncodingName()
		{
			return encodingName;
		}

		/**
		 * Joins the charset name and the description with CONNECTOR, so UTF_8 yields "UTF-8 :
		 * Eight-bit Unicode (or UCS) Transformation Format".
		 */
		public String getDisplayName()
		{
			return encodingName + CONNECTOR + displayName;
		}

		/**
		 * Linear, case-sensitive scan against the charset name, not the constant name: "UTF-8"
		 * returns UTF_8, while "UTF_8", "utf-8" or null all return null.
		 */
		public static Encoding_Types findEncoding(String inputEncodingName)
		{
			for (Encoding_Types enc : Encoding_Types.values())
			{
				if (enc.encodingName.equals(inputEncodingName))
				{
					return enc;
				}
			}
			return null;
		}
	}
	private String	name;
	private String	packageName;
	private String	descriptorName;
	private String	description		= "";
	/**
	 * Default is a comma, held as the raw character; it is escaped only when getIData writes it
	 * out.
	 */
	private String	columnDelimiter	= ",";
	/**
	 * A one-character string holding a double quote, the default release character.
	 */
	private String	releaseCharacter= new String(new char[]{'\"'});
	private String	encodingType	= "UTF-8";
	private String[]	columnNames;
	/**
	 * getSourceBytes and setSourceBytes pass this array reference through without copying it.
	 */
	private byte[]	sourceBytes;
	/**
	 * These keys are shared by setIData and getIData; renaming one stops data written under the
	 * old name from being read back.
	 */
	public static final String	KEY_NAME			= "name";
	public static final String	KEY_PKG				= "packageName";
	public static final String	KEY_DESCRIPTOR		= "descriptorName";
	public static final String	KEY_SOURCE_BYTES	= "sourceBytes";
	public static final String	KEY_DESC			= "description";
	public static final String	KEY_COL_DELIMITER	= "columnDelimiter";
	public static final String	KEY_RELEASE_CHAR	= "releaseCharacter";
	public static final String	KEY_COLUMNS			= "columnNames";
	public static final String	KEY_ENCODING		= "encodingType";

	/**
	 * Overwrites fields from the pipeline, and a null pipeline leaves the object untouched.
	 * ValidationsUtil.getString declares ValidationException. If it throws, the fields read before
	 * it are already overwritten and the later ones keep their old values.
	 */
	public void setIData(IData pipeline) throws ValidationException
	{
		if (pipeline == null)
			return;
		IDataMap map = new IDataMap(pipeline);

		name = ValidationsUtil.getString(map, KEY_NAME);
		packageName = ValidationsUtil.getString(map, KEY_PKG);
		descriptorName = ValidationsUtil.getString(map, KEY_DESCRIPTOR);
		description = map.getAsString(KEY_DESC);
		// The stored object is cast directly, so a value of any other type under this key throws
		// ClassCastException.
		Object obj = map.get(KEY_SOURCE_BYTES);
		sourceBytes = (byte[]) obj;
		// the delimiter is stored Java-escaped so custom delimiters survive
		columnDelimiter = map.getAsString(KEY_COL_DELIMITER, columnDelimiter);
		// For example, the stored two characters backslash and t become a single tab character
		// here, while a plain "," passes through unchanged.
		columnDelimiter = StringEscapeUtils.unescapeJava(columnDelimiter);
		// Unlike the delimiter, the release character is read and written without escaping.
		releaseCharacter = map.getAsString(KEY_RELEASE_CHAR, releaseCharacter);
		// Column names must be a String array: String[].class is passed to getObject and the
		// result is cast to String[].
		columnNames = (String[]) ValidationsUtil.getObject(map, KEY_COLUMNS, String[].class);
		encodingType = map.getAsString(KEY_ENCODING, encodingType);

	}

	/**
	 * Builds a new IData on each call, holding all nine fields under the same keys setIData reads.
	 */
	public IData getIData()
	{
		IDataMap map = new IDataMap();
		map.put(KEY_NAME, name);
		map.put(KEY_PKG, packageName);
		map.put(KEY_DESCRIPTOR, descriptorName);
		map.put(KEY_SOURCE_BYTES, sourceBytes);
		map.put(KEY_DESC, description);
		// the delimiter is stored Java-escaped so custom delimiters survive
		map.put(KEY_COL_DELIMITER, StringEscapeUtils.escapeJava(columnDelimiter));
		map.put(KEY_RELEASE_CHAR, releaseCharacter);
		map.put(KEY_COLUMNS, columnNames);
		map.put(KEY_ENCODING, encodingType);
		return map.getIData();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	public String getDescriptorName()
	{
		return descriptorName;
	}

	public void setDescriptorName(String descriptorName)
	{
		this.descriptorName = descriptorName;
	}

	public void setSourceBytes(byte[] sourceBytes)
	{
		this.sourceBytes = sourceBytes;
	}

	public byte[] getSourceBytes()
	{
		return sourceBytes;
	}

	/**
	 * Description, delimiter and release character have getters only, so within this class they
	 * change only through setIData.
	 */
	public String getDescription()
	{
		return description;
	}

	public String getColumnDelimiter()
	{
		return columnDelimiter;
	}

	public String getReleaseCharacter()
	{
		return releaseCharacter;
	}

	public String getEncodingType()
	{
		return encodingType;
	}

	public void setEncodingType(String encodingType)
	{
		this.encodingType = encodingType;
	}

	/**
	 * Returns the stored array itself, so a caller's changes to it alter this object's column
	 * names.
	 */
	public String[] getColumnNames()
	{
		return columnNames;
	}

	public void setColumnNames(String[] columnNames)
	{
		this.columnNames = columnNames;
	}

	

}
