/*
 * Writes three document type nodes into package Xsd and starts a server, whose loader fills
 * SchemaDoctypeRegistry with their schema names. The test then checks lookups by QName, domain and
 * role. It also checks that unloading the package removes the entries and that a snapshot taken
 * with getDomainIData can restore them.
 */
package com.wm.lang.schema;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.util.QName;

/** The registry as the package loader fills it: the schema names of a loaded package's document types. */
class SchemaDoctypeRegistryTest {

	@Test
	void resolvesNamesOfLoadedPackageUntilUnloaded() throws Exception {
		File root = TestServer.root();
		TestServer.node(root, "Xsd", "x/Order", TestServer.doc("node_nsName", "x:Order", "node_type", "record", "field_role", "1",
				"doctype_domain", "d1", "schema_component", "urn:po,#order"));
		TestServer.node(root, "Xsd", "x/OrderType", TestServer.doc("node_nsName", "x:OrderType", "node_type", "record", "field_role", "3",
				"doctype_domain", "d1", "schema_component", "urn:po,#orderType"));
		TestServer.node(root, "Xsd", "x/Legacy", TestServer.doc("node_nsName", "x:Legacy", "node_type", "record",
				"doctype_domain", "d1", "schema_type", ",#legacy"));
		Server server = TestServer.start(root);
		try {
			QName order = QName.create("order", "urn:po");
			// The role argument matches each node's field_role: 1 for x:Order and 3 for
			// x:OrderType. The same QName in domain d2 finds nothing.
			assertEquals(NSName.create("x:Order"), SchemaDoctypeRegistry.resolve(order, "d1", 1));
			assertEquals(NSName.create("x:OrderType"), SchemaDoctypeRegistry.resolve(QName.create("orderType", "urn:po"), "d1", 3));
			assertNull(SchemaDoctypeRegistry.resolve(order, "d2", 1));
			NSRecord legacy = (NSRecord) server.getNamespace().getNode("x:Legacy");
			// x:Legacy has only schema_type, with an empty namespace part, so it is found with a
			// null-namespace QName plus the record itself.
			assertEquals(legacy.getNSName(), SchemaDoctypeRegistry.resolve(QName.create("legacy", null), legacy));

			// The snapshot must be taken before unload, because the unload removes the d1 entries.
			IData saved = SchemaDoctypeRegistry.getDomainIData();
			server.getPackageLoader().unload("Xsd");
			assertNull(SchemaDoctypeRegistry.resolve(order, "d1", 1));
			SchemaDoctypeRegistry.setDomainIData(saved);
			assertEquals(NSName.create("x:Order"), SchemaDoctypeRegistry.resolve(order, "d1", 1));
		} finally {
			server.shutdown();
		}
	}
}
