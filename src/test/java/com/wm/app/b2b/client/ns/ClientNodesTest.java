/*
 * Registers a test service kind, writes a package "Ref" with a service node rd:orders of that kind
 * and a record rd:Order, then starts a server on that root. Client-side nodes (a reference data
 * descriptor, a plug-in service and a record stub) are built from listed node data and invoked
 * through a ContextWrapper around that server. The static server and client namespace are shared
 * by every test and are set up once and shut down once.
 */
package com.wm.app.b2b.client.ns;

import static org.junit.jupiter.api.Assertions.*;
import static com.wm.app.b2b.server.TestServer.doc;
import static com.wm.app.b2b.server.TestServer.node;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.wm.app.b2b.server.PackageLoader;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.TestServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.lang.referencedata.ReferenceData;
import com.wm.util.ValidationException;
import com.wm.util.Values;

/** Client-side nodes of a server's services, invoked through a session with the running server. */
class ClientNodesTest {

	/**
	 * Shared by all tests; started in start and shut down in stop.
	 */
	static Server server;
	/**
	 * A namespace of its own, to hold the client-side nodes as they are created.
	 */
	static Namespace clientNs = new Namespace();

	@BeforeAll
	static void start() throws Exception {
		// the test's own kind of service: it answers with the count of rows asked for, or fails
		PackageLoader.registerNodeFactory("service/rows", (ns, data) -> new NSService(ns, Values.use(data)) {
			@Override
			public IData invoke(IData pipeline) throws Exception {
				String rows = IDataUtil.getString(pipeline.getCursor(), "rows");
				if (rows == null) {
					throw new ServiceException("rows is required");
				}
				// The count is the number of comma-separated pieces, so "1,2,3" gives 3 and an
				// empty string still gives 1.
				IDataUtil.put(pipeline.getCursor(), "count", Integer.valueOf(rows.split(",").length));
				return pipeline;
			}
		});
		File root = TestServer.root();
		// Written as packages/Ref/ns/rd/orders.xml, with svc_type rows to select the factory
		// registered above.
		node(root, "Ref", "rd/orders", doc("node_nsName", "rd:orders", "node_type", "service", "svc_type", "rows"));
		node(root, "Ref", "rd/Order", doc("node_nsName", "rd:Order", "node_type", "record"));
		server = TestServer.start(root);
	}

	@AfterAll
	static void stop() {
		server.shutdown();
	}

	/**
	 * Builds reference data whose delimiter is the two characters backslash and t. The extra
	 * arguments are then applied as key/value pairs over the base data, and an odd count of them
	 * ends in an ArrayIndexOutOfBoundsException.
	 */
	static IData referenceData(Object... extra) {
		IData d = doc("name", "orders", "packageName", "Ref", "descriptorName", "rd:orders", "columnNames",
				new String[] { "id", "item" }, "columnDelimiter", "\\t", "sourceBytes", "1\ta".getBytes());
		IDataCursor c = d.getCursor();
		for (int i = 0; i < extra.length; i += 2) {
			IDataUtil.put(c, (String) extra[i], extra[i + 1]);
		}
		return d;
	}

	@Test
	void referenceDataDescriptorDescribesAndInvokesThroughSession() throws Exception {
		// The listed node carries the reference data under $REFERENCE_DATA$, as a server listing
		// of a referenceData service would.
		Values listed = Values.use(doc("node_nsName", "rd:orders", "node_type", "service", "svc_type", "referenceData",
				"$REFERENCE_DATA$", referenceData()));
		NSService d = ClientReferenceDataDescriptor.create(clientNs, listed, new ContextWrapper(server));
		ReferenceData rd = ((ClientReferenceDataDescriptor) d).getReferenceData();
		// The descriptor holds an unescaped tab, while getAsData below gives back the escaped
		// form.
		assertEquals("\t", rd.getColumnDelimiter());
		IData described = IDataUtil.getIData(d.getAsData().getCursor(), "$REFERENCE_DATA$");
		assertEquals("\\t", IDataUtil.getString(described.getCursor(), "columnDelimiter"));

		// The call goes through the session to the server's rows service, so "1,2,3" comes back as
		// count 3.
		IData out = d.invoke(doc("rows", "1,2,3"));
		assertEquals(3, IDataUtil.getInt(out.getCursor(), "count", 0));
		// The server-side failure comes back as a ServiceException that still carries the
		// service's message.
		ServiceException e = assertThrows(ServiceException.class, () -> d.invoke(doc()));
		assertTrue(e.getMessage().contains("rows is required"));

		// Created from a name alone, with no listed values, the descriptor still describes an
		// empty $REFERENCE_DATA$ entry.
		NSService empty = ClientReferenceDataDescriptor.create(clientNs, null, NSName.create("rd:new"),
				new ContextWrapper(server));
		assertNotNull(IDataUtil.getIData(empty.getAsData().getCursor(), "$REFERENCE_DATA$"));
		// A wrapper with no server cannot invoke.
		assertThrows(Exception.class, () -> new ContextWrapper(null).invoke("rd:orders", null, doc("rows", "1")));
	}

	@Test
	void plugInServiceRefreshesItsValuesAndRunsOnServer() throws Exception {
		// auditfields_input is set here so the test can check that creation drops it.
		Values listed = Values.use(doc("node_nsName", "rd:orders", "node_type", "service", "svc_type", "rows",
				"auditfields_input", "id"));
		NSService s = ClientPlugInService.create(clientNs, listed, new ContextWrapper(server));
		// The node keeps the very Values it was given, so the refresh below is seen through the
		// listed variable.
		assertSame(listed, s.getValues());
		assertNull(listed.get("auditfields_input"));
		assertEquals("rows", listed.get("svc_type"));
		// Two comma-separated rows, so the server answers with count 2.
		assertEquals(2, IDataUtil.getInt(s.invoke(doc("rows", "a,b")).getCursor(), "count", 0));
	}

	@Test
	void referenceDataRoundTripsAndNeedsItsFields() throws Exception {
		// Round trip: the copy is set from the data the first object gives back.
		ReferenceData rd = new ReferenceData();
		rd.setIData(referenceData("encodingType", "UTF-16"));
		ReferenceData copy = new ReferenceData();
		copy.setIData(rd.getIData());
		assertEquals("\t", copy.getColumnDelimiter());
		assertArrayEquals(new String[] { "id", "item" }, copy.getColumnNames());
		assertEquals("UTF-16", copy.getEncodingType());
		// The encoding name read back maps to the matching enum constant.
		assertEquals(ReferenceData.Encoding_Types.UTF_16, ReferenceData.Encoding_Types.findEncoding(copy.getEncodingType()));

		IData noColumns = referenceData();
		IDataUtil.remove(noColumns.getCursor(), "columnNames");
		// Without columnNames, setIData is rejected and the message names the missing field.
		ValidationException e = assertThrows(ValidationException.class, () -> new ReferenceData().setIData(noColumns));
		assertTrue(e.getMessage().contains("columnNames"), e.getMessage());
	}

	@Test
	void recordStubOfLoadedRecordIsPublishableOnlyWithEvent() {
		// The record is taken from the running server's namespace, so the stub gets the package
		// that loaded it.
		NSRecord rec = (NSRecord) server.getNamespace().getNode("rd:Order");
		NSRecordStub stub = new NSRecordStub(rec.getPackage(), rec.getNSName(), NSRecord.TYPE);
		assertEquals("Ref", stub.getPackage().getName());
		assertFalse(stub.isPublishableRecord());
		assertFalse(stub.isNotificationRecord());
	}
}
