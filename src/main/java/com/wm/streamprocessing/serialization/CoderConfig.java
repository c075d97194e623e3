package com.wm.streamprocessing.serialization;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * Coder configuration interface
 *
 */
public interface CoderConfig {
	
	/**
	 * Defines the CoderTypes
	 */
	public static enum CoderType {
		RAW("raw"),
		NONE("none"),
		STRING("String"),
		INTEGER("Integer"),
		LONG("Long"),
		DOUBLE("Double"),
		FLOAT("Float"),
		XML("XML"),
		JSON("JSON"),
		AVRO("Avro");

		private final String display;

		private CoderType(String d) {
			this.display = d;
		}

		/**
		 * Convenience method to returns a CoderType for the String value
		 * provided.
		 * 
		 * @param s
		 *            CoderType name
		 * @return the CoderType for the name (or STRING if the name is null or
		 *         empty)
		 */
		public static CoderType value(String s) {
			// Null or empty selects STRING. Other names are upper-cased before matching, so "avro"
			// gives AVRO. An unknown name makes valueOf throw IllegalArgumentException.
			if (s == null || s.length() < 1) {
				return STRING;
			} else {
				return valueOf(s.toUpperCase());
			}
		}

		public String displayValue() {
			return display;
		}
	};

	/**
	 * Returns the coder type for this configuration
	 * 
	 * @return CoderType
	 */
	public CoderType getCoderType();

	/**
	 * Returns the input data for the type
	 * 
	 * @return IData containing the type parameters
	 */
	public IData getTypeData();

	/**
	 * Returns the data description for this coder
	 * 
	 * @return IData describing the coder configuration
	 */
	public IData getAsData();

	
	/**
	 * Configures the coder with the specified IData.
	 * @param data
	 */
	public void setFromData(IData data);

	/**
	 * Convenience method that will return the correct CoderConfig based on the
	 * values in IData. Note that the name=value pairs in the IData 'parameters'
	 * must be supported config options for the coder used.
	 * 
	 * @param data
	 * @return CoderConfig
	 */
	public static CoderConfig newInstance(IData data) {
		// With null data the type stays null, which resolves to STRING with null parameters.
		String type = null;
		IData typeData = null;
		if (data != null) {
			IDataCursor ic = data.getCursor();
			type = IDataUtil.getString(ic, "type");
			typeData = IDataUtil.getIData(ic, "parameters");
		}

		// copy the name/value pairs into the parameters as plain entries
		if (typeData != null) {
			IDataCursor ic = typeData.getCursor();
			// A pair name=count, value=100 becomes the plain key count with value 100, which is
			// what the config constructors read. Pairs with an empty or null name or value are
			// skipped.
			IData[] nameValues = IDataUtil.getIDataArray(ic, "nameValue");
			if (nameValues != null) {
				for (IData nameValue : nameValues) {
					if (nameValue != null) {
						ic = nameValue.getCursor();
						String name = IDataUtil.getString(ic, "name");
						String value = IDataUtil.getString(ic, "value");
						if (name != null && name.length() > 0 && value != null && value.length() > 0) {
							ic = typeData.getCursor();
							// Removing first leaves the pair's value as the only entry under that
							// name.
							IDataUtil.remove(ic, name);
							IDataUtil.put(ic, name, value);
						}
					}
				}
			}
		}

		CoderType realType = CoderType.value(type);
		return CoderConfig.newInstance(realType, typeData);
	}

	public static CoderConfig newInstance(CoderType coderType, IData typeData) {
		// The IData overload never gets here, since CoderType.value never returns null.
		if (coderType == null) {
			return new RawCoderConfig();
		}
		switch (coderType) {
		// RAW and NONE ignore typeData.
		case RAW:
			return new RawCoderConfig();
		case NONE:
			return new NoCoderConfig();
		case STRING:
			return new StringCoderConfig(typeData);
		case INTEGER:
			return new IntegerCoderConfig(typeData);
		case LONG:
			return new LongCoderConfig(typeData);
		case DOUBLE:
			return new DoubleCoderConfig(typeData);
		case FLOAT:
			return new FloatCoderConfig(typeData);
		case XML:
			return new XMLCoderConfig(typeData);
		case JSON:
			return new JSONCoderConfig(typeData);
		case AVRO:
			return new AvroCoderConfig(typeData);
		default:
			throw new IllegalArgumentException("Cannot create Coder invalid config type: "+coderType);
		}
	}
	
}
