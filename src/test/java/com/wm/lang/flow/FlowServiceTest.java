/*
 * Flow services are written as trees of step Values, stored as node files of package FlowTest on
 * the server root, loaded by the server's package loader and invoked through its namespace. The
 * tests cover reading back and editing a definition, then running MAP, INVOKE, BRANCH, LOOP, EXIT,
 * RETRY, TRY/CATCH/FINALLY, IF/ELSEIF/ELSE, SWITCH, WHILE and DO steps, timeouts and malformed
 * conditions. The server, namespace and t:fail service are shared by all tests and set up once. A
 * service defined in one test can be called from later steps, as t:each calls t:greet.
 */
package com.wm.lang.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;
import com.wm.util.coder.IDataXMLCoder;

/** Flow services built from their definitions, as node files hold them, and run. */
class FlowServiceTest {

	/**
	 * Started once with the TRY step pipeline-restore setting on, and shared by all tests.
	 */
	static Server server;
	/**
	 * The running server's namespace, where loaded flow services are looked up and invoked.
	 */
	static Namespace ns;

	@BeforeAll
	static void start() throws Exception {
		server = TestServer.start(TestServer.root("watt.server.flow.tryStep.restorePipelineOnError", "true"));
		ns = server.getNamespace();
		// FlowElement reads the setting once, when it loads, which another test class may have made happen
		FlowElement.restorePipelineOnTryStepError = Boolean.getBoolean("watt.server.flow.tryStep.restorePipelineOnError");
		// t:fail exits the whole flow with FAILURE and the message "bad %v%", filled from the
		// pipeline, so v = "thing" gives "bad thing".
		svc("t:fail", s("ROOT", null, s("EXIT", null, "from", "$flow", "signal", "FAILURE", "failure-message", "bad %v%")));
	}

	@AfterAll
	static void stop() {
		server.shutdown();
	}

	/** A step: type, label, then keys and values, and child steps. */
	static Values s(String type, String label, Object... kv) {
		Values v = new Values();
		v.put("type", type);
		if (label != null) {
			v.put("label", label);
		}
		List<Values> nodes = new ArrayList<Values>();
		for (int i = 0; i < kv.length; i++) {
			if (kv[i] instanceof Values) {
				nodes.add((Values) kv[i]);
			} else {
				v.put((String) kv[i], kv[++i]);
			}
		}
		if (!nodes.isEmpty()) {
			v.put("nodes", nodes.toArray(new IData[0]));
		}
		return v;
	}

	/**
	 * A standalone MAP whose operations are its nodes; with no operations it has no "nodes" key at
	 * all.
	 */
	static Values map(Values... ops) {
		Values m = s("MAP", null, "mode", "STANDALONE");
		if (ops.length > 0) {
			m.put("nodes", ops);
		}
		return m;
	}

	static Values set(String field, String value) {
		// With variables on, %name% references in the input are filled from the pipeline, so
		// "%in%!" with in = "hi" gives "hi!".
		return s("MAPSET", null, "field", field, "input", value, "variables", "true");
	}

	/**
	 * Encodes to XML and decodes again, so both sides of a comparison pass through the coder a
	 * node file uses.
	 */
	static IData xml(IData data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new IDataXMLCoder().encode(out, data);
		return new IDataXMLCoder().decode(new ByteArrayInputStream(out.toByteArray()));
	}

	/** The flow service, written as a node file of package FlowTest, which the server's loader then loads again. */
	static FlowService svc(String name, Values def) throws Exception {
		// Each call rewrites this one file and reloads the whole FlowTest package, then fetches
		// the service by name.
		write(server.getRoot(), "FlowTest", name, def, null);
		server.getPackageLoader().load("FlowTest");
		return (FlowService) ns.getNode(name);
	}

	/** Writes a flow service's node file (steps under "flow", the signature as svc_sig) into a package of the root. */
	static void write(File root, String pkg, String name, Values def, IData sig) throws Exception {
		// The signature is stored as given, which every caller here passes as null.
		Values node = new Values(new Object[][] { { "node_nsName", name }, { "node_type", "service" },
				{ "svc_type", "flow" }, { "svc_sig", sig }, { "flow", def } });
		// The colon becomes an underscore in the file name, so t:def is stored as
		// packages/FlowTest/ns/t_def.xml.
		TestServer.node(root, pkg, name.replace(':', '_'), node);
	}

	/**
	 * Puts the pairs into a new pipeline and invokes the service through the namespace; the result
	 * is wrapped as Values.
	 */
	static Values run(String name, Object... kv) throws Exception {
		IData p = IDataFactory.create();
		IDataCursor c = p.getCursor();
		for (int i = 0; i < kv.length; i += 2) {
			IDataUtil.put(c, (String) kv[i], kv[i + 1]);
		}
		c.destroy();
		return Values.use(ns.invoke(NSName.create(name), p));
	}

	/** The data as sorted maps and lists, without null entries. */
	static Object norm(Object o) {
		if (o instanceof IData) {
			Map<String, Object> m = new TreeMap<String, Object>();
			IDataCursor c = ((IData) o).getCursor();
			while (c.next()) {
				if (c.getValue() != null) {
					m.put(c.getKey(), norm(c.getValue()));
				}
			}
			return m;
		}
		if (o instanceof Object[]) {
			List<Object> l = new ArrayList<Object>();
			for (Object e : (Object[]) o) {
				l.add(norm(e));
			}
			return l;
		}
		return o;
	}

	@Test
	void definitionReadEditedCopiedAndWrittenBack() throws Exception {
		Values def = s("ROOT", null, "exit-on", "FAILURE",
				s("INVOKE", "call", "service", "t:fail", "timeout", "5m",
						s("MAP", null, "mode", "INPUT", s("MAPCOPY", null, "from", "/a;1;0", "to", "/b;1;0"))),
				s("SEQUENCE", null, "exit-on", "FAILURE", "form", "TRY", "disabled", "true"),
				s("LOOP", null, "in-array", "/items", s("EXIT", null, "from", "$loop", "signal", "SUCCESS")));
		FlowService svc = svc("t:def", def);
		// After normalisation, the definition read back from the loaded service equals the one
		// written.
		assertEquals(norm(xml(def)), norm(xml(svc.getFlowData())));

		FlowRoot root = svc.getFlowRoot();
		// Cloned before any edit, so the copy must keep the original steps.
		FlowRoot copy = (FlowRoot) root.deepClone();
		// Removes the disabled SEQUENCE at index 1, so the steps become INVOKE and LOOP, and the
		// MAP added below makes three.
		root.deleteNodeAt(1);
		root.getNodeAt(0).setName("renamed");
		root.addNode(FlowElement.create(s("MAP", null, "mode", "STANDALONE", set("/x", "1"))));
		// The clone still has the original second step at path "/1", and its first step keeps the
		// label "call".
		assertEquals("/1", copy.getNodeAt(1).getPath());
		assertEquals("call", copy.getNodeAt(0).getName());
		IData back = xml(svc.getFlowData());
		IData[] nodes = IDataUtil.getIDataArray(back.getCursor(), "nodes");
		assertEquals(Arrays.asList("INVOKE", "LOOP", "MAP"), types(nodes));
		assertEquals("renamed", IDataUtil.getString(nodes[0].getCursor(), "label"));
		// The clone's input map is a separate object from the edited root's.
		assertTrue(root.getNodeAt(0).getInputMap() != null && copy.getNodeAt(0).getInputMap() != root.getNodeAt(0).getInputMap());
	}

	static List<String> types(IData[] nodes) {
		List<String> l = new ArrayList<String>();
		for (IData n : nodes) {
			l.add(IDataUtil.getString(n.getCursor(), "type"));
		}
		return l;
	}

	@Test
	void mapInvokeAndBranch() throws Exception {
		// t:greet sets out to in followed by "!".
		svc("t:greet", s("ROOT", null, map(set("/out", "%in%!"))));
		// a is copied to doc/b, c is set to "C" and a is deleted. The first BRANCH switches on /c,
		// and the regex label /^C$/ matches, giving br = "c". The second evaluates labels: doc/b
		// is "1", so the comparison with 2 fails and $default gives br2 = "other".
		svc("t:main", s("ROOT", null,
				map(s("MAPCOPY", null, "from", "/a", "to", "/doc/b"), set("/c", "C"), s("MAPDELETE", null, "field", "/a")),
				s("INVOKE", null, "service", "t:greet"),
				s("BRANCH", null, "switch", "/c", s("SEQUENCE", "X", map(set("/br", "x"))), s("SEQUENCE", "/^C$/", map(set("/br", "c")))),
				s("BRANCH", null, "evaluate-labels", "true",
						s("SEQUENCE", "%doc/b% == 2", map(set("/br2", "two"))), s("SEQUENCE", "$default", map(set("/br2", "other"))))));
		Values out = run("t:main", "a", "1", "in", "hi");
		assertNull(out.get("a"));
		assertEquals("1", out.getNode("doc/b"));
		assertEquals("hi!", out.get("out"));
		assertEquals("c", out.get("br"));
		assertEquals("other", out.get("br2"));
		// items[1] deletes the element at index 1, so a, b, c becomes a, c.
		svc("t:dropone", s("ROOT", null, map(s("MAPDELETE", null, "field", "/items[1]"))));
		assertEquals(Arrays.asList("a", "c"), Arrays.asList((String[]) run("t:dropone", "items", new String[] { "a", "b", "c" }).get("items")));
		// a transformer in a for-each link runs over each element
		svc("t:each", s("ROOT", null, map(s("MAPFOREACH", null, "from", "/lines", "to", "/res", s("MAPINVOKE", null, "service", "t:greet")))));
		IData[] res = (IData[]) run("t:each", "lines", new IData[] { new Values(new Object[][] { { "in", "a" } }), new Values(new Object[][] { { "in", "b" } }) }).get("res");
		assertEquals("a!", Values.use(res[0]).get("out"));
		assertEquals("b!", Values.use(res[1]).get("out"));
		// Invoking a service that does not exist fails as a FlowException.
		svc("t:callnone", s("ROOT", null, s("INVOKE", null, "service", "t:nosuch")));
		assertThrows(FlowException.class, () -> run("t:callnone"));
	}

	@Test
	void loopRetryAndExit() throws Exception {
		// Inside the loop, items is the current element, and each res set is gathered into the
		// out-array; afterwards items is the whole array again.
		svc("t:loop", s("ROOT", null, s("LOOP", null, "in-array", "/items", "out-array", "/res",
				map(set("/res", "<%items%>")))));
		Values out = run("t:loop", "items", new String[] { "x", "y" });
		assertEquals(Arrays.asList("<x>", "<y>"), Arrays.asList((String[]) out.get("res")));
		assertEquals(Arrays.asList("x", "y"), Arrays.asList((String[]) out.get("items")));

		Exception e = assertThrows(Exception.class, () -> run("t:fail", "v", "thing"));
		assertEquals("bad thing", e.getMessage());
		// EXIT from "s" leaves only the sequence labelled s, so the map inside it is skipped but
		// the map after it runs.
		svc("t:ok", s("ROOT", null, s("SEQUENCE", "s", s("EXIT", null, "from", "s", "signal", "SUCCESS"), map(set("/no", "1"))),
				map(set("/yes", "1"))));
		out = run("t:ok");
		assertNull(out.get("no"));
		assertEquals("1", out.get("yes"));

		// three passes: two retries after failures, each from the pipeline the REPEAT began with
		svc("t:retry", s("ROOT", null, s("RETRY", null, "count", "2",
				map(set("/v", "%v%x")), s("INVOKE", null, "service", "t:fail"))));
		// Each pass starts from v = "v" and appends one x before failing, so the last failure
		// reads "bad vx".
		e = assertThrows(Exception.class, () -> run("t:retry", "v", "v"));
		assertEquals("bad vx", e.getMessage());
	}

	@Test
	void tryCatchFinally() throws Exception {
		// TRY sets t and then fails. With the restore setting on, the pipeline goes back to its
		// state before TRY, so t is gone and "%t%" in CATCH stays literal. FINALLY still runs.
		svc("t:try", s("ROOT", null,
				s("SEQUENCE", null, "form", "TRY", map(set("/t", "1")), s("INVOKE", null, "service", "t:fail")),
				s("SEQUENCE", null, "form", "CATCH", map(set("/caught", "%t%"))),
				s("SEQUENCE", null, "form", "FINALLY", map(set("/fin", "yes")))));
		Values out = run("t:try", "v", "x");
		assertEquals("%t%", out.get("caught"));
		assertNull(out.get("t"));
		assertEquals("yes", out.get("fin"));
	}

	@Test
	void ifElseAndSwitch() throws Exception {
		svc("t:if", s("ROOT", null,
				s("SEQUENCE", null, "form", "IF", "condition", "%n% > 5", map(set("/r", "big"))),
				s("SEQUENCE", null, "form", "ELSEIF", "condition", "%n% > 2 and %n% != 4", map(set("/r", "mid"))),
				s("SEQUENCE", null, "form", "ELSE", map(set("/r", "small")))));
		// Each run is one case: 7 is over 5; 3 is over 2 and not 4; 4 is excluded by != 4 and
		// falls to ELSE.
		assertEquals("big", run("t:if", "n", "7").get("r"));
		assertEquals("mid", run("t:if", "n", "3").get("r"));
		assertEquals("small", run("t:if", "n", "4").get("r"));
		svc("t:sw", s("ROOT", null, s("SWITCH", null, "switchkey", "/k",
				s("SEQUENCE", null, "form", "CASE", "casevalue", "a", map(set("/r", "A"))),
				s("SEQUENCE", null, "form", "CASE", "casevalue", "$default", map(set("/r", "D"))))));
		assertEquals("A", run("t:sw", "k", "a").get("r"));
		// A key with no matching CASE runs the $default case.
		assertEquals("D", run("t:sw", "k", "z").get("r"));
		// A SWITCH child that is not a CASE is rejected when the service runs, and the error
		// message names its label.
		svc("t:swbad", s("ROOT", null, s("SWITCH", null, "switchkey", "/k", s("SEQUENCE", "odd", map()))));
		Exception e = assertThrows(FlowException.class, () -> run("t:swbad", "k", "a"));
		assertTrue(e.getMessage().contains("Invalid child 'odd' found for SWITCH"), e.getMessage());
	}

	@Test
	void whileAndDoLoops() throws Exception {
		// CONTINUE skips the append on pass 2, and BREAK ends the loop on pass 4, so seen collects
		// "1" then "3".
		svc("t:while", s("ROOT", null, s("WHILE", null, "condition", "%$iterationCount% != 10",
				s("SEQUENCE", null, "form", "IF", "condition", "%$iterationCount% == 2", s("CONTINUE", null)),
				s("SEQUENCE", null, "form", "IF", "condition", "%$iterationCount% == 4", s("BREAK", null)),
				map(set("/seen", "%seen%%$iterationCount%")))));
		Values out = run("t:while", "seen", "");
		assertEquals("13", out.get("seen"));
		// The iteration counter is removed from the pipeline once the loop is done.
		assertNull(out.get("$iterationCount"));
		// a DO run again by an outer loop counts from 1 each time
		svc("t:do", s("ROOT", null, s("LOOP", null, "in-array", "/items", s("DO", null, "maxiterations", "5",
				map(set("/seen", "%seen%%$iterationCount%")),
				s("UNTIL", null, "condition", "%$iterationCount% == 3")))));
		// UNTIL stops each DO at 3, before maxiterations 5 is reached, giving "123" per item and
		// "123123" for the two items.
		assertEquals("123123", run("t:do", "seen", "", "items", new String[] { "a", "b" }).get("seen"));
		svc("t:doempty", s("ROOT", null, s("DO", null)));
		// A DO with no UNTIL fails when it runs.
		Exception e = assertThrows(FlowException.class, () -> run("t:doempty"));
		assertTrue(e.getMessage().contains("No UNTIL found"), e.getMessage());
		svc("t:brk", s("ROOT", null, s("BREAK", null)));
		// A BREAK that is not inside a loop fails the service.
		assertThrows(FlowException.class, () -> run("t:brk"));
	}

	@Test
	void timeoutAndMalformedCondition() throws Exception {
		// The condition always holds, so only the timeout ends the loop; the error names the
		// step's label.
		svc("t:slow", s("ROOT", null, s("WHILE", "spin", "condition", "true", "timeout", "1", map(set("/x", "y")))));
		long t0 = System.currentTimeMillis();
		Exception e = assertThrows(FlowException.class, () -> run("t:slow"));
		assertTrue(e.getMessage().contains("Timeout at 'spin'"), e.getMessage());
		// The elapsed-time bound checks that the timeout ends the loop well within five seconds.
		assertTrue(System.currentTimeMillis() - t0 < 5000);
		// a condition that does not parse is logged and does not hold
		svc("t:bad", s("ROOT", null,
				s("SEQUENCE", null, "form", "IF", "condition", "%n% >", map(set("/r", "if"))),
				s("SEQUENCE", null, "form", "ELSE", map(set("/r", "else")))));
		// The IF condition does not parse, so it counts as false and ELSE sets r.
		assertEquals("else", run("t:bad", "n", "1").get("r"));
	}
}
