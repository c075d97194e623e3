package com.wm.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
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
		c.insertAfter("a", "1");
		c.insertAfter("c", "3");
		c.insertBefore("b", "2");
		c.last();
		c.insertAfter("a", "4");
		assertEquals("abca", keys(doc));
		assertTrue(c.first("a"));
		assertTrue(c.next("a"));
		assertEquals("4", c.getValue());
		assertTrue(c.previous("b"));
		c.setKey("B");
		assertFalse(c.first("b"));
		assertTrue(c.first("B"));
		assertTrue(c.delete());
		assertEquals("c", c.getKey());
		assertEquals("aca", keys(doc));
		c.first();
		while (c.delete()) {
		}
		assertEquals("", keys(doc));
		c.destroy();

		IData nested = IDataFactory.create();
		IDataCursor n = nested.getCursor();
		IData child = n.insertDataAfter("child");
		IDataUtil.put(child.getCursor(), "x", "y");
		IDataUtil.put(n, "rows", new IData[] { child });
		IDataTreeCursor tree = nested.getTreeCursor();
		assertTrue(tree.first("child"));
		assertTrue(tree.down());
		assertEquals("x", tree.next() ? tree.getKey() : null);
		assertTrue(tree.up());
		assertEquals("child", tree.getKey());
		IDataIndexCursor index = nested.getIndexCursor();
		assertEquals(2, index.count());
		assertTrue(index.seek(1));
		assertEquals("rows", index.getKey());
		assertFalse(index.seek(2));
		IDataHashCursor hash = nested.getHashCursor();
		assertTrue(hash.first("rows"));
		hash.setValue(null);
		assertNull(IDataUtil.get(nested.getCursor(), "rows"));
		IDataSharedCursor shared = nested.getSharedCursor();
		assertTrue(shared.first());
		assertSame(child, shared.getValue());
	}

	@Test
	void valuesAndMapsShareTheData() {
		IData doc = IDataFactory.create();
		IDataMap map = new IDataMap(doc);
		map.put("n", "7");
		map.put("flag", "true");
		Values values = Values.use(doc);
		assertEquals(7, values.getInt("n", 0));
		assertTrue(values.getBoolean("flag"));
		values.put("n", 8);
		assertEquals(Integer.valueOf(8), map.getAsInteger("n"));
		map.remove("flag");
		assertFalse(values.containsKey("flag"));

		LinkedHashMap<String, Object> plain = ValuesUtil.getLinkedHashMap(values);
		plain.put("z", "last");
		assertEquals("nz", keys(ValuesUtil.getValues(plain)));
	}

	@Test
	void readOnlyViews() {
		Values inner = new Values(new Object[][] { { "k", "v" } });
		Values outer = new Values(new Object[][] { { "inner", inner }, { "s", "t" } });
		Values ro = ImmutableValues.createImmutable(outer);
		assertTrue(ro.get("inner") instanceof ImmutableValues);
		IDataCursor c = ro.getCursor();
		assertTrue(c.first());
		assertTrue(c.next());
		assertEquals("s", c.getKey());
		assertThrows(ImmutableOperationException.class, () -> ro.put("x", "y"));
		assertThrows(ImmutableOperationException.class, () -> ((Values) ro.get("inner")).remove("k"));
		assertEquals("{inner={k=v}, s=t}", ro.toString());
	}

	@Test
	void sortsInPlaceAsText() {
		IData[] rows = new IData[3];
		String[] codes = { "0010", "0009", "0100" };
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new Values(new Object[][] { { "FacCode", codes[i] } });
		}
		assertSame(rows, IDataUtil.sortIDataArrayByKey(rows, "FacCode", 0, null, false));
		String[] sorted = new String[3];
		for (int i = 0; i < rows.length; i++) {
			sorted[i] = Values.use(rows[i]).getString("FacCode");
		}
		assertArrayEquals(new String[] { "0009", "0010", "0100" }, sorted);
	}
}
