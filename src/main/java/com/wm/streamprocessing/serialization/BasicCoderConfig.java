/*
 * Keeps the string settings of one coder type, keyed by the names a subclass passes in.
 * setFromData fills them from an IData, and getTypeData returns the non-null ones as a "nameValue"
 * array of name/value pairs. getAsData adds the type, its display value and each setting as a
 * plain key. The constructor loads its data at once.
 */
package com.wm.streamprocessing.serialization;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The common part of the coder configurations whose settings are plain string
 * parameters: they are read from plain keys and given back as name/value
 * pairs, the form CoderConfig.newInstance flattens.
 */
abstract class BasicCoderConfig implements CoderConfig {

	private final CoderType type;
	private final String[] names;
	/**
	 * A LinkedHashMap keeps the order of the names, so the pairs and keys come out in that order.
	 */
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	BasicCoderConfig(CoderType type, IData typeData, String... names) {
		this.type = type;
		this.names = names;
		setFromData(typeData);
	}

	@Override
	public CoderType getCoderType() {
		return type;
	}

	/** Null data leaves the parameters unchanged. */
	@Override
	public void setFromData(IData data) {
		if (data != null) {
			IDataCursor ic = data.getCursor();
			for (String name : names) {
				// Every listed name is written from this data, so a second call replaces all
				// earlier values instead of merging with them.
				parameters.put(name, IDataUtil.getString(ic, name));
			}
			ic.destroy();
		}
	}

	@Override
	public IData getTypeData() {
		List<IData> nameValue = new ArrayList<IData>();
		for (String name : names) {
			String value = parameters.get(name);
			// Settings with no value are left out, so only the ones set become pairs.
			if (value != null) {
				IData pair = IDataFactory.create();
				IDataCursor ic = pair.getCursor();
				IDataUtil.put(ic, "name", name);
				IDataUtil.put(ic, "value", value);
				ic.destroy();
				nameValue.add(pair);
			}
		}
		IData data = IDataFactory.create();
		IDataCursor ic = data.getCursor();
		IDataUtil.put(ic, "nameValue", nameValue.toArray(new IData[0]));
		ic.destroy();
		return data;
	}

	@Override
	public IData getAsData() {
		IData data = IDataFactory.create();
		IDataCursor ic = data.getCursor();
		IDataUtil.put(ic, "type", type.toString());
		IDataUtil.put(ic, "type_display", type.displayValue());
		// The same settings appear twice in the result: once as nameValue pairs and once as plain
		// keys below.
		IDataUtil.put(ic, "parameters", getTypeData());
		for (String name : names) {
			IDataUtil.put(ic, name, parameters.get(name));
		}
		ic.destroy();
		return data;
	}
}
