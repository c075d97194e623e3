/*
 * Exercises IData through its cursors: inserting, renaming and deleting entries in order with
 * duplicate keys allowed. It checks that nested documents are shared rather than copied between
 * Values, IDataMap and a tree cursor, converts Values to ordered maps and back, and checks
 * read-only views that wrap nested documents and array elements as well.
 */
package com.wm.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;

import org.junit.jupiter.api.Test;

import com.talrero.is.util.IDataMap;
import com.wm.util.ImmutableOperationException;
import com.wm.util.ImmutableValues;
import com.wm.util.Values;
import com.wm.util.ValuesUtil;

class IDataTest {

	/**
	 * Concatenates the keys in cursor order, so "abca" shows both order and the duplicate key; the
	 * cursor is destroyed after the walk.
	 */
	private static String keys(IData data) {
		StringBuilder sb = new StringBuilder();
		IDataCursor c = data.getCursor();
		while (c.next()) {
			sb.append(c.getKey());
		}
		c.destroy();
		return sb.toString();
	}

	@Test
	void cursorsInsertRenameAndDelete() {
		IData doc = IDataFactory.create();
		IDataCursor c = doc.getCursor();
		// Traced: after a, inserting c gives "ac"; inserting b before c gives "abc"; then last
		// followed by insertAfter adds a second "a", giving "abca".
		c.insertAfter("a", "1");
		c.insertAfter("c", "3");
		c.insertBefore("b", "2");
		c.last();
		c.insertAfter("a", "4");
		assertEquals("abca", keys(doc));
		// first("a") stops at the first a, and next("a") moves on to the second one, whose value
		// is "4".
		assertTrue(c.first("a"));
		assertTrue(c.next("a"));
		assertEquals("4", c.getValue());
		assertTrue(c.previous("b"));
		// setKey renames the entry in place, so "b" is no longer found.
		c.setKey("B");
		assertFalse(c.first("b"));
		assertTrue(c.first("B"));
		// delete removes the current entry and leaves the cursor on the one that followed it.
		assertTrue(c.delete());
		assertEquals("c", c.getKey());
		assertEquals("aca", keys(doc));
		c.first();
		// Deleting from the front until delete returns false empties the document.
		while (c.delete()) {
		}
		assertEquals("", keys(doc));
		c.destroy();
	}

	@Test
	void nestedDocumentsSharedByValuesAndMaps() {
		IData doc = IDataFactory.create();
		IDataCursor c = doc.getCursor();
		// insertDataAfter creates the child document and returns it, so it can be filled later.
		IData child = c.insertDataAfter("child");
		// The same child object also goes into an array.
		IDataUtil.put(c, "rows", new IData[] { child });
		c.destroy();
		IDataMap map = new IDataMap(child);
		map.put("n", "7");
		Values values = Values.use(doc);
		// The value written through IDataMap as "7" is read through Values as the int 7.
		assertEquals(7, values.getValues("child").getInt("n", 0));
		assertEquals(1, values.getValuesArray("rows").length);
		// The Values view and the IDataMap share the child, so the 8 put here is seen by the map.
		values.getValues("child").put("n", 8);
		assertEquals(Integer.valueOf(8), map.getAsInteger("n"));
		IDataTreeCursor tree = doc.getTreeCursor();
		// The tree cursor moves to child, goes down into it, and next lands on its first key.
		assertTrue(tree.first("child") && tree.down() && tree.next());
		assertEquals("n", tree.getKey());
		assertTrue(tree.up());
		assertEquals("child", tree.getKey());
	}

	@Test
	void valuesToAndFromOrderedMaps() {
		// The LinkedHashMap keeps insertion order, so converting back gives the keys "nz".
		LinkedHashMap<String, Object> plain = ValuesUtil.getLinkedHashMap(new Values(new Object[][] { { "n", 8 } }));
		plain.put("z", "last");
		assertEquals("nz", keys(ValuesUtil.getValues(plain)));
	}

	@Test
	void readOnlyViews() {
		Values inner = new Values(new Object[][] { { "k", "v" } });
		Values outer = new Values(new Object[][] { { "inner", inner }, { "s", "t" } });
		// The read-only view wraps the nested Values as well, as the next line asserts.
		Values ro = ImmutableValues.createImmutable(outer);
		assertTrue(ro.get("inner") instanceof ImmutableValues);
		IDataCursor c = ro.getCursor();
		assertTrue(c.first());
		assertTrue(c.next());
		assertEquals("s", c.getKey());
		assertThrows(ImmutableOperationException.class, () -> ro.put("x", "y"));
		// Changing the nested document is refused too, not just the top level.
		assertThrows(ImmutableOperationException.class, () -> ((Values) ro.get("inner")).remove("k"));
		assertEquals("{inner={k=v}, s=t}", ro.toString());
		Values plain = new Values(new Object[][] { { "p", "v" } });
		Values roArray = ImmutableValues.createImmutable(new Values(new Object[][] { { "plain", new IData[] { plain } } }));
		// An IData inside an array is also wrapped read-only, and the original plain Values is
		// left unchanged.
		assertThrows(ImmutableOperationException.class, () -> ((Values) ((IData[]) roArray.get("plain"))[0]).put("p", "changed"));
		assertEquals("v", plain.get("p"));
	}
}
