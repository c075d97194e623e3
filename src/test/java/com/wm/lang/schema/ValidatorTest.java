/*
 * Builds a signature record by hand and runs Validator on sample IData. Each reported error
 * becomes "errorCode pathName" text, so a whole run compares as one list. The errors helper also
 * checks that isValid is true exactly when that list is empty.
 */
package com.wm.lang.schema;

import static org.junit.jupiter.api.Assertions.*;
import static com.wm.app.b2b.server.TestServer.doc;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;

/** The validator flow steps use for a service's signature: presence, nulls, types and dimensions. */
class ValidatorTest {

	static List<String> errors(IData data, NSRecord rec) throws Exception {
		IData result = Validator.create(data, rec, Validator.getDefaultOptions()).validate();
		List<String> list = new ArrayList<>();
		for (IData e : IDataUtil.getIDataArray(result.getCursor(), "errors")) {
			IDataCursor c = e.getCursor();
			list.add(IDataUtil.getString(c, "errorCode") + " " + IDataUtil.getString(c, "pathName"));
		}
		assertEquals(list.isEmpty(), IDataUtil.getBoolean(result.getCursor(), "isValid"));
		return list;
	}

	@Test
	void checksEachFieldOfTheRecordAndItsDocuments() throws Exception {
		Namespace ns = new Namespace();
		NSRecord sig = new NSRecord(ns);
		sig.addField(new NSField(ns, "id", NSField.FIELD_STRING, 0));
		sig.addField(NSField.create(ns, doc("field_name", "note", "field_opt", "true", "nillable", "false")));
		NSRecord lines = new NSRecord(ns, "lines", 1);
		lines.addField(new NSField(ns, "qty", NSField.FIELD_OBJECT, 0));
		sig.addField(lines);

		assertEquals(new ArrayList<String>(), errors(doc("id", "1", "lines", new IData[] { doc("qty", 1) }), sig));
		// Traced: the absent id gives VAL-001 /id, and note present as null on a non-nillable
		// field gives VAL-002. A qty holding an Object[] in the second line gives VAL-003, and the
		// empty third document gives VAL-001, so path indices count from zero.
		assertEquals(List.of("VAL-001 /id", "VAL-002 /note", "VAL-003 /lines[1]/qty", "VAL-001 /lines[2]/qty"),
				errors(doc("note", null, "lines", new IData[] { doc("qty", 1), doc("qty", new Object[0]), doc() }), sig));
		// A String[] for the scalar id and a single document for the list lines both give VAL-003.
		assertEquals(List.of("VAL-003 /id", "VAL-003 /lines"), errors(doc("id", new String[] { "1" }, "lines", doc()), sig));
	}
}
