/*
 * Holds a health indicator property as a string value plus its display name, and copies both to
 * and from an IData document under the keys value and displayName.
 */
package com.talrero.is.health;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

/**
 * Class representing new health indicator properties
 *
 */
public class SagHealthIndicatorProperty {

	/*
	 * See resources/SagHealthIndicatorPropertyBundle for displayable names
	 */

	private String value;
	private String displayName;

	public SagHealthIndicatorProperty() {
	}

	public SagHealthIndicatorProperty(String value, String displayName) {
		this.value = value;
		this.displayName = displayName;
	}

	/**
	 * Writes value and then displayName into a new document, the same layout that setFromIData
	 * reads back.
	 */
	public IData getAsIData() {
		IData data = IDataFactory.create();
		IDataCursor idc = data.getCursor();
		idc.insertAfter("value", value);
		idc.insertAfter("displayName", displayName);
		idc.destroy();
		return data;
	}

	/**
	 * A field whose key is absent keeps its current value, so a partial document updates only what
	 * it holds; a non-string value under either key fails the cast.
	 */
	public void setFromIData(IData data) {
		IDataCursor idc = data.getCursor();
		if (idc.first("value")) {
			value = (String) idc.getValue();
		}
		if (idc.first("displayName")) {
			displayName = (String) idc.getValue();
		}
		idc.destroy();
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
