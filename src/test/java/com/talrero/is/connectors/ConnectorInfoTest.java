/*
 * Builds a ConnectorInfo from an IData with nested service metadata, then checks it written back
 * as IData, copied into a SimpleAsset's source metadata, and compared with another instance.
 */
package com.talrero.is.connectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.talrero.is.dynamicvariables.assets.impl.SimpleAsset;
import com.talrero.is.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

class ConnectorInfoTest {

	/** Connector metadata read from IData with its services, written back and as asset metadata. */
	@Test
	void connectorMetadataToAndFromIData() {
		// The "note" entry is a String rather than an IData, so only the two IData entries become
		// services.
		IData services = IDataFactory.create(new Object[][] { { "getOrders", IDataFactory.create("method", "GET") },
				{ "note", "not a service" }, { "putOrder", IDataFactory.create("method", "PUT") } });
		IData in = IDataFactory.create(new Object[][] { { "id", "c1" }, { "type", "rest" }, { "className", "x.Conn" },
				{ "version", "2" }, { "displayName", "Shop" },
				{ "serviceMetadata", IDataFactory.create("services", services) } });
		ConnectorInfo info = new ConnectorInfo("shop", in);
		assertEquals(2, info.getServices().size());

		IDataMap out = new IDataMap(info.getAsIData());
		assertEquals("shop", out.get("connectorName"));
		assertEquals("x.Conn", out.get("className"));
		// Services are written as an IData array in input order, each carrying its name under
		// SERVICE_NAME_PARAM beside its original keys such as method.
		IData[] meta = (IData[]) out.get("serviceMetadata");
		assertEquals("getOrders", new IDataMap(meta[0]).get(ServiceInfo.SERVICE_NAME_PARAM));
		assertEquals("PUT", new IDataMap(meta[1]).get("method"));

		SimpleAsset asset = new SimpleAsset("connector", "shop", "Shop");
		info.addConnectorMetadata(asset);
		assertEquals("2", asset.getSourceMetadata().get("version"));
		// The second info lacks id, className, version and services yet is equal, so equality does
		// not depend on those fields.
		assertEquals(info, new ConnectorInfo("shop", IDataFactory.create("type", "rest")));
	}
}
