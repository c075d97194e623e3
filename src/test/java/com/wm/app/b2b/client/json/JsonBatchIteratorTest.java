/*
 * Checks that the batch iterator the JSON coder builds over a byte stream and a list of array
 * paths gives out the elements of each matching array in batches of a fixed size. The arrays are
 * taken in document order, and the iteration number and element total run on across arrays. Once
 * the input is used up, each further call returns an empty batch at path "/" with hasNext false.
 */
package com.wm.app.b2b.client.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.wm.data.IData;
import com.wm.util.Values;
import com.wm.util.coder.IDataJSONCoder;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class JsonBatchIteratorTest {

	/** Each batch as "path:items|hasNext|iteration|count|total". */
	static List<String> batches(String json, String[] paths, int size) throws Exception {
		JsonBatchIterator it = new IDataJSONCoder().getBatchIterator(new ByteArrayInputStream(json.getBytes()), paths);
		List<String> out = new ArrayList<String>();
		// Six calls are made whatever the input, so the batches that come after the last element
		// are checked too.
		for (int i = 0; i < 6; i++) {
			Values r = Values.use(it.getNextBatch(size));
			Values b = Values.use((IData) r.get("batch"));
			Values s = Values.use((IData) r.get("iterationStatus"));
			// Documents and other values are counted separately, and a missing key counts as zero.
			int docs = b.get("documents") == null ? 0 : ((IData[]) b.get("documents")).length;
			int vals = b.get("values") == null ? 0 : ((Object[]) b.get("values")).length;
			out.add(b.get("arrayPath") + ":" + docs + "d" + vals + "v|" + s.get("hasNext") + "|" + s.get("iteration") + "|"
					+ s.get("numberOfElementsInBatch") + "|" + s.get("totalElementsParsed"));
		}
		it.close();
		// Closing the iterator leaves it with no parser.
		assertNull(it.getParser());
		return out;
	}

	@Test
	void aJsonDocumentIsReadInBatchesUntilItSaysNoMore() throws Exception {
		String json = "{\"head\":{\"orders\":[9]},\"orders\":[{\"id\":1},{\"id\":2},\"x\",{\"id\":3}],\"empty\":[],"
				+ "\"groups\":[{\"items\":[1,2,3]}]}";
		// The nested "head" orders array is not matched, because "orders" only matches /orders.
		// "/groups/items/" matches despite its trailing slash, and the empty array gives no batch.
		// Traced with size 2: ids 1 and 2 give a total of 2, then id 3 and "x" give 4, then 1 and
		// 2 give 6, then 3 alone gives 7 with hasNext false.
		assertEquals(List.of("/orders:2d0v|true|1|2|2", "/orders:1d1v|true|2|2|4", "/groups/items:0d2v|true|3|2|6",
				"/groups/items:0d1v|false|4|1|7", "/:0d0v|false|4|0|7", "/:0d0v|false|4|0|7"),
				batches(json, new String[] {"orders", "/groups/items/", "empty"}, 2));
		// With no paths, a top-level array is read at "/", so 3 values fit in one batch of 5 and
		// the iteration number stays 1.
		assertEquals(List.of("/:0d3v|false|1|3|3", "/:0d0v|false|1|0|3", "/:0d0v|false|1|0|3",
				"/:0d0v|false|1|0|3", "/:0d0v|false|1|0|3", "/:0d0v|false|1|0|3"), batches("[1,2,3]", null, 5));
		// A path naming a non-array value yields no elements at all.
		assertEquals("/:0d0v|false|1|0|0", batches("{\"a\":1}", new String[] {"a"}, 5).get(0));
	}
}
