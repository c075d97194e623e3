package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Document type <code>AvroSchemaFieldDescription</code> storing bean information of Avro schema field.
 */
public final class AvroSchemaFieldDescription  implements ValuesCodable, IDataPortable, Cloneable {

	/** Avro type associated with this schema field. */
	private String type;

	/** Avro doc element associated with this schema field. */
	private String doc;

	/** Avro field name associated with this schema field. */
	private String name;

	/** Avro logicalType of field associated with the schema field. */
	private String logicalType;

	/** Collection of attributes */
	private final Map<String, String> attributes = new LinkedHashMap<>();

	/**
	 * The suffix marks an array field type, so "int-array" displays as "array [ int ... ]".
	 */
	private static final String arraySuffix = "-array";

	/** Factory method */
	public static AvroSchemaFieldDescription create(IData data) {
		// Both factories start from an empty attribute map, which setAttributes then fills.
		AvroSchemaFieldDescription summary = new AvroSchemaFieldDescription();
		summary.setFromData(data);
		return summary;
	}

	/** Factory method */
	public static AvroSchemaFieldDescription create(Values val) {
		AvroSchemaFieldDescription summary = new AvroSchemaFieldDescription();
		summary.setValues(val);
		return summary;
	}

	@Override
	public void setFromData(IData data) {

		IDataCursor cursor = data.getCursor();

		this.type = IDataUtil.getString(cursor, "type");
		this.doc = IDataUtil.getString(cursor, "doc");
		this.name = IDataUtil.getString(cursor, "name");
		this.logicalType = IDataUtil.getString(cursor, "logicalType");
		// setAttributes clears the map first, so a missing attributes key leaves no attributes.
		this.setAttributes(IDataUtil.getString(cursor, "attributes"));
		cursor.destroy();
	}

	@Override
	public IData getAsData() {

		// An empty attribute map is written as null. display is derived output and is not read
		// back by setFromData.
		Object[][] o = {
				{"type",            this.type},
				{"doc",             this.doc},
				{"name",            this.name},
				{"logicalType",     this.logicalType},
				{"attributes",      (this.attributes == null || this.attributes.isEmpty()) ? null : this.extractAttributes()},
				{"display",         getDisplay()}};
		return IDataFactory.create(o);
	}

	@Override
	public void setValues(Values values) {

		this.type = values.getString("type");
		this.doc = values.getString("doc");
		this.name = values.getString("name");
		this.logicalType = values.getString("logicalType");
		this.setAttributes(values.getString("attributes"));
	}

	@Override
	public Values getValues() {

		Object[][] o = {
				{"type",            this.type},
				{"doc",             this.doc},
				{"name",            this.name},
				{"logicalType",     this.logicalType},
				{"attributes",      (this.attributes == null || this.attributes.isEmpty()) ? null : this.extractAttributes()},
				{"display",         getDisplay()}};
		return new Values(o);
	}

	@Override
	public String toString() {
		return "AvroSchemaSummary{" +
				"type='" + this.type + '\'' +
				", doc='" + this.doc + '\'' +
				", name='" + this.name + '\'' +
				", logicalType='" + this.logicalType + '\'' +
				", attributes='" + this.extractAttributes() + '\'' +
				'}';
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the doc
	 */
	public String getDoc() {
		return this.doc;
	}

	/**
	 * @param doc the doc to set
	 */
	public void setDoc(String doc) {
		this.doc = doc;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the logicalType
	 */
	public String getLogicalType() {
		return this.logicalType;
	}

	/**
	 * @param logicalType the logicalType to set
	 */
	public void setLogicalType(String logicalType) {
		this.logicalType = logicalType;
	}

	/**
	 * Parses attributes string into {@link Map<String, String>} under attributes.
	 * <p>
	 * Normalizes keys to lowercase
	 *
	 * @param attributesString the string encoded with attributes options (comma separated)
	 */
	public void setAttributes(String attributesString) {

		// The map is cleared first, so each call replaces the attributes instead of merging into
		// them.
		this.attributes.clear();

		if (attributesString == null || attributesString.isBlank()) return;

		// Pairs are split on commas, so a value can never contain a comma.
		String[] pairs = attributesString.split(",");
		for (String pair : pairs) {
			// The split happens only at the first '=', so "Max=10, fmt=a=b, junk" gives {max=10,
			// fmt=a=b}. Pieces without an '=' are dropped.
			String[] kv = pair.trim().split("=", 2);
			if (kv.length == 2) {
				// Keys are lowercased with the default locale. A repeated key keeps its first
				// position but takes the last value.
				this.attributes.put(kv[0].trim().toLowerCase(), kv[1].trim());
			}
		}
	}

	/**
	 * @return a human-readable string of key=value pairs (suitable for an edit control)
	 */
	private String extractAttributes() {

		// The ", " separator round-trips, because setAttributes trims each pair.
		if (this.attributes.isEmpty()) return "";

		StringBuilder sb = new StringBuilder();

		for (Map.Entry<String, String> entry : this.attributes.entrySet()) {
			if (!sb.isEmpty()) {
				sb.append(", ");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * getting integer attributes
	 *
	 * @param key the attribute key to lookup
	 * @return integer value of attribute or -1 if not found or unparsable
	 */
	public int getIntAttribute(String key) {
		// -1 also comes back for a stored "-1", so callers cannot tell that value apart from a
		// missing one.
		if (key == null || key.isBlank()) return -1;
		String val = this.attributes.get(key.toLowerCase());
		if (val == null) return -1;
		try {
			return Integer.parseInt(val);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Retrieves String attributes for key (the key is matched case-insensitively)
	 *
	 * @param key the attribute key to lookup
	 * @return String value of attribute or null if not found
	 */
	public String getStringAttribute(String key) {
		if (key == null || key.isBlank()) return null;
		return this.attributes.get(key.toLowerCase());
	}

	/**
	 * <p>
	 * Returns a string representation of this schema field.
	 *  Format is: <code>[type-of-field] [field-name] [logicalType] (attributes)</code>
	 * </p>
	 * <p>
	 * In the case of arrays, the result is displayed as <code>"array [ " [representation] " ]"</code>
	 * </p>
	 *
	 * @return Display format string
	 */
	public String getDisplay() {

		// For example, type "int-array", name "ids" and attributes {max=5} give "array [ int ids
		// (max=5) ]". A null or empty type shows as "unknown".
		boolean isArray = this.type != null && this.type.endsWith(AvroSchemaFieldDescription.arraySuffix);
		String baseType = (this.type != null && !this.type.isEmpty()) ? (isArray ? this.type.substring(0, this.type.length() - AvroSchemaFieldDescription.arraySuffix.length()) : this.type) : "unknown";

		StringBuilder sb = new StringBuilder(baseType);
		if (this.name != null && !this.name.isBlank()) {
			sb.append(' ').append(this.name);
		}
		if (this.logicalType != null && !this.logicalType.isBlank()) {
			sb.append(' ').append(this.logicalType);
		}
		if (this.attributes != null && !this.attributes.isEmpty()) {
			sb.append(' ').append('(').append(this.extractAttributes()).append(')');
		}

		String result = sb.toString();
		return isArray ? "array [ " + result + " ]" : result;
	}

}
