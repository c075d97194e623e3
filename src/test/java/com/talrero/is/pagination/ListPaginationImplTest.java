/*
 * Checks ListPaginationImpl sorting by a key and slicing into pages, including out-of-range pages.
 */
package com.talrero.is.pagination;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ListPaginationImplTest {

	@Test
	void sortsAndPages() {
		List<IData> items = new ArrayList<IData>();
		for (int n : new int[] {3, 1, 5, 2, 4}) {
			items.add(IDataFactory.create(new Object[][] {{"n", n}}));
		}
		// Sorting "n" descending gives 5, 4, 3, 2, 1; page 1 with size 2 is the second page,
		// holding 3 and 2, and 5 items make 3 pages.
		Pageable<IData> page = new ListPaginationImpl<IData>().paginate(items, 1, 2, "n", "desc");
		assertEquals(3, page.getTotalPages());
		assertEquals(5, page.getTotalItems());
		assertEquals(3, IDataUtil.get(page.getItems().get(0).getCursor(), "n"));
		assertEquals(2, IDataUtil.get(page.getItems().get(1).getCursor(), "n"));
		// Pages are counted from 0, so with 3 pages page 3 is past the end; an empty list refuses
		// even page 0.
		assertThrows(IllegalArgumentException.class, () -> new ListPaginationImpl<IData>().paginate(items, 3, 2, null, null));
		assertThrows(IllegalArgumentException.class, () -> new ListPaginationImpl<IData>().paginate(new ArrayList<IData>(), 0, 2, null, null));
	}
}
