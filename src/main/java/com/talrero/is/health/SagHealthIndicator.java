package com.talrero.is.health;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.health.ISHealth;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Base class for health indicators.
 *
 */
public abstract class SagHealthIndicator {

	public static final String STATUS_KEY = "status";
	public static final String EXCEPTION_KEY = "exception";

	private boolean enabled = false;
	protected String indicatorName;

	private Map<String, SagHealthIndicatorProperty> properties = new HashMap<>();

	public enum STATUS {
		UP("UP"), DOWN("DOWN");

		String eValue = null;

		STATUS(String value) {
			eValue = value;
		}

		@Override
		public String toString() {
			return eValue;
		}
	}

	/**
	 * Leaves the name null and the indicator disabled until setName, setFromIData or enable fill
	 * them in.
	 */
	public SagHealthIndicator() {
	}

	/**
	 * A named indicator is enabled as soon as it is built.
	 */
	public SagHealthIndicator(String name) {
		this.indicatorName = name;
		enable();
	}

	// methods to abstract
	public abstract boolean validateProperty(String name, String value) throws SagHealthIndicatorException;

	public abstract void doHealthCheck(ISHealth.Builder builder) throws SagHealthIndicatorException;

	public boolean isEnabled() {
		return enabled;
	}

	public void disable() {
		this.enabled = false;
	}

	public void enable() {
		this.enabled = true;
	}

	/**
	 * Only names are compared, so indicators of different subclasses with equal names are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SagHealthIndicator)) {
			return false;
		}
		SagHealthIndicator h = (SagHealthIndicator) o;
		// only compare type and name
		if (Objects.equals(h.getName(), getName())) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getName());
	}

	/**
	 * The properties document is always written, empty when there are no properties.
	 */
	public IData getAsIData() {
		IData indata = IDataFactory.create();
		IDataCursor idc = indata.getCursor();
		idc.insertAfter("classname", this.getClass().getName());
		idc.insertAfter("name", this.indicatorName);
		idc.insertAfter("enabled", Boolean.toString(enabled));

		// get the properties doc
		// or empty doc
		Set<String> keys = properties.keySet();
		IData prop = idc.insertDataAfter("properties");
		IDataCursor cur = prop.getCursor();
		for (String k : keys) {
			SagHealthIndicatorProperty p = properties.get(k);
			IData pdata = p.getAsIData();
			cur.insertAfter(k, pdata);
		}
		cur.destroy();

		int cnt = properties.size();
		// Derived from the count, e.g. zero properties gives "false" and two give "true".
		idc.insertAfter("hasProperties", (cnt > 0) ? "true" : "false");
		idc.destroy();
		return indata;
	}

	/**
	 * Merges into the existing state: a missing name keeps the current one, but a missing enabled
	 * flag disables.
	 */
	public void setFromIData(IData indata) {
		IDataCursor idc = indata.getCursor();

		if (idc.first("enabled")) {
			// Any text other than "true", ignoring case, yields false.
			enabled = Boolean.valueOf((String) idc.getValue());
		} else {
			enabled = false;
		}
		if (idc.first("name")) {
			indicatorName = (String) idc.getValue();
		}

		if (idc.first("properties")) {
			IData prop = (IData) idc.getValue();
			IDataCursor cur = prop.getCursor();
			// Entries that are not IData are skipped; keys not in the document keep their current
			// property.
			while (cur.next()) {
				String key = cur.getKey();
				Object obj = cur.getValue();
				SagHealthIndicatorProperty prty = null;
				if (obj instanceof IData) {
					prty = new SagHealthIndicatorProperty();
					prty.setFromIData((IData) obj);
					properties.put(key, prty);
				}
			}
			cur.destroy();
		}
		idc.destroy();
	}

	public String getName() {
		return indicatorName;
	}

	public void setName(String name) {
		this.indicatorName = name;
	}

	/**
	 * Get a property value
	 *
	 * @param key
	 *            - property name
	 * @return return the property value, null if it does not exist
	 */
	public String getProperty(String key) {
		if (properties.containsKey(key)) {
			return properties.get(key).getValue();
		}
		return null;
	}

	/**
	 * Set the value for a property key
	 *
	 * @param key
	 *            - new key value
	 * @param value
	 *            - new value
	 */
	public void setProperty(String key, String value) {
		setProperty(key, value, key);
	}

	/**
	 * Set the value for a property key
	 *
	 * @param key
	 *            - new key value
	 * @param value
	 *            - new value
	 * @param displayName
	 *            - display name representing the key value
	 */
	public void setProperty(String key, String value, String displayName) {
		// Null key or value is ignored. The display name is used only when the key is new; an
		// existing property keeps its own.
		if (key == null || value == null) {
			return;
		}
		SagHealthIndicatorProperty property = properties.get(key);
		if (property != null) {
			property.setValue(value);
		} else {
			properties.put(key, new SagHealthIndicatorProperty(value, displayName));
		}
	}

	/**
	 * Get the properties for this health indicator
	 *
	 * @return a map of properties
	 */
	public Map<String, SagHealthIndicatorProperty> getProperties() {
		// This is the live map, so changes through it affect this indicator.
		return properties;
	}

	/**
	 * Remove a property by key
	 *
	 * @param key
	 *            - property key (name)
	 */
	protected void removeProperty(String key) {
		properties.remove(key);
	}

	/**
	 * Report the exception cause chain and message to the health indicator details
	 *
	 * @param details
	 *            - map to add exception reporting to
	 * @param ex
	 *            - exception to report on
	 */
	protected void reportException(Map<String, Object> details, Throwable ex) {
		// Example: IOException caused by SocketException gives "java.io.IOException:
		// java.net.SocketException: " plus the outer message. Any earlier exception entry is
		// replaced.
		StringBuilder sb = new StringBuilder();
		Throwable cause = ex;
		sb.append(ex.getClass().getName());
		cause = ex.getCause();
		while (cause != null) {
			sb.append(": ").append(cause.getClass().getName());
			cause = cause.getCause();
		}
		sb.append(": ").append(ex.getLocalizedMessage());
		details.put(EXCEPTION_KEY, sb.toString());
	}

	/**
	 * Validates a percentage property value entered on the health indicators page
	 *
	 * @param value
	 *            - property value
	 * @return valid (true) or invalid
	 */
	protected boolean validatePercentPropertyValue(String value) throws SagHealthIndicatorException {
		// Only one or two characters pass, so 1 to 99 are accepted; "100" fails on length, "0" and
		// "-5" fail the sign check.
		if (value == null || value.length() <= 0 || value.length() >= 3) {
			return false;
		}
		int val = -1;
		try {
			val = Integer.parseInt(value);
		} catch (Exception ex) {
			return false;
		}
		if (val <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Validates an integer property value entered on the health indicators page
	 *
	 * @param value
	 *            - property value
	 * @return valid (true) or invalid
	 */
	protected boolean validateIntegerPropertyValue(String value) throws SagHealthIndicatorException {
		// Any positive int passes; values beyond Integer.MAX_VALUE fail to parse and are rejected.
		if (value == null || value.length() <= 0) {
			return false;
		}
		int val = -1;
		try {
			val = Integer.parseInt(value);
		} catch (Exception ex) {
			return false;
		}
		if (val <= 0) {
			return false;
		}
		return true;
	}
}
