/*
 * Writes two flow services into a package under a fresh server root, starts a server on it, and
 * checks the flow tooling against the loaded tools:main. The tests cover three things: the
 * pipeline signature computed at chosen steps, regex and exact search over step properties, and
 * reading or replacing step properties by path. The static fields are filled once in start and
 * shared by every test. stepPathsAndRefactoring edits a deep clone of the root so the shared tree
 * keeps its shape, except in its last part, which renames a label in tools:branch as loaded and
 * then invokes that service.
 */
package com.wm.lang.flow;

import static com.wm.lang.flow.FlowServiceTest.map;
import static com.wm.lang.flow.FlowServiceTest.s;
import static com.wm.lang.flow.FlowServiceTest.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.data.IData;
import com.wm.lang.flow.sig.SignatureState;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.search.Info;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.util.Values;

/** Signatures, search and step paths on the flow services of a package the server loads at its start. */
class FlowToolsTest {

	static Server server;
	static Namespace ns;
	static FlowService svc;
	static FlowRoot root;
	/**
	 * A single path helper shared by all tests; the cast is needed to reach get, set, createPath,
	 * createVersion and validateMapPath.
	 */
	static FlowPathInfo paths = (FlowPathInfo) FlowPathInfo.current();

	/**
	 * Type and dimension count are stored as strings. For example, field("items", 1, 1) declares
	 * the pair that dims() later reads back as "1;1".
	 */
	static IData field(String name, int type, int dims) {
		return new Values(new Object[][] { { "field_name", name }, { "field_type", "" + type }, { "field_dim", "" + dims } });
	}

	@BeforeAll
	static void start() throws Exception {
		File dir = TestServer.root();
		// The inputs are items, with one dimension, and n, with none; the output is res, with one
		// dimension. The LOOP below iterates items into res, so these declarations decide the
		// dimensions seen inside and after it.
		IData sig = new Values(new Object[][] {
				{ "sig_in", new Values(new Object[][] { { "rec_fields", new IData[] { field("items", 1, 1), field("n", 1, 0) } } }) },
				{ "sig_out", new Values(new Object[][] { { "rec_fields", new IData[] { field("res", 1, 1) } } }) } });
		// ROOT's children by index are: 0 is the init MAP, 1 the LOOP labelled "each item", 2 the
		// DO, 3 the SWITCH on n, 4 the WHILE scoped to doc, 5 the IF-form SEQUENCE "big", and 6
		// the MAP with a deep typed copy target. step(root, ...) and the expected search order
		// depend on these indices. Map paths are name;type;dims segments, which is why doc shows
		// up as 2;0 in the signature.
		FlowServiceTest.write(dir, "Tools", "tools:main", s("ROOT", null,
				s("MAP", "init", "mode", "STANDALONE", set("/doc;2;0/a;1;0", "x"), s("MAPCOPY", null, "from", "/n;1;0", "to", "/count;1;0")),
				s("LOOP", "each item", "timeout", "%tmo%", "in-array", "/items;1;1", "out-array", "/res;1;1", map(set("/res;1;0", "%items%"))),
				s("DO", null, "maxiterations", "3", map(set("/d;1;0", "1")), s("UNTIL", null, "condition", "%$iterationCount% == 2")),
				s("SWITCH", null, "switchkey", "/n", s("SEQUENCE", null, "form", "CASE", "casevalue", "1", map(set("/one;1;0", "1")))),
				s("WHILE", null, "scope", "doc", "condition", "%a% != 'x'"),
				s("SEQUENCE", "big", "form", "IF", "condition", "%n% > 5", map(set("/r;1;0", "1"))),
				map(s("MAPCOPY", null, "from", "/n;1;0", "to", "/order;4;0;t:Order/items;2;1/sku;1;0"))), sig);
		// The BRANCH's first child has a pattern label, /^a/. The SWITCH's first CASE has the
		// pattern-like label /z/ but the casevalue q, and its second CASE is $default. No
		// signature is passed.
		FlowServiceTest.write(dir, "Tools", "tools:branch", s("ROOT", null,
				s("BRANCH", null, "switch", "/k", s("SEQUENCE", "/^a/", map(set("/r", "A"))), s("SEQUENCE", "$default", map(set("/r", "D")))),
				s("SWITCH", null, "switchkey", "/k",
						s("SEQUENCE", "/z/", "form", "CASE", "casevalue", "q", map(set("/r2", "Q"))),
						s("SEQUENCE", null, "form", "CASE", "casevalue", "$default", map(set("/r2", "D"))))), null);
		// The server is started only after both services are written, so the Tools package loads
		// with them.
		server = TestServer.start(dir);
		ns = server.getNamespace();
		svc = (FlowService) ns.getNode("tools:main");
		root = svc.getFlowRoot();
	}

	@AfterAll
	static void stop() {
		server.shutdown();
	}

	/**
	 * Indices are followed in order. step(root, 1, 0) is the first child of the LOOP, and with no
	 * indices e itself is returned.
	 */
	static FlowElement step(FlowElement e, int... at) {
		for (int i : at) {
			e = e.getNodeAt(i);
		}
		return e;
	}

	/**
	 * Returns null when the field is absent, so assertions can check that a field has left the
	 * pipeline.
	 */
	static String dims(NSRecord rec, String name) {
		NSField f = rec.getFieldByName(name);
		return f == null ? null : f.getType() + ";" + f.getDimensions();
	}

	@Test
	void pipelineSignatureAtAStep() {
		SignatureState state = root.getSignatureState(ns, svc.getSignature());
		// inside the LOOP: one entry of the in-array, and of the out-array on the output side
		NSSignature sig = state.getPipelineSignature(step(root, 1, 0));
		// doc and count come from the init MAP at index 0, so set and copy targets are still
		// visible two steps later.
		assertEquals(Arrays.asList("1;0", "1;0", "2;0", "1;0"),
				Arrays.asList(dims(sig.getInput(), "items"), dims(sig.getInput(), "res"), dims(sig.getInput(), "doc"), dims(sig.getInput(), "count")));
		assertEquals("1;0", dims(sig.getOutput(), "res"));
		// inside the DO, after the LOOP: the lists again, and the iteration count
		sig = state.getPipelineSignature(step(root, 2, 0));
		// After the LOOP, items and res have one dimension again, and d comes from the DO's own
		// map.
		assertEquals(Arrays.asList("1;1", "1;1", "1;0", "1;0"),
				Arrays.asList(dims(sig.getInput(), "items"), dims(sig.getInput(), "res"), dims(sig.getInput(), "d"), dims(sig.getInput(), "$iterationCount")));
		// after the DO the count is gone
		sig = state.getPipelineSignature(step(root, 3));
		// d, set inside the DO, survives the DO, while its counter does not.
		assertEquals(Arrays.asList("1;0", null), Arrays.asList(dims(sig.getInput(), "d"), dims(sig.getInput(), "$iterationCount")));

		// a source field is not added next to a later field of its name that matches it
		NSRecord dest = new NSRecord(ns), src = new NSRecord(ns);
		// dest ends up holding a twice, first as 1;0 and then as 1;1. src's a matches the second
		// one, so the expected count stays 2 instead of 3.
		for (String f : new String[] { "x", "y", "a" }) {
			dest.addField(new NSField(ns, f, 1, 0));
		}
		dest.addField(new NSField(ns, "a", 1, 1));
		src.addField(new NSField(ns, "a", 1, 1));
		SignatureState.customMerge(src, dest, root);
		assertEquals(2, dest.getFieldsByName("a").length);
	}

	/**
	 * Turns search hits into the property values their paths point at, in hit order, by resolving
	 * each path against the shared root.
	 */
	static List<Object> values(List<Item> items) {
		List<Object> l = new ArrayList<Object>();
		for (Item i : items) {
			l.add(paths.get(root, i.getItemPath()));
		}
		return l;
	}

	@Test
	void regexAndExactSearch() {
		List<Item> found = new ArrayList<Item>();
		root.regexSearch("each|^doc$|tmo|^/?n$|iteration", found, false);
		// The expected values follow step order: the LOOP's label and timeout, the UNTIL
		// condition, the SWITCH key, the WHILE scope, then the IF condition.
		assertEquals(Arrays.asList("each item", "%tmo%", "%$iterationCount% == 2", "/n", "doc", "%n% > 5"), values(found));
		// The timeout hit's path is built from the LOOP step, the property name and tmo, the text
		// between the % signs.
		assertEquals(paths.createPath(step(root, 1), "timeout", "tmo"), found.get(1).getItemPath());

		SearchData data = new SearchData(ns, svc.getSignature(), "/n;1;0");
		root.exactSearch(data);
		// Only the SWITCH key and the IF condition are expected as references to the field /n;1;0.
		assertEquals(Arrays.asList("/n", "%n% > 5"), values(new ArrayList<Item>(data.getList())));
	}

	@Test
	void stepPathsAndRefactoring() throws Exception {
		// The edits below work on this clone, so the other tests keep seeing the unchanged
		// tools:main tree.
		FlowRoot root = (FlowRoot) FlowToolsTest.root.deepClone();
		List<Item> report = new ArrayList<Item>();
		// set returns the value it replaced, and each call adds an item to report.
		assertEquals("each item", paths.set(root, "renamed", paths.createPath(step(root, 1), "label", null), report));
		assertEquals("renamed", step(root, 1).getName());
		// old is the DO's first child, the MAP that sets d; fresh is a new MAP that takes its
		// place.
		FlowElement old = step(root, 2, 0), fresh = FlowElement.create(map(set("/z;1;0", "1")));
		String at = paths.createPath(old);
		assertSame(old, paths.set(root, fresh, at, report));
		assertSame(fresh, paths.get(root, at));
		// The path depends only on position, so the new node gets the same path the old one had.
		assertEquals(at, paths.createPath(fresh));
		assertNull(paths.set(root, "x", "no path", report));
		// Index 9 is out of range under ROOT, so like the unparsable path this returns null and
		// changes nothing.
		assertNull(paths.set(root, "x", paths.createVersion() + "/SEQUENCE;9/label;-2", report));
		List<Info> infos = new ArrayList<Info>();
		for (Item i : report) {
			infos.addAll(i.getItemInfo());
		}
		// The infos are in call order: the rename and the replacement succeed, then the two
		// failures report bundle messages 160.5 and 160.4.
		assertEquals(Arrays.asList(new Info(Info.InfoCode.REFACTORED_OK), new Info(Info.InfoCode.REFACTORED_OK),
				new Info(Info.InfoCode.NOT_REFACTORED, FlowPathInfo.bundle.getString("160.5")),
				new Info(Info.InfoCode.NOT_REFACTORED, FlowPathInfo.bundle.getString("160.4"))), infos);

		// the map path against a renamed document type: the first prefix that leads nowhere in it
		NSRecord order = new NSRecord(ns), items = new NSRecord(ns, "items", 1);
		order.setNSName(NSName.create("t:Order"));
		order.addField(items);
		items.addField(new NSField(ns, "code", 1, 0));
		// This is the path of the to property of the MAPCOPY inside the last MAP.
		String to = paths.createPath(step(root, 6, 0), "to_field", null);
		// items exists as a record list but has no sku, so the whole path is returned as the part
		// that leads nowhere.
		assertEquals("/order;4;0;t:Order/items;2;1/sku;1;0", paths.validateMapPath(root, to, order));
		order.removeField(items);
		order.addField(new NSField(ns, "items", 1, 1));
		// items is now a list of type 1, so items;2;1 no longer matches and the returned prefix
		// stops there.
		assertEquals("/order;4;0;t:Order/items;2;1", paths.validateMapPath(root, to, order));

		// a label changed from a pattern to plain text is matched as text; a CASE
		// is chosen by its value, not by its label
		FlowRoot branch = ((FlowService) ns.getNode("tools:branch")).getFlowRoot();
		paths.set(branch, "x", paths.createPath(branch.getNodeAt(0).getNodeAt(0), "label", null), report);
		// The label x does not match zzz as text, so the BRANCH runs $default. zzz is not the CASE
		// value q, so the SWITCH also runs $default; both r and r2 become D.
		Values out = Values.use(ns.invoke(NSName.create("tools:branch"), new Values(new Object[][] { { "k", "zzz" } })));
		assertEquals(Arrays.asList("D", "D"), Arrays.asList(out.get("r"), out.get("r2")));
	}
}
