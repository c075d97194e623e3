package com.wm.lang.ns;

/**
 * Helpers over records.
 */
public class NSRecordUtil {

	private NSRecordUtil() {
	}

	/** Merges the fields of src into dst; a field of src replaces the one of the same name in dst. */
	public static void merge(NSRecord src, NSRecord dst) {
		merge(src, dst, true);
	}

	/**
	 * Merges copies of the fields of src into dst, in order. A field whose name dst already
	 * holds replaces it in place where replace is true, and is left out otherwise.
	 */
	public static void merge(NSRecord src, NSRecord dst, boolean replace) {
		if (src == null || dst == null) {
			return;
		}
		for (NSField f : src.getFields()) {
			NSField copy = (NSField) f.deepClone();
			NSField old = dst.getFieldByName(f.getName());
			if (old == null) {
				dst.addField(copy);
			} else if (replace) {
				int i = dst.fields.indexOf(old);
				dst.removeField(old);
				dst.insertFieldAt(copy, i);
			}
		}
	}
}
