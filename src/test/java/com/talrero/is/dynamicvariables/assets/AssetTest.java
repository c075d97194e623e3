/*
 * Serialises a SimpleAsset with one property group of typed properties through toIDataMap and
 * checks the State parsing and its error message.
 */
package com.talrero.is.dynamicvariables.assets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.talrero.is.dynamicvariables.DynamicVariablesException;
import com.talrero.is.dynamicvariables.assets.impl.IntegerProperty;
import com.talrero.is.dynamicvariables.assets.impl.KeystorePasswordProperty;
import com.talrero.is.dynamicvariables.assets.impl.SimpleAsset;
import com.talrero.is.util.IDataMap;
import com.wm.data.IData;

class AssetTest {

	/** An asset with a group of typed properties as IData; states read from their text. */
	@Test
	void assetDescribedAsIData() throws Exception {
		IntegerProperty port = new IntegerProperty("port", "port", "Port", true, false);
		port.setValue(5555);
		// Conditional visibility is written as an IData keyed by "mode", holding one IData per
		// allowed value, so the entry at index 1 is "tls".
		port.addConditionalVisibility("mode", List.of("tcp", "tls"));
		KeystorePasswordProperty pass = new KeystorePasswordProperty("ks.pass", "pass", "Password", false) {
		};
		pass.setValue("s");
		SimpleAsset asset = new SimpleAsset("jdbc", "pool1", "Pool 1");
		asset.setState(State.ENABLED);
		asset.addPropertyGroup(new IAssetPropertyGroup() {
			public String getName() {
				return "conn";
			}

			public String getDisplayName() {
				return "Connection";
			}

			public List<IAssetProperty> getProperties() {
				return List.of(port, pass);
			}
		});

		// With true the groups are included, and the state is written as its display text
		// "Enabled"; with false the groups are left out.
		IDataMap a = asset.toIDataMap(true);
		assertEquals("Enabled", a.get("state"));
		IData[] props = (IData[]) new IDataMap(((IData[]) a.get("groups"))[0]).get("properties");
		IDataMap p0 = new IDataMap(props[0]), p1 = new IDataMap(props[1]);
		assertEquals(5555, p0.get("value"));
		assertEquals(PropertyType.INTEGER, p0.get("type"));
		assertEquals("tls", new IDataMap(((IData[]) new IDataMap((IData) p0.get("conditionalVisibility")).get("mode"))[1]).get("value"));
		assertEquals(PropertyType.KEYSTORE_PASSWORD, p1.get("type"));
		// A keystore password property is marked secret in its IData.
		assertEquals(true, p1.get("secret"));
		assertNull(asset.toIDataMap(false).get("groups"));

		// The text is matched without regard to case: "not applicable" gives NOT_APPLICABLE.
		assertEquals(State.NOT_APPLICABLE, State.fromValue("not applicable"));
		// Any other text fails with a message listing every valid value.
		assertEquals("Not a valid state for an asset on. Valid values are 'Enabled', 'Disabled', 'Suspended', 'Not applicable' and 'Unknown'.",
				assertThrows(DynamicVariablesException.class, () -> State.fromValue("on")).getMessage());
	}
}
