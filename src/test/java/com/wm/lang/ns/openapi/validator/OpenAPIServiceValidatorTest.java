/*
 * Writes an Api package with two document types, starts a server, and runs OpenAPIServiceValidator
 * on pipeline documents against api.docs:Order. Order's fields carry jsonSchemaProperties for
 * string length and pattern, enums, numeric bounds, list rules, object property rules, and oneOf,
 * anyOf, allOf and not composition. One test passes data that meets every rule and expects isValid
 * to be true. The other breaks rules and expects exactly the listed pairs of error code and path.
 * The not rule names api.docs:Cat, the package's other document type.
 */
package com.wm.lang.ns.openapi.validator;

import static org.junit.jupiter.api.Assertions.*;
import static com.wm.app.b2b.server.TestServer.doc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;

/** OpenAPI validation of pipeline data against document types of a loaded package. */
class OpenAPIServiceValidatorTest {

	static Server server;
	static Namespace ns;

	/** A string field with OpenAPI properties. */
	static IData str(String name, Object... props) {
		// props are key, value pairs placed in the field's jsonSchemaProperties.
		return doc("field_name", name, "field_type", "1", "jsonSchemaProperties", doc(props));
	}

	/**
	 * props are the record's own OpenAPI properties; fields are its nested fields.
	 */
	static IData rec(String name, IData props, IData... fields) {
		return doc("field_name", name, "field_type", "2", "jsonSchemaProperties", props, "rec_fields", fields);
	}

	static void docType(File root, String name, IData... fields) throws Exception {
		// The node path comes from the name by turning : and . into directory separators, so
		// api.docs:Cat is stored under api/docs/Cat.
		TestServer.node(root, "Api", name.replace(':', '/').replace('.', '/'), doc("node_nsName", name, "node_type", "record", "rec_fields", fields));
	}

	@BeforeAll
	static void start() throws Exception {
		File root = TestServer.root();
		docType(root, "api.docs:Cat", str("meow"));
		// Some rules the tests depend on: qty must be from 1 to 10 with 10 excluded and a multiple
		// of 2; tags must hold 1 or 2 unique items; meta allows no properties besides k; extra
		// allows at most one property; status and price are optional.
		docType(root, "api.docs:Order",
				str("id", "minLength", "2", "maxLength", "4", "pattern", "[A-Z]+"),
				doc("field_name", "status", "field_type", "1", "field_opt", "true",
						"jsonSchemaProperties", doc("enum", new String[] { "NEW", "DONE" })),
				doc("field_name", "qty", "field_type", "3", "wrapper_type", "6", "jsonSchemaProperties",
						doc("type", "integer", "format", "int32", "minimum", "1", "maximum", "10",
								"exclusiveMaximum", "true", "multipleOf", "2")),
				doc("field_name", "note", "field_type", "1", "nillable", "false", "jsonSchemaProperties", doc()),
				doc("field_name", "tags", "field_type", "1", "field_dim", "1", "jsonSchemaProperties",
						doc("minItems", "1", "maxItems", "2", "uniqueItems", "true")),
				rec("meta", doc("additionalProperties", "false"), str("k")),
				rec("extra", doc("additionalProperties", "true", "maxProperties", "1")),
				rec("pet", doc("oneOf", new String[] { "cat", "dog" }), rec("cat", doc(), str("meow")),
						rec("dog", doc(), str("bark"))),
				rec("any", doc("anyOf", new String[] { "a", "b" }), rec("a", doc(), str("x")), rec("b", doc(), str("y"))),
				rec("all", doc("allOf", new String[] { "p" }), rec("p", doc(), str("q"))),
				rec("neg", doc("not", "api.docs:Cat")),
				doc("field_name", "typed", "field_type", "3", "jsonSchemaProperties", doc("allOf", new String[] { "string" })),
				doc("field_name", "price", "field_type", "3", "field_opt", "true", "jsonSchemaProperties", doc("multipleOf", "0.1")));
		server = TestServer.start(root);
		ns = server.getNamespace();
	}

	@AfterAll
	static void stop() {
		server.shutdown();
	}

	static IData validate(IData data) throws Exception {
		// A new validator is built for each call against Order and given the namespace before
		// validate runs.
		OpenAPIServiceValidator v = new OpenAPIServiceValidator(data, (NSRecord) ns.getNode("api.docs:Order"));
		v.setNamespace(ns);
		return v.validate();
	}

	@Test
	void validDataPasses() throws Exception {
		// Each value sits inside its rule: id AB has length 2 and only capitals, qty 4 is even and
		// below 10, extra has one property, pet has only cat, neg has bark and not Cat's meow, and
		// price 0.3 is a multiple of 0.1.
		IData result = validate(doc("id", "AB", "status", "NEW", "qty", Integer.valueOf(4), "note", "n",
				"tags", new String[] { "x" }, "meta", doc("k", "v"), "extra", doc("e1", "1"),
				"pet", doc("cat", doc("meow", "m")), "any", doc("a", doc("x", "1")), "all", doc("p", doc("q", "1")),
				"neg", doc("bark", "b"), "typed", "s", "price", Double.valueOf(0.3)));
		// On failure, the message shows the collected errors.
		assertTrue(IDataUtil.getBoolean(result.getCursor(), "isValid"), errors(result).toString());
	}

	@Test
	void eachRuleReportsItsCodeAndPath() throws Exception {
		// id "a" breaks both the length and the pattern rule, so it gives two entries on /id. qty
		// 10 hits the excluded maximum, three tags are too many and repeat x, meta lacks k and
		// adds zz, extra has two properties, pet has both alternatives, and neg matches Cat. price
		// is left out, and because it is optional it gives no entry.
		IData result = validate(doc("id", "a", "status", "OLD", "qty", Integer.valueOf(10), "note", null,
				"tags", new String[] { "x", "x", "y" }, "meta", doc("zz", "1"), "extra", doc("e1", "1", "e2", "2"),
				"pet", doc("cat", doc("meow", "m"), "dog", doc("bark", "b")), "any", doc(), "all", doc("p", doc()),
				"neg", doc("meow", "m"), "typed", Integer.valueOf(5)));
		assertFalse(IDataUtil.getBoolean(result.getCursor(), "isValid"));
		List<String> errors = errors(result);
		String[] expected = { "OAS-004 /id", "OAS-006 /id", "OAS-007 /status", "OAS-009 /qty", "OAS-002 /note",
				"OAS-011 /tags", "OAS-013 /tags", "OAS-014 /meta", "OAS-001 /meta/k", "OAS-016 /extra",
				"OAS-019 /pet", "OAS-018 /any/a/x", "OAS-018 /any/b/y", "OAS-017 /all/p/q", "OAS-020 /neg",
				"OAS-003 /typed" };
		for (String e : expected) {
			assertTrue(errors.contains(e), e + " not in " + errors);
		}
		// Equal sizes mean no error beyond the expected ones was reported.
		assertEquals(expected.length, errors.size(), errors.toString());
	}

	static List<String> errors(IData result) {
		List<String> list = new ArrayList<>();
		// Every error must carry a message, and each is reduced to "code path" so it can be
		// compared with the expected strings.
		for (IData e : IDataUtil.getIDataArray(result.getCursor(), "errors")) {
			IDataCursor c = e.getCursor();
			assertNotNull(IDataUtil.getString(c, "errorMessage"));
			list.add(IDataUtil.getString(c, "errorCode") + " " + IDataUtil.getString(c, "pathName"));
		}
		return list;
	}
}
