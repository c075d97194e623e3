package com.wm.lang.ns;

/**
 * One step of a path into a record or a pipeline: a field name with its type and
 * dimensions, and optionally the occurrence among fields of that name and an array index
 * (a number, or a pipeline variable in <code>varArrayIndex</code>). Written
 * <code>/name(occurrence)[index];type;dims</code>, so that the items of a path written one after
 * the other are the path; every part but the name may be left out,
 * and <code>;nsName</code> follows the dimensions of a record reference.
 */
public class WmPathItem {

	private String name;
	private String nsName;
	private int arrayIndex;
	private int occurrence;
	private int type;
	private int dims;
	private String varArrayIndex;

	/**
	 * @param nsName the document type of a record reference, or null
	 * @param arrayIndex the array index, or -1
	 * @param occurrence which of the fields of this name, or -1 for the first
	 * @param position the index of the field in its record, or -1 where not known (not kept)
	 * @param type the field type (NSField.FIELD_*), or -1 where not known
	 * @param dims the field dimensions, or -1 where not known
	 */
	public WmPathItem(String name, String nsName, int arrayIndex, int occurrence, int position, int type, int dims) {
		this.name = name;
		this.nsName = nsName;
		this.arrayIndex = arrayIndex;
		this.occurrence = occurrence;
		this.type = type;
		this.dims = dims;
	}

	public String getName() {
		return name;
	}

	/** The document type of a record reference, or null. */
	public String getNSName() {
		return nsName;
	}

	public int getOccurrence() {
		return occurrence;
	}

	public int getType() {
		return type;
	}

	public int getDimensions() {
		return dims;
	}

	/** The array index, or -1. */
	public int getArrayIndex() {
		return arrayIndex;
	}

	public String getVarArrayIndex() {
		return varArrayIndex;
	}

	public void setVarArrayIndex(String varArrayIndex) {
		this.varArrayIndex = varArrayIndex;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("/").append(name);
		if (occurrence >= 0) {
			b.append('(').append(occurrence).append(')');
		}
		if (varArrayIndex != null) {
			b.append('[').append(varArrayIndex).append(']');
		} else if (arrayIndex >= 0) {
			b.append('[').append(arrayIndex).append(']');
		}
		if (type >= 0) {
			b.append(';').append(type).append(';').append(dims);
			if (nsName != null) {
				b.append(';').append(nsName);
			}
		}
		return b.toString();
	}
}
