package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * A field that refers to a document type by name (key <code>rec_ref</code>).
 */
public class NSRecordRef extends NSRecord {

	public static final String KEY_REF = "rec_ref";

	protected NSName targetName;

	public NSRecordRef(Namespace ns, String name, NSName targetName, int dims) {
		super(ns, name, dims);
		this.fieldType = FIELD_RECORDREF;
		this.targetName = targetName;
	}

	protected NSRecordRef(Namespace ns, IData data) {
		super(ns, data, FIELD_RECORDREF);
	}

	public NSName getTargetName() {
		return targetName;
	}

	/** The document type referred to, or null where the namespace does not hold it. */
	public NSRecord getNSRecord() {
		NSNode node = ns == null ? null : ns.getNode(targetName);
		return node instanceof NSRecord ? (NSRecord) node : null;
	}

	@Override
	public IData getAsData() {
		IData data = super.getAsData();
		if (targetName != null) {
			IDataCursor c = data.getCursor();
			c.last();
			c.insertAfter(KEY_REF, targetName.getFullName());
			c.destroy();
		}
		return data;
	}

	@Override
	public void setFromData(IData data) {
		if (data == null) {
			return;
		}
		super.setFromData(data);
		IDataCursor c = data.getCursor();
		String s = IDataUtil.getString(c, KEY_REF);
		if (s != null) {
			targetName = NSName.create(s);
		}
		c.destroy();
	}
}
