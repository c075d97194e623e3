package com.wm.lang.ns;

/**
 * Finds and creates the fields that a path (see {@link WmPathInfo}) names inside a record. Names
 * are matched, with the occurrence among fields of the same name where the path gives one; type
 * and dimensions are used only to create a field.
 */
public class NSRecordWmPathProcessor {

	private NSRecordWmPathProcessor() {
	}

	/** The field at a path, or null. A reference's fields are looked up in the record it names. */
	public static NSField get(NSRecord record, String path) {
		return get(record, WmPathInfo.parsePath(path), true);
	}

	/** The field of this name (and occurrence) directly in the record, or null. */
	public static NSField get(NSRecord record, WmPathItem item) {
		return get(record, new WmPathItem[] { item }, true);
	}

	/** The field at a path, ignoring any index or type the path writes. */
	public static NSField getByPathName(NSRecord record, String path) {
		return get(record, path);
	}

	/**
	 * The field at a path. Only fields of the records themselves are returned where refs is false,
	 * so that a caller may change them without changing a document type.
	 */
	public static NSField get(NSRecord record, WmPathItem[] path, boolean refs) {
		NSField field = null;
		for (int i = 0; i < path.length; i++) {
			if (i > 0) {
				record = asRecord(field, refs);
			}
			if (record == null) {
				return null;
			}
			NSField[] named = record.getFieldsByName(path[i].getName());
			int occurrence = Math.max(path[i].getOccurrence(), 0);
			if (occurrence >= named.length) {
				return null;
			}
			field = named[occurrence];
		}
		return field;
	}

	private static NSRecord asRecord(NSField field, boolean refs) {
		if (refs && field instanceof NSRecordRef && ((NSRecordRef) field).getFieldCount() == 0) {
			return ((NSRecordRef) field).getNSRecord();
		}
		return field instanceof NSRecord ? (NSRecord) field : null;
	}

	/** The field of this item in the record, added (as the item's type and dimensions say) where it is missing. */
	public static NSField create(NSRecord record, WmPathItem item) {
		return create(record, new WmPathItem[] { item });
	}

	/**
	 * The field at a path, with the records along it and the field itself added where they are
	 * missing; null where a step of the path is a field that is no record.
	 */
	public static NSField create(NSRecord record, WmPathItem[] path) {
		NSField field = null;
		for (int i = 0; i < path.length; i++) {
			if (i > 0) {
				if (!(field instanceof NSRecord) || field instanceof NSRecordRef) {
					return null;
				}
				record = (NSRecord) field;
			}
			field = get(record, new WmPathItem[] { path[i] }, false);
			if (field == null) {
				field = newField(record.getNamespace(), path[i], i < path.length - 1);
				record.addField(field);
			}
		}
		return field;
	}

	/** A field as the item describes it; a step above the last is a record where the item gives no type. */
	static NSField newField(Namespace ns, WmPathItem item, boolean parent) {
		int type = item.getType() >= 0 ? item.getType() : parent ? NSField.FIELD_RECORD : NSField.FIELD_STRING;
		int dims = Math.max(item.getDimensions(), 0);
		if (type == NSField.FIELD_RECORDREF && item.getNSName() != null) {
			return new NSRecordRef(ns, item.getName(), NSName.create(item.getNSName()), dims);
		}
		if (type == NSField.FIELD_RECORD) {
			return new NSRecord(ns, item.getName(), dims);
		}
		return new NSField(ns, item.getName(), type, dims);
	}
}
