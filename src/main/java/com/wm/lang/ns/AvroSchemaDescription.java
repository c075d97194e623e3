package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.avro.Schema;

/**
 * Document type <code>AvroSchemaDescription</code> contains meta data information for the {@link NSDocument} representing
 * an Avro Schema.
 *
 */
public final class AvroSchemaDescription implements ValuesCodable, IDataPortable, Cloneable {

	/**<code>WireFormat is an enum to distinguish and properly process the different possible multiple possible wire
	 * formats</code>*/
	public enum WireFormat {

		BINARY,
		BINARY_FRAMED,
		BINARY_AUTO,
		JSON_STRING,
		JSON_ARRAY;

		/**
		 * Parsing is case-insensitive and ignores surrounding spaces, so " binary_framed " gives
		 * BINARY_FRAMED. Null or blank input gets its own message, and an unknown name is rethrown
		 * with the raw input.
		 */
		public static WireFormat fromString(String value) {
			if (value == null || value.isBlank()) {
				throw new IllegalArgumentException("WireFormat value is required");
			}
			try {
				return WireFormat.valueOf(value.trim().toUpperCase());
			} catch (IllegalArgumentException e) {
				throw new IllegalArgumentException("Unsupported wireFormat: " + value, e);
			}
		}
	}

	/** Avro schema name. */
	private String name;

	/** Avro schema namespace (or empty if at root of namespace). */
	private String namespace;

	/** Optional documentation given with the schema */
	private String doc;

	/** aliased names */
	private Set<String> aliases;

	/** schema definition string */
	private String schemaString;

	/** Time stamp (msec) when the schema was loaded/reloaded */
	private long importedOn;

	/** cached Schema for performance */
	private transient volatile Schema schema;

	/** Factory method */
	public static AvroSchemaDescription create(IData data) {
		// The IData factory and the Values factory apply the same validation and parsing rules.
		AvroSchemaDescription ad = new AvroSchemaDescription();
		ad.setFromData(data);
		return ad;
	}

	/** Factory method */
	public static AvroSchemaDescription create(Values val) {
		AvroSchemaDescription ad = new AvroSchemaDescription();
		ad.setValues(val);
		return ad;
	}

	@Override
	public void setFromData(IData data) {

		IDataCursor cursor = data.getCursor();

		// All four fields are assigned before validation, so a failed check still leaves them
		// overwritten.
		this.name = IDataUtil.getString(cursor, "name");
		this.namespace = IDataUtil.getString(cursor, "namespace");
		this.doc = IDataUtil.getString(cursor, "doc");
		this.schemaString = IDataUtil.getString(cursor, "schemaString");
		this.schema = null;

		// name is checked first, so when both name and schemaString are blank only name is
		// reported.
		if (this.name == null || this.name.isBlank()) {
			cursor.destroy();
			throw new IllegalArgumentException("Missing required input: name");
		} else if (this.schemaString == null || this.schemaString.isBlank()) {
			cursor.destroy();
			throw new IllegalArgumentException("Missing required input: schemaString");
		}

		// If aliases is absent or empty, the current aliases set is kept rather than cleared.
		String aliasesStr = IDataUtil.getString(cursor, "aliases");
		if (aliasesStr != null && aliasesStr.length() > 0) {
			// Entries are split on commas and trimmed, and duplicates collapse, so "a, b,a" gives
			// {a, b}. "a, ,b" also yields an empty alias.
			this.aliases = Arrays.stream(aliasesStr.split(",")).map(String::trim).collect(Collectors.toSet());
		}

		// A missing importedOn keeps the current value, and a non-numeric one resets it to 0.
		String importedOnStr = IDataUtil.getString(cursor, "importedOn");
		if (importedOnStr != null) {
			try {
				this.importedOn = Long.parseLong(importedOnStr);
			} catch (NumberFormatException e) {
				this.importedOn = 0L;
			}
		}

		cursor.destroy();
	}

	@Override
	public void setValues(Values values) {

		this.name = values.getString("name");
		this.namespace = values.getString("namespace");
		this.doc = values.getString("doc");
		this.schemaString = values.getString("schemaString");
		this.schema = null;

		if (this.name == null || this.name.isBlank()) {
			throw new IllegalArgumentException("Missing required input: name");
		} else if (this.schemaString == null || this.schemaString.isBlank()) {
			throw new IllegalArgumentException("Missing required input: schemaString");
		}

		// The aliases and importedOn handling is the same as in setFromData.
		String aliasesStr = values.getString("aliases");
		if (aliasesStr != null && aliasesStr.length() > 0) {
			this.aliases = Arrays.stream(aliasesStr.split(",")).map(String::trim).collect(Collectors.toSet());
		}

		String importedStr = values.getString("importedOn");
		if (importedStr != null) {
			try {
				this.importedOn = Long.parseLong(importedStr);
			} catch (NumberFormatException e) {
				this.importedOn = 0L;
			}
		}
	}

	@Override
	public IData getAsData() {

		// A null aliases set is written as "". On read-back "" fails the length check and the
		// aliases stay unchanged. The joined order follows set iteration, which is not fixed.
		Object[][] o = {
				{"name",            this.name},
				{"namespace",       this.namespace},
				{"doc",             this.doc},
				{"aliases",         aliases != null ? String.join(",", aliases) : ""},
				{"schemaString",    this.schemaString},
				{"importedOn",      String.valueOf(this.importedOn)}};
		return IDataFactory.create(o);
	}

	@Override
	public Values getValues() {

		Object[][] o = {
				{"name",            this.name},
				{"namespace",       this.namespace},
				{"doc",             this.doc},
				{"aliases",         aliases != null ? String.join(",", aliases) : ""},
				{"schemaString",    this.schemaString},
				{"importedOn",      String.valueOf(this.importedOn)}};
		return new Values(o);
	}

	@Override
	public Object clone() {
		try {
			// This is a shallow copy, so the aliases set and any compiled schema are shared with
			// the original.
			AvroSchemaDescription copy = (AvroSchemaDescription) super.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot be reached, because this class implements Cloneable.
			throw new AssertionError("Clone not supported", e);
		}
	}

	@Override
	public String toString() {
		return "AvroSchemaDescription{" +
				"name='" + name + '\'' +
				", namespace='" + namespace + '\'' +
				", doc='" + doc + '\'' +
				", aliases=" + (aliases != null ? String.join(",", aliases) : "") +
				", schemaString='" + schemaString + '\'' +
				", importedOn=" + importedOn +
				'}';
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the namespace
	 */
	public String getNamespace() {
		return namespace;
	}

	/**
	 * @param namespace the namespace to set
	 */
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * @return the doc
	 */
	public String getDoc() {
		return doc;
	}

	/**
	 * @param doc the doc to set
	 */
	public void setDoc(String doc) {
		this.doc = doc;
	}

	/**
	 * @return the aliases
	 */
	public Set<String> getAliases() {
		return aliases;
	}

	/**
	 * @param aliases the aliases to set
	 */
	public void setAliases(Set<String> aliases) {
		this.aliases = aliases;
	}

	/**
	 * @return the schemaString
	 */
	public String getSchemaString() {
		return schemaString;
	}

	/**
	 * @param schemaString the schemaString to set
	 */
	public void setSchemaString(String schemaString) {
		// New text drops the compiled schema; getSchema parses the new text.
		this.schemaString = schemaString;
		this.schema = null;
	}

	/**
	 * @return the importedOn
	 */
	public long getImportedOn() {
		return importedOn;
	}

	/**
	 * @param importedOn the importedOn to set
	 */
	public void setImportedOn(long importedOn) {
		this.importedOn = importedOn;
	}

	/**
	 * @return boolean indicating whether the schema has been initialized (avro schema compiled)
	 */
	public boolean isSchemaInitialized() {
		// Becomes true only after a getSchema call has parsed and validated successfully.
		return this.schema != null;
	}

	/**
	 * <p>
	 * Retrieves compiled schema, parsing the schemaString on first use.
	 * </p>
	 *
	 * <p>
	 * Lazy initialization with double-checked locking.
	 * </p>
	 *
	 * @return the Avro schema
	 */
	public Schema getSchema() throws Exception {

		// Reading the volatile field into a local means the fast path does one volatile read and
		// returns a consistent value.
		Schema s = this.schema; // cache volatile variable
		if (s == null) { // check w/o sync
			synchronized(this) { // sync
				s = this.schema; // recheck under lock
				if (s == null) {
					// not yet cached, compile and store
					this.schema = s = initSchema(); // compile result saved to instance variable
				}
			}
		}
		return s;
	}

	/**
	 * @return the schema
	 * @exception Exception on parser error
	 */
	private Schema initSchema() throws Exception {

		Schema s;
		try {
			// A fresh parser is used on each call because a Schema.Parser remembers named types
			// and rejects a second definition of the same name.
			Schema.Parser parser = new Schema.Parser();
			s = parser.parse(this.schemaString);
		} catch (Exception e) {
			// Any parser failure is wrapped, and the original Avro message is kept as the cause.
			throw new Exception("Failed to parse Avro schema", e);
		}

		// A top-level schema such as "string" or an array is rejected; only a record is accepted.
		if (s.getType() != Schema.Type.RECORD) {
			throw new IllegalArgumentException("Top-level Avro schema must be a RECORD.");
		}

		// A record declared with an empty fields array is rejected.
		if (s.getFields() == null || s.getFields().isEmpty()) {
			throw new IllegalArgumentException("Avro schema has no fields.");
		}

		return s;
	}


}
