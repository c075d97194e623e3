/*
 * Holds the ordered fields of a record and, for a document type, its optional Avro schema and
 * schema-registry descriptions, and converts all of it to and from IData. getAsData appends the
 * fields, then the Avro and registry entries, after whatever the superclass writes, and
 * setFromData reads the same keys back. Fields join the record through addField or insertFieldAt,
 * which set each field's parent to this record.
 */
package com.wm.lang.ns;

import java.util.ArrayList;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * A record: the fields of a document type or of a signature side, in order. A document
 * type may carry the Avro schema it was made from and the schema-registry entry of that
 * schema (keys <code>avroSchema</code> and <code>schemaRegistry</code>).
 */
public class NSRecord extends NSField {

	/** The type of document-type nodes. */
	public static final NSType TYPE = NSType.create("record", null);

	public static final String KEY_FIELDS = "rec_fields";
	public static final String KEY_AVRO = "avroSchema";
	public static final String KEY_SCHEMA_REGISTRY = "schemaRegistry";

	/**
	 * List order is the order fields are serialized in and the order name lookups search.
	 */
	protected ArrayList<NSField> fields = new ArrayList<>();
	protected AvroSchemaDescription avroSchemaDescription;
	protected SchemaRegistryDescription schemaRegistryDescription;

	public NSRecord(Namespace ns) {
		this(ns, (String) null, 0);
	}

	public NSRecord(Namespace ns, String name, int dims) {
		super(ns, name, FIELD_RECORD, dims);
	}

	/**
	 * The type argument lets a subclass such as NSRecordRef load from data under its own field
	 * type.
	 */
	protected NSRecord(Namespace ns, IData data, int type) {
		super(ns, null, type, 0);
		setFromData(data);
	}

	/** The record (a document type where the data names a node) that the data describes. */
	public static NSRecord create(Namespace ns, IData data) {
		return new NSRecord(ns, data, FIELD_RECORD);
	}

	public void addField(NSField field) {
		field.parent = this;
		fields.add(field);
	}

	public void insertFieldAt(NSField field, int index) {
		field.parent = this;
		// The index is clamped into range: with 4 fields, -3 inserts at 0 and 10 appends at 4.
		fields.add(Math.min(Math.max(index, 0), fields.size()), field);
	}

	public boolean removeField(NSField field) {
		return fields.remove(field);
	}

	public int getFieldCount() {
		return fields.size();
	}

	public NSField getField(int index) {
		return fields.get(index);
	}

	public NSField[] getFields() {
		return fields.toArray(new NSField[0]);
	}

	public NSField[] getFieldNodes() {
		return getFields();
	}

	/** The first field of this name, or null. */
	public NSField getFieldByName(String name) {
		for (NSField f : fields) {
			// Fields with a null name never match, so a null name finds nothing.
			if (f.getName() != null && f.getName().equals(name)) {
				return f;
			}
		}
		return null;
	}

	/** Every field of this name, in order. */
	public NSField[] getFieldsByName(String name) {
		ArrayList<NSField> list = new ArrayList<>();
		for (NSField f : fields) {
			if (f.getName() != null && f.getName().equals(name)) {
				list.add(f);
			}
		}
		return list.toArray(new NSField[0]);
	}

	public boolean isAvro() {
		return avroSchemaDescription != null;
	}

	public boolean isUsingSchemaRegistry() {
		return schemaRegistryDescription != null;
	}

	public AvroSchemaDescription getAvroSchemaDescription() {
		return avroSchemaDescription;
	}

	public SchemaRegistryDescription getSchemaRegistryDescription() {
		return schemaRegistryDescription;
	}

	@Override
	public IData getAsData() {
		IData data = super.getAsData();
		IDataCursor c = data.getCursor();
		// Moving the cursor to the end makes each insertAfter append after the superclass keys, in
		// the order fields, avroSchema, schemaRegistry.
		c.last();
		IData[] list = new IData[fields.size()];
		for (int i = 0; i < list.length; i++) {
			list[i] = fields.get(i).getAsData();
		}
		c.insertAfter(KEY_FIELDS, list);
		if (avroSchemaDescription != null) {
			c.insertAfter(KEY_AVRO, avroSchemaDescription.getAsData());
		}
		if (schemaRegistryDescription != null) {
			c.insertAfter(KEY_SCHEMA_REGISTRY, schemaRegistryDescription.getAsData());
		}
		c.destroy();
		return data;
	}

	@Override
	public void setFromData(IData data) {
		if (data == null) {
			return;
		}
		super.setFromData(data);
		IDataCursor c = data.getCursor();
		IData[] list = IDataUtil.getIDataArray(c, KEY_FIELDS);
		// The fields are replaced only when the data has a rec_fields key; without it the current
		// fields stay.
		if (list != null) {
			fields.clear();
			for (IData f : list) {
				// Building each field through addField makes this record its parent.
				addField(NSField.create(ns, f));
			}
		}
		IData d = IDataUtil.getIData(c, KEY_AVRO);
		// An absent key leaves the current description in place rather than clearing it, and the
		// same holds for the registry below.
		if (d != null) {
			avroSchemaDescription = AvroSchemaDescription.create(d);
		}
		d = IDataUtil.getIData(c, KEY_SCHEMA_REGISTRY);
		if (d != null) {
			schemaRegistryDescription = SchemaRegistryDescription.create(d);
		}
		c.destroy();
	}

	@Override
	public String getName() {
		// A record with no field name but a node name, such as a document type, reports the node's
		// own name.
		return fieldName == null && name != null ? name.getNodeName() : fieldName;
	}
}
