/*
 * Checks the search model in two ways. First, a SearchResult built for a node of a started server
 * is written to IData and read back into a new SearchResult over the same Namespace. Second,
 * SearchUtil's expression helpers are checked against a SearchData over a signature built by hand.
 * Only the round trip needs the server, because ns.getNode must find the node and its package.
 */
package com.wm.lang.ns.search;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;

/** The search model: results of a loaded node written to IData and read back, and the matching rules. */
class SearchTest {

	@Test
	void resultOfLoadedNodeRoundTrips() throws Exception {
		File root = TestServer.root();
		// One document type node, f:Doc in package Find, is written under the root before start,
		// so that the started namespace holds it.
		TestServer.node(root, "Find", "f/Doc", TestServer.doc("node_nsName", "f:Doc", "node_type", "record"));
		Server server = TestServer.start(root);
		try {
			Namespace ns = server.getNamespace();
			NSNode node = ns.getNode("f:Doc");

			ResultBuilder builder = ResultBuilder.searchResult().setNsName(node.getNSName())
					.setNodePackage(node.getPackage().getName()).setType(node.getNodeTypeObj()).setLockStatus(2);
			builder.setPublishable(true);
			SearchResult result = builder.build();
			// The item carries an info, so the round trip can show that per-item infos are kept
			// along with locations.
			Item item = new Item(new DocBody(), "/a;2;0/b;1;0");
			item.addItemInfo(new Info(Info.InfoCode.REFACTORED_OK));
			result.addResult(item);
			// This item equals the first in location type and path; back ends with two items, so
			// it does not return as an entry of its own.
			result.addResult(new Item(new DocBody(), "/a;2;0/b;1;0"));
			result.addResult(new Item(new Input(), "/a;2;0"));
			result.addInfo(new Info(Info.InfoCode.NOT_REFACTORED, "locked"));

			SearchResult back = new SearchResult(ns, result.getIData());
			assertEquals(node.getNSName(), back.getNSName());
			assertEquals("Find", back.getNodePackage());
			assertEquals(node.getNodeTypeObj(), back.getType());
			assertEquals(2, back.getLockStatus());
			assertTrue(back.isPublishable());
			assertFalse(back.isXmlRecord());
			assertEquals(2, back.getItems().size());
			Iterator<Item> items = back.getItems().iterator();
			Item first = items.next();
			assertEquals(item, first);
			assertEquals(Arrays.asList(new Info(Info.InfoCode.REFACTORED_OK)), first.getItemInfo());
			assertTrue(items.next().getLocationType() instanceof Input);
			assertEquals(result.getInfos(), back.getInfos());
		} finally {
			server.shutdown();
		}
	}

	@Test
	void expressionPathsAndMatching() {
		// Paths sit between % markers. With false the index stays (a/b[0]); with true it is
		// stripped (a/b). Text without markers is trimmed and taken whole, and null gives an empty
		// list.
		assertEquals(Arrays.asList("a/b[0]", "n"), SearchUtil.getPathFromExpression("%a/b[0]% == \"x\" and %n%", false));
		assertEquals(Arrays.asList("a/b", "n"), SearchUtil.getPathFromExpression("%a/b[0]% == \"x\" and %n%", true));
		assertEquals(Arrays.asList("label"), SearchUtil.getPathFromExpression(" label ", false));
		assertTrue(SearchUtil.getPathFromExpression(null, false).isEmpty());
		assertTrue(SearchUtil.matchInPath("or.*r", "order"));
		// The pattern a[ does not compile as a regular expression, yet matches still finds it
		// inside xa[y.
		assertTrue(SearchUtil.matches("a[", "xa[y"));
		assertFalse(SearchUtil.matches("z", null));

		Namespace ns = new Namespace();
		NSRecord in = new NSRecord(ns);
		NSRecord a = new NSRecord(ns, "a", 0);
		a.addField(new NSField(ns, "b", NSField.FIELD_STRING, 0));
		in.addField(a);
		NSRecord list = new NSRecord(ns, "list", 0);
		list.addField(new NSField(ns, "id", NSField.FIELD_STRING, 0));
		in.addField(list);
		NSSignature sig = new NSSignature(in, new NSRecord(ns));
		SearchData data = new SearchData(ns, sig, "/a;2;0");
		// The expression a/b[1] resolves to the full path of b below the search path /a;2;0. An
		// expression already in that full form comes back unchanged, and plain b is not a field
		// there, so the result is null.
		assertEquals("/a;2;0/b;1;0", SearchUtil.matchExpressions("a/b[1]", data.getSearchPath(), sig, data.getLoopArrays()));
		assertEquals("/a;2;0/b;1;0", SearchUtil.matchExpressions("/a;2;0/b;1;0", data.getSearchPath(), sig, data.getLoopArrays()));
		assertNull(SearchUtil.matchExpressions("b", data.getSearchPath(), sig, data.getLoopArrays()));
		// inside a loop over list, whose dimension the loop has reduced, list/id is the array's field
		data = new SearchData(ns, sig, "/list;2;1/id;1;0");
		// Until the loop array is registered, list/id does not resolve. addArrayPath adds it to
		// getLoopArrays, and the same expression then yields the full path.
		assertNull(SearchUtil.matchExpressions("list/id", data.getSearchPath(), sig, data.getLoopArrays()));
		data.addArrayPath("/list;2;1");
		assertEquals("/list;2;1/id;1;0", SearchUtil.matchExpressions("list/id", data.getSearchPath(), sig, data.getLoopArrays()));
	}
}
