/*
 * Checks a document against a record and gathers the errors in a workspace that validate turns
 * into the result. validateRecord looks up each field of the record in the document; validateField
 * tests for null, then type and dimensions, and passes document fields to validateDocuments, which
 * walks nested lists and calls validateRecord again with a longer location. Locations grow by
 * /name and [index], so a missing field in the third entry of a list reads /items[2]/sku.
 */
package com.wm.lang.schema;

import java.lang.reflect.Array;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.util.JavaWrapperType;
import com.wm.util.LocalizedMessage;

/**
 * The validator {@link Validator#create} gives: each field of the record must be present unless
 * optional, may be null only where nillable, and must have its type (string, document or the
 * object's Java type) and dimensions. Documents and document references are checked field by
 * field, list entries one by one.
 */
class RecordValidator extends Validator {

	static final String CODE_REQUIRED = "VAL-001";
	static final String CODE_NULL = "VAL-002";
	static final String CODE_TYPE = "VAL-003";

	private final IData data;
	private final NSRecord record;

	RecordValidator(IData data, NSRecord record) {
		this.data = data;
		this.record = record;
		// The workspace lives as long as the validator, so a second validate call adds its errors
		// to those of the first.
		_workspace = new ValidationWorkspace();
	}

	@Override
	public IData validate() {
		if (record != null) {
			validateRecord(record, data, "");
		}
		return createResult(_workspace.valid, _workspace.getErrors(), _workspace.maximumErrors, null);
	}

	private void validateRecord(NSRecord rec, IData doc, String location) {
		// A reference with no fields of its own stands for the record it names; where that cannot
		// be found, nothing below it is checked.
		if (rec instanceof NSRecordRef && rec.getFieldCount() == 0) {
			rec = ((NSRecordRef) rec).getNSRecord();
			if (rec == null) {
				return;
			}
		}
		IDataCursor c = doc == null ? null : doc.getCursor();
		for (NSField field : rec.getFields()) {
			// first(name) finds only the first key of that name, so later values of a repeated key
			// are not checked; a null document makes each required field missing.
			if (c == null || !c.first(field.getName())) {
				if (!field.isOptional()) {
					error(location, field.getName(), CODE_REQUIRED, ValidationMessageBundle.MESSAGE_TAG_IS_ABSENT, null);
				}
				continue;
			}
			validateField(field, c.getValue(), location, field.getName());
		}
		if (c != null) {
			c.destroy();
		}
	}

	private void validateField(NSField field, Object value, String location, String name) {
		if (value == null) {
			if (!field.isNillable()) {
				error(location, name, CODE_NULL, ValidationMessageBundle.MESSAGE_VALUE_IS_NULL, null);
			}
			return;
		}
		int dims = field.getDimensions();
		switch (field.getType()) {
		case NSField.FIELD_STRING:
			if (!hasDims(value, String.class, dims)) {
				error(location, name, CODE_TYPE, ValidationMessageBundle.MESSAGE_STRING_EXPECTED, null);
			}
			break;
		case NSField.FIELD_RECORD:
		case NSField.FIELD_RECORDREF:
			if (!hasDims(value, IData.class, dims)) {
				error(location, name, CODE_TYPE, ValidationMessageBundle.MESSAGE_VALUES_EXPECTED, null);
			} else {
				validateDocuments((NSRecord) field, value, location + "/" + name);
			}
			break;
		default:
			Class clazz = getObjectClass(value);
			int wrapper = field.getJavaWrapperType();
			Class[] classes = JavaWrapperType.getClasses();
			// Unless the wrapper class test fails, including where the index is 0 or outside the
			// class table, the dimension test runs with the value's own element class, so it
			// checks only the depth of array nesting.
			if (wrapper > 0 && wrapper < classes.length && !classes[wrapper].isAssignableFrom(clazz)) {
				error(location, name, CODE_TYPE, ValidationMessageBundle.MESSAGE_WRAPPER_TYPE_EXPECTED,
						new Object[] { classes[wrapper].getName(), clazz.getName() });
			} else if (!hasDims(value, clazz, dims)) {
				error(location, name, CODE_TYPE, ValidationMessageBundle.MESSAGE_ARRAY_EXPECTED, null);
			}
		}
	}

	/** Checks a document, or each document of a list, against the record. */
	private void validateDocuments(NSRecord rec, Object value, String path) {
		if (value instanceof IData) {
			validateRecord(rec, (IData) value, path);
		} else if (value != null && value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				validateDocuments(rec, Array.get(value, i), path + "[" + i + "]");
			}
		}
	}

	/** True where the value is an element of the class nested in exactly dims arrays. */
	private static boolean hasDims(Object value, Class element, int dims) {
		Class c = value.getClass();
		for (int i = 0; i < dims; i++) {
			if (!c.isArray()) {
				return false;
			}
			c = c.getComponentType();
		}
		// For dims 1, a String[] unwraps to String and passes, and a String[][] unwraps to
		// String[] and fails; an Object element would accept String[] but for the last test, which
		// keeps a deeper array from passing.
		return element.isAssignableFrom(c) && (element.isArray() || !c.isArray());
	}

	private void error(String location, String name, String code, String key, Object[] args) {
		_workspace.addError(location, name, code, new LocalizedMessage(ValidationMessageBundle.class, key, null, args));
	}
}
