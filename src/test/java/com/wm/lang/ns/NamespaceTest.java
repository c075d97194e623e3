/*
 * Builds a package named Orders under a fresh server root from node documents, then starts a
 * server and checks what the load put into the namespace and its side registries. The nodes are a
 * document type with Avro schema and registry entries, a Java service, a WebSocket endpoint, a
 * custom probe node and six connector accounts of different kinds. Other tests exercise the
 * account, Avro, schema registry and request-limit classes directly. The last test writes packages
 * whose load must fail and leave nothing behind. The probe factory has to be registered before
 * TestServer.start, because it records the hot-deployment package name only while nodes are being
 * loaded.
 */
package com.wm.lang.ns;

import static org.junit.jupiter.api.Assertions.*;
import static com.wm.app.b2b.server.TestServer.doc;
import static com.wm.app.b2b.server.TestServer.node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.talrero.is.client.HotDeploymentProxy;
import com.talrero.is.client.IHotDeployment;
import com.talrero.is.client.IWebSocketServerEndpointManager;
import com.talrero.is.client.WebSocketServerEndpointManagerProxy;
import com.wm.app.b2b.server.PackageLoader;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.TestServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.IDataAvroCoder;

/** The namespace as the start loads it: a package of node files under the server root. */
class NamespaceTest {

	/**
	 * A record t.Order with an int id and a string item. It is used as the node's schema string,
	 * in the lazy-parsing test and to encode the framed message.
	 */
	static final String SCHEMA = "{\"type\":\"record\",\"name\":\"Order\",\"namespace\":\"t\",\"fields\":["
			+ "{\"name\":\"id\",\"type\":\"int\"},{\"name\":\"item\",\"type\":\"string\"}]}";

	static File root;
	static Server server;
	static Namespace ns;
	/**
	 * Written by the probe factory during start and read by registriesFedByTheLoader.
	 */
	static String deployingDuringLoad;

	@BeforeAll
	static void start() throws Exception {
		root = TestServer.root();
		// The schemaId "42" is what NSIdIndex maps back to this name, and what the framed Avro
		// bytes end in. The originURI carries version 3, which getLatestURI replaces.
		node(root, "Orders", "t/docs/Order", doc("node_nsName", "t.docs:Order", "node_type", "record",
				"rec_fields", new IData[] { doc("field_name", "id", "field_type", "1"), doc("field_name", "item", "field_type", "1") },
				"avroSchema", doc("name", "Order", "namespace", "t", "schemaString", SCHEMA),
				"schemaRegistry", doc("schemaId", "42", "subject", "orders-value",
						"originURI", "http://127.0.0.1:8081/subjects/orders-value/versions/3")));
		node(root, "Orders", "t/svc", doc("node_nsName", "t:svc", "node_type", "service", "svc_type", "java"));
		node(root, "Orders", "t/ws", doc("node_nsName", "t:ws", "node_type", "webSocketEndpoint", "uriTemplate", "/chat/{room}"));
		node(root, "Orders", "t/probe", doc("node_nsName", "t:probe", "node_type", "probe", "uriTemplate", "/probe"));
		// The empty timeout is expected to fall back to NSFtpAccount.DEFAULT_TIMEOUT.
		node(root, "Orders", "acc/ftp", doc("node_nsName", "acc:ftp", "node_type", "connectorAccount", "node_subtype", "ftpAccount",
				"accountDetails", doc("serverhost", "127.0.0.1", "serverport", "21", "username", "u", "timeout", "", "passwordhandle", "h-ftp1")));
		// No version or host key setting is given here; the test expects v1 and yes for them.
		node(root, "Orders", "acc/sftp", doc("node_nsName", "acc:sftp", "node_type", "connectorAccount", "node_subtype", "sftpAccount",
				"accountDetails", doc("hostName", "127.0.0.1", "port", "22", "connectionTimeout", "15", "authenticationType", "password", "password", "p")));
		node(root, "Orders", "acc/http", doc("node_nsName", "acc:http", "node_type", "connectorAccount", "node_subtype", "httpAccount",
				"url", "http://127.0.0.1/x", "auth", "Basic", "user", "u"));
		node(root, "Orders", "acc/rest", doc("node_nsName", "acc:rest", "node_type", "connectorAccount", "node_subtype", "restAccount",
				"KEY_BASIC_USERNAME", "ru"));
		node(root, "Orders", "acc/smtp", doc("node_nsName", "acc:smtp", "node_type", "connectorAccount", "node_subtype", "smtp",
				"mailhost", "127.0.0.1", "mailhostPort", "25"));
		node(root, "Orders", "acc/soap", doc("node_nsName", "acc:soap", "node_type", "connectorAccount", "node_subtype", "soapAccount",
				"connectorID", "c1", "messageUser", "mu"));
		// a plug-in kind of node that records which package is being deployed while it loads
		PackageLoader.registerNodeFactory("probe", (n, data) -> {
			// Reads the package name the hot-deployment manager reports at the moment this node is
			// built, which happens during the package load.
			deployingDuringLoad = HotDeploymentProxy.getInstance().getHotDeploymentManager().getHotDeploymentPackageName();
			// The probe is built as a WebSocket endpoint, so it still becomes a namespace node
			// with its own URI template.
			return NSWebSocketEndpoint.create(n, data);
		});
		// The server is started after the factory is registered, so probe nodes are built through
		// it.
		server = TestServer.start(root);
		ns = server.getNamespace();
	}

	@AfterAll
	static void stop() {
		server.shutdown();
	}

	@Test
	void packageNodesFoundByNameAndGoneAfterUnload() throws Exception {
		NSNode rec = ns.getNode(NSName.create("t.docs:Order"));
		assertEquals(NSRecord.TYPE, rec.getNodeTypeObj());
		assertEquals("Orders", rec.getPackage().getName());
		assertEquals(2, ((NSRecord) rec).getFieldCount());
		assertTrue(ns.getNode("t:svc") instanceof NSService);
		assertTrue(ns.getNode("acc:ftp") instanceof NSFtpAccount);
		// The id index is filled from the record's schemaRegistry entry, so "42" resolves to
		// t.docs:Order.
		assertEquals(NSName.create("t.docs:Order"), NSIdIndex.current().getNameById("42"));

		// Unloading removes the package's nodes, its id index entry and its WebSocket endpoint
		// registration together.
		assertTrue(server.getPackageLoader().unload("Orders"));
		assertNull(ns.getNode("t.docs:Order"));
		assertNull(ns.getNode("t:svc"));
		assertNull(NSIdIndex.current().getNameById("42"));
		assertNull(WebSocketServerEndpointManagerProxy.getInstance().getEndpointManager().getNSWebSocketEndpoint("/chat/{room}"));
		// Reloading restores Orders, because the other tests share the same server and may run
		// after this one.
		server.getPackageLoader().load("Orders");
		assertNotNull(ns.getNode("t.docs:Order"));
	}

	@Test
	void accountsOfEachKindLoadedAndSaved() {
		NSFtpAccount ftp = (NSFtpAccount) ns.getNode("acc:ftp");
		assertEquals("127.0.0.1", ftp.getServerhost());
		assertEquals(21, ftp.getPort());
		// The empty timeout string yields the default.
		assertEquals(NSFtpAccount.DEFAULT_TIMEOUT, ftp.getTimeout());
		assertEquals("h-ftp1", ftp.getPasswordHandle());
		// The asset id is the package name, a dot and the node name; getNamespaceFromAssetId
		// strips the package part back off.
		assertEquals("Orders.acc:ftp", ftp.getAssetId());
		assertEquals("acc:ftp", NSAccount.getNamespaceFromAssetId(ftp.getAssetId()));
		// Rebuilding the account from its own data must keep the username.
		NSFtpAccount ftp2 = NSFtpAccount.create(ns, ftp.getAsData());
		assertEquals("u", ftp2.getUsername());

		NSSftpAccount sftp = (NSSftpAccount) ns.getNode("acc:sftp");
		assertEquals(22, sftp.getPort());
		assertEquals(15, sftp.getConnTimeout());
		assertEquals("p", sftp.getPassword());
		// Neither value is present in the node document, so these are the defaults the account
		// fills in.
		assertEquals("v1", sftp.getVersion());
		assertEquals("yes", sftp.getStrictHostKeyChecking());

		// The HTTP and REST accounts are rebuilt from the data of the loaded nodes, so these
		// checks test that round trip.
		NSHTTPAccount http = new NSHTTPAccount(ns, ((NSHTTPAccount) ns.getNode("acc:http")).getAsData());
		assertEquals("http://127.0.0.1/x", http.getUrl());
		assertEquals("Basic", http.getAuth());

		NSRestAccount rest = new NSRestAccount(ns, ((NSRestAccount) ns.getNode("acc:rest")).getAsData());
		IDataCursor c = rest.getAsData().getCursor();
		assertEquals("ru", IDataUtil.getString(c, "KEY_BASIC_USERNAME"));
		// The cursor is released once its value has been read.
		c.destroy();

		// The SMTP account is rebuilt from getValues, the SOAP account from getAsData.
		NSSmtpAccount smtp = NSSmtpAccount.create(ns, ((NSSmtpAccount) ns.getNode("acc:smtp")).getValues());
		assertEquals("127.0.0.1", smtp.getMailhost());
		NSSoapAccount soap = NSSoapAccount.create(ns, ((NSSoapAccount) ns.getNode("acc:soap")).getAsData());
		assertEquals("c1", soap.getConnectorID());
		assertEquals("mu", soap.getMessageUser());
	}

	@Test
	void accountParameterCataloguesAndConnectionTypes() {
		// These counts pin the size of each property catalogue, so adding or removing a property
		// changes them.
		assertEquals(21, NSHTTPAccount.getHttpConnectionProperties().size());
		assertEquals(10, NSSmtpAccount.getSmtpConnectionProperties().size());
		assertEquals(17, NSSoapAccount.getSoapConnectionProperties().size());
		assertTrue(NSSoapAccount.getSoapConnectionProperties().contains("connectorID"));
		// Of the two FTP parameters checked, only the password is flagged secure.
		assertTrue(NSFtpAccount.FTPAccountParam.PASSWORD.isSecure());
		assertFalse(NSFtpAccount.FTPAccountParam.HOST.isSecure());

		// Connection types compare by their name: two separate creates with the same name are
		// equal.
		assertEquals(NSConnectionType.create("ftpAccount"), NSConnectionType.create("ftpAccount"));
		assertNotEquals(NSConnectionType.create("ftpAccount"), NSConnectionType.create("sftpAccount"));
		assertEquals("connectionConfiguration", NSConnectionConfigType.create().getType());
	}

	@Test
	void avroSchemaDescriptionParsesLazily() throws Exception {
		// The aliases string "a, b" is split into two entries.
		AvroSchemaDescription d = AvroSchemaDescription.create(Values.use(doc("name", "Order", "schemaString", SCHEMA, "aliases", "a, b")));
		// Nothing is parsed until getSchema is first called.
		assertFalse(d.isSchemaInitialized());
		assertEquals(Schema.Type.RECORD, d.getSchema().getType());
		assertTrue(d.isSchemaInitialized());
		assertEquals(2, d.getAliases().size());
		// Setting a new schema string makes the next getSchema parse it, so the name changes from
		// Order to Invoice.
		d.setSchemaString(SCHEMA.replace("Order", "Invoice"));
		assertEquals("Invoice", d.getSchema().getName());
		// "int" is valid Avro but not a record, and the test expects getSchema to throw for it.
		AvroSchemaDescription notRecord = AvroSchemaDescription.create(doc("name", "n", "schemaString", "\"int\""));
		assertThrows(Exception.class, notRecord::getSchema);
		// Without a schemaString, create itself fails.
		assertThrows(IllegalArgumentException.class, () -> AvroSchemaDescription.create(doc("name", "n")));
	}

	@Test
	void avroFieldDescription() {
		// Attribute keys are looked up without regard to case: MAX finds max, and items finds
		// Items.
		AvroSchemaFieldDescription f = AvroSchemaFieldDescription.create(doc("type", "array", "name", "ids", "attributes", "max=5, Items=int"));
		assertEquals(5, f.getIntAttribute("MAX"));
		assertEquals("int", f.getStringAttribute("items"));
		assertTrue(f.getDisplay().contains("ids"));
	}

	@Test
	void schemaRegistryEntries() {
		SchemaRegistryDescription d = ((NSRecord) ns.getNode("t.docs:Order")).getSchemaRegistryDescription();
		assertEquals("42", d.getSchemaId());
		// The version 3 in originURI becomes latest.
		assertEquals("http://127.0.0.1:8081/subjects/orders-value/versions/latest", d.getLatestURI().toString());
		// The subject orders-value comes back with its hyphen turned into an underscore.
		assertEquals("orders_value",
				SchemaRegistryDescription.extractSubjectNameFromRegistryURI("http://127.0.0.1:8081/subjects/orders-value/versions/3"));
		// With no format given, GLOBAL_ID is used.
		assertEquals(SchemaRegistryDescription.FramingFormat.GLOBAL_ID, SchemaRegistryDescription.FramingFormat.fromString(null));
		SchemaRegistryDescription copy = SchemaRegistryDescription.create(d.getValues());
		assertEquals("orders-value", copy.getSubject());
	}

	@Test
	void framedAvroDecodedWithTheProgramsResolver() throws Exception {
		Schema schema = new Schema.Parser().parse(SCHEMA);
		GenericRecord r = new GenericData.Record(schema);
		r.put("id", 7);
		r.put("item", "pen");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A five-byte prefix ending in 42, the schemaId the Order node declares, comes before the
		// Avro body. The resolver uses that id to find the record's schema through the namespace.
		out.write(new byte[] { 0, 0, 0, 0, 42 });
		BinaryEncoder enc = EncoderFactory.get().binaryEncoder(out, null);
		new GenericDatumWriter<GenericRecord>(schema).write(r, enc);
		enc.flush();
		IDataAvroCoder coder = IDataAvroCoder.newBuilder().avroSchema(schema)
				.registryResolver(new NSSchemaResolver(ns)).build();
		IDataCursor c = coder.decode(new ByteArrayInputStream(out.toByteArray())).getCursor();
		assertEquals("pen", IDataUtil.getString(c, "item"));
		c.destroy();
		// No node declares id 99, so the lookup throws IOException.
		assertThrows(IOException.class, () -> new NSSchemaResolver(ns).lookupSchema("99", null));
	}

	@Test
	void concurrentRequestLimitKeepsItsServiceName() {
		ConcurrentRequestLimitConfig cfg = new ConcurrentRequestLimitConfig();
		cfg.setServiceName("t:svc");
		cfg.setMaxConcurrentRequests(5);
		cfg.setConcurrentRequestLimitEnabled(true);
		ConcurrentRequestLimitConfig back = new ConcurrentRequestLimitConfig();
		// Copying the values into a new config must give an equal object with the same limit and
		// flag.
		back.setValues(cfg.getValues());
		assertEquals(cfg, back);
		assertEquals(5, back.getMaxConcurrentRequests());
		assertTrue(back.isConcurrentRequestLimitEnabled());
		ConcurrentRequestLimitConfig dflt = new ConcurrentRequestLimitConfig();
		// An empty document leaves the maximum at its default.
		dflt.setFromData(doc());
		assertEquals(ConcurrentRequestLimitConfig.DEFAULT_MAX_CONCURRENT_REQUESTS, dflt.getMaxConcurrentRequests());
	}

	@Test
	void registriesFedByTheLoader() {
		IHotDeployment hot = HotDeploymentProxy.getInstance().getHotDeploymentManager();
		// During the load the manager reported Orders as the package being deployed; once the load
		// has finished, no deployment is in progress.
		assertEquals("Orders", deployingDuringLoad);
		assertFalse(hot.isHotDeploymentInProgress());
		hot.blockIfHotDeploy("Orders", 10);

		IWebSocketServerEndpointManager ws = WebSocketServerEndpointManagerProxy.getInstance().getEndpointManager();
		// The URI is reported as a duplicate because t:ws registered /chat/{room} while loading.
		assertTrue(ws.isDuplicateURI("/chat/{room}"));
		assertEquals(NSName.create("t:ws"), ws.getNSWebSocketEndpoint("/chat/{room}").getNSName());
		// A server endpoint accepts a relative template but not one with a space. A client
		// endpoint accepts a wss URI but not a bare path.
		assertTrue(ws.isValidURI("/a/{b}", NSWebSocketEndpoint.Behaviour.SERVER));
		assertFalse(ws.isValidURI("a b", NSWebSocketEndpoint.Behaviour.SERVER));
		assertTrue(ws.isValidURI("wss://127.0.0.1/x", NSWebSocketEndpoint.Behaviour.CLIENT));
		assertFalse(ws.isValidURI("/x", NSWebSocketEndpoint.Behaviour.CLIENT));
	}

	@Test
	void badNodeRefusedWithNothingOfItsPackageLeft() throws Exception {
		node(root, "Broken", "b/svc", doc("node_nsName", "b:svc", "node_type", "service", "svc_type", "java"));
		// This endpoint has no uriTemplate. The load of Broken is expected to fail on its file,
		// ws.xml, after b:svc has already been written.
		node(root, "Broken", "b/ws", doc("node_nsName", "b:ws", "node_type", "webSocketEndpoint"));
		IOException e = assertThrows(IOException.class, () -> server.getPackageLoader().load("Broken"));
		assertTrue(e.getMessage().contains("ws.xml"), e.getMessage());
		// The failed load must leave neither the package nor the node that loaded fine before the
		// bad one.
		assertNull(ns.getPackage("Broken"));
		assertNull(ns.getNode("b:svc"));
		node(root, "Garbled", "g/svc", doc("node_nsName", "g:svc", "node_type", "service", "svc_type", "java"));
		// An unparsable node file, placed in the Garbled package beside a valid service, must also
		// make the whole package load fail.
		java.nio.file.Files.writeString(new File(root, "packages/Garbled/ns/g/z.xml").toPath(), "<not xml");
		assertThrows(IOException.class, () -> server.getPackageLoader().load("Garbled"));
		assertNull(ns.getPackage("Garbled"));
		assertNull(ns.getNode("g:svc"));
	}
}
