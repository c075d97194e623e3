package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.QName;

/**
 * A field of a record (document type or signature): name, type, dimensions and the
 * hints an editor shows. Its path (<code>/rec;2;0/name;1;0</code>) names each record above
 * it with its type and dimensions, as {@link WmPathInfo#parsePath(String)} reads it.
 */
public class NSField extends NSNode {

	public static final int FIELD_STRING = 1;
	public static final int FIELD_RECORD = 2;
	public static final int FIELD_OBJECT = 3;
	public static final int FIELD_RECORDREF = 4;

	public static final String KEY_NAME = "field_name";
	public static final String KEY_TYPE = "field_type";
	public static final String KEY_DIM = "field_dim";
	public static final String KEY_OPTIONAL = "field_opt";
	public static final String KEY_NILLABLE = "nillable";
	public static final String KEY_HINTS = "field_hints";
	public static final String KEY_OPTIONS = "field_options";
	public static final String KEY_WRAPPER_TYPE = "wrapper_type";
	public static final String KEY_ROLE = "field_role";
	public static final String KEY_DOMAIN = "doctype_domain";
	public static final String KEY_COMPONENT = "schema_component";
	public static final String KEY_SCHEMA_TYPE = "schema_type";
	public static final String KEY_JSON_SCHEMA = "jsonSchemaProperties";

	protected String fieldName;
	protected int fieldType;
	protected int dims;
	protected boolean optional;
	protected boolean nillable = true;
	protected IData hints;
	protected String[] stringOptions;
	protected int javaWrapperType;
	protected int role;
	protected String docTypeDomain;
	protected QName schemaComponentName;
	protected QName schemaTypeName;
	protected Object jsonSchemaProperties;
	protected NSRecord parent;

	public NSField(Namespace ns, String name, int type, int dims) {
		this.ns = ns;
		this.fieldName = name;
		this.fieldType = type;
		this.dims = dims;
	}

	protected NSField(Namespace ns, IData data) {
		this(ns, null, FIELD_STRING, 0);
		setFromData(data);
	}

	/** The field the data describes: a record, a record reference or a plain field by its type. */
	public static NSField create(Namespace ns, IData data) {
		IDataCursor c = data.getCursor();
		int type = IDataUtil.getInt(c, KEY_TYPE, FIELD_STRING);
		c.destroy();
		switch (type) {
		case FIELD_RECORD:
			return NSRecord.create(ns, data);
		case FIELD_RECORDREF:
			return new NSRecordRef(ns, data);
		default:
			return new NSField(ns, data);
		}
	}

	public String getName() {
		return fieldName;
	}

	public void setName(String name) {
		this.fieldName = name;
	}

	public int getType() {
		return fieldType;
	}

	public int getDimensions() {
		return dims;
	}

	public void setDimensions(int dims) {
		this.dims = dims;
	}

	public boolean isOptional() {
		return optional;
	}

	public boolean isNillable() {
		return nillable;
	}

	public IData getHints() {
		return hints;
	}

	public void setHints(IData hints) {
		this.hints = hints;
	}

	public void setStringOptions(String[] options) {
		this.stringOptions = options;
	}

	public int getJavaWrapperType() {
		return javaWrapperType;
	}

	/** The class name of the Java type an object field is held to. */
	public String getJavaWrapperTypeString() {
		Class<?>[] classes = com.wm.util.JavaWrapperType.getClasses();
		return classes[javaWrapperType >= 0 && javaWrapperType < classes.length ? javaWrapperType : 0].getName();
	}

	/** The schema role: 0 a plain document type, 1 or 11 an element, 3 a complex type, 5 an attribute. */
	public int role() {
		return role;
	}

	public String getDocTypeDomain() {
		return docTypeDomain != null || parent == null ? docTypeDomain : parent.getDocTypeDomain();
	}

	public QName getSchemaComponentName() {
		return schemaComponentName;
	}

	public QName getSchemaTypeName() {
		return schemaTypeName;
	}

	/** The OpenAPI/JSON-schema constraints of the field, or null. */
	public Object getJsonSchemaProperties() {
		return jsonSchemaProperties;
	}

	/** The record that holds this field, or null. */
	public NSRecord getParentRecord() {
		return parent;
	}

	/** The field's path from the top record: one <code>/name;type;dims</code> segment per level. */
	public String getPath() {
		String up = parent == null || parent.parent == null ? "" : parent.getPath();
		return up + "/" + fieldName + ";" + fieldType + ";" + dims;
	}

	/** A copy of this field and, for a record, of every field below it. */
	public Object deepClone() {
		NSField copy = create(ns, getAsData());
		copy.jsonSchemaProperties = jsonSchemaProperties;
		return copy;
	}

	@Override
	public IData getAsData() {
		IData data = super.getAsData();
		IDataCursor c = data.getCursor();
		c.last();
		c.insertAfter(KEY_NAME, fieldName);
		c.insertAfter(KEY_TYPE, String.valueOf(fieldType));
		c.insertAfter(KEY_DIM, String.valueOf(dims));
		c.insertAfter(KEY_OPTIONAL, String.valueOf(optional));
		c.insertAfter(KEY_NILLABLE, String.valueOf(nillable));
		if (hints != null) {
			c.insertAfter(KEY_HINTS, hints);
		}
		if (stringOptions != null) {
			c.insertAfter(KEY_OPTIONS, stringOptions);
		}
		if (javaWrapperType != 0) {
			c.insertAfter(KEY_WRAPPER_TYPE, String.valueOf(javaWrapperType));
		}
		if (role != 0) {
			c.insertAfter(KEY_ROLE, String.valueOf(role));
		}
		if (docTypeDomain != null) {
			c.insertAfter(KEY_DOMAIN, docTypeDomain);
		}
		if (schemaComponentName != null) {
			c.insertAfter(KEY_COMPONENT, schemaComponentName.toString());
		}
		if (schemaTypeName != null) {
			c.insertAfter(KEY_SCHEMA_TYPE, schemaTypeName.toString());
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
		String s = IDataUtil.getString(c, KEY_NAME);
		if (s != null) {
			fieldName = s;
		}
		fieldType = IDataUtil.getInt(c, KEY_TYPE, fieldType);
		dims = IDataUtil.getInt(c, KEY_DIM, dims);
		if ((s = IDataUtil.getString(c, KEY_OPTIONAL)) != null) {
			optional = Boolean.parseBoolean(s);
		}
		if ((s = IDataUtil.getString(c, KEY_NILLABLE)) != null) {
			nillable = Boolean.parseBoolean(s);
		}
		IData h = IDataUtil.getIData(c, KEY_HINTS);
		if (h != null) {
			hints = h;
		}
		String[] options = IDataUtil.getStringArray(c, KEY_OPTIONS);
		if (options != null) {
			stringOptions = options;
		}
		javaWrapperType = IDataUtil.getInt(c, KEY_WRAPPER_TYPE, javaWrapperType);
		role = IDataUtil.getInt(c, KEY_ROLE, role);
		if ((s = IDataUtil.getString(c, KEY_DOMAIN)) != null) {
			docTypeDomain = s;
		}
		if ((s = IDataUtil.getString(c, KEY_COMPONENT)) != null) {
			schemaComponentName = parseQName(s);
		}
		if ((s = IDataUtil.getString(c, KEY_SCHEMA_TYPE)) != null) {
			schemaTypeName = parseQName(s);
		}
		IData json = IDataUtil.getIData(c, KEY_JSON_SCHEMA);
		if (json != null) {
			jsonSchemaProperties = new com.wm.lang.ns.openapi.OpenAPIProperties(json);
		}
		c.destroy();
	}

	/** Reads a QName as {@link QName#toString()} writes it ("namespace,#localName"). */
	private static QName parseQName(String s) {
		int i = s.indexOf(",#");
		return i < 0 ? QName.create(s, null) : QName.create(s.substring(i + 2), s.substring(0, i));
	}

	@Override
	public String toString() {
		return fieldName;
	}
}
