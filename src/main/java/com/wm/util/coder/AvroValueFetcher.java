/*
 * Maps values between the Java shapes used in this package and the objects Avro's generic API
 * reads and writes, choosing a converter by the schema's type. getAvroValue and getJavaValue look
 * up a converter in a static table filled once at class load. Schemas whose type has no entry, and
 * null schemas, pass values through untouched. Bytes and fixed schemas with a decimal logical type
 * go through DecimalConversion, turning a Double into two's-complement bytes and back. The array
 * and map converters call getAvroValue or getJavaValue on their elements, and on the Java side
 * maps are IData arrays of key/value documents.
 */
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.avro.Conversions;
import org.apache.avro.LogicalType;
import org.apache.avro.LogicalTypes;
import org.apache.avro.Schema;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericFixed;
import org.apache.avro.util.Utf8;

/**
 * Converts values between their Avro and Java representations for a given Schema
 *
 *
 */
public class AvroValueFetcher {

	/**
	 * Filled only by the static block and read afterwards. Types with no entry here, such as INT,
	 * LONG, DOUBLE, BOOLEAN, RECORD and UNION, have no converter.
	 */
	private static HashMap<Schema.Type, TypeConverter> converters;
    private static final String DECIMAL = "decimal";

	static {
			converters = new HashMap<Schema.Type, TypeConverter>();
			converters.put(Schema.Type.BYTES, new BytesConverter());
		converters.put(Schema.Type.ENUM, new EnumConverter());
		converters.put(Schema.Type.ARRAY, new ArrayConverter());
		converters.put(Schema.Type.MAP, new MapConverter());
		converters.put(Schema.Type.STRING, new StringConverter());
		converters.put(Schema.Type.FIXED, new FixedConverter());
	}


	/**
	 * A union schema has no converter, so a value under a union is returned as given, without its
	 * branch being resolved.
	 */
	public static Object getAvroValue(Schema schema, Object input) {
		if(schema == null)
			return input;

		// For example, a STRING schema picks StringConverter, while a LONG schema finds nothing
		// and falls through to return input unchanged.
		TypeConverter typeConverter = converters.get(schema.getType());
		if(typeConverter != null)
			return typeConverter.convertToAvro(schema, input);
		return input;
	}

	public static Object getJavaValue(Schema schema, Object input) {
		if(schema == null)
			return input;

		TypeConverter typeConverter = converters.get(schema.getType());
		if(typeConverter != null)
			return typeConverter.convertToJava(schema, input);
		return input;
	}


	interface TypeConverter {
		public Object convertToAvro(Schema schema, Object input);
		public Object convertToJava(Schema schema, Object input);
	}



	/**
	 * Avro may hand back a Utf8 rather than a String, so only the Java direction converts.
	 */
	static class StringConverter implements TypeConverter {
			@Override
			public Object convertToAvro(Schema schema, Object input) {
				return input;
			}

			@Override
			public Object convertToJava(Schema schema, Object val) {

				if(val == null)
					return val;

				// Turns a Utf8, or any other CharSequence, into a plain String.
				return val.toString();
			}

	}


	static class BytesConverter implements TypeConverter {
			@Override
			public Object convertToAvro(Schema schema, Object input) {
				// A null becomes an empty buffer rather than null, so a bytes field is never
				// written as a missing value.
				if(input == null)
					return ByteBuffer.wrap(new byte[0]);

                LogicalType logicalType = schema.getLogicalType();
                if (logicalType!=null && DECIMAL.equals(logicalType.getName())) {
                    return convertDecimalToBytes(schema, input, logicalType, false);
                } else {
				// Any non-null input that is not byte[] fails here with ClassCastException.
				return ByteBuffer.wrap((byte[]) input);
			}
			}

			@Override
			public Object convertToJava(Schema schema, Object output) {
				if (output == null)
					return output;
				if(output instanceof ByteBuffer) {
					ByteBuffer val = (ByteBuffer) output;
                    LogicalType logicalType = schema.getLogicalType();
                    if (logicalType!=null && DECIMAL.equals(logicalType.getName())) {
                        return convertBytesToDecimal(schema, output, logicalType, false);
                    } else {
					// array() returns the buffer's backing array itself, whole, not a copy of the
					// bytes between position and limit.
					return val.array();
					}
				}
				return output;
			}

	}

	static class FixedConverter implements TypeConverter {

			@Override
			public Object convertToAvro(Schema schema, Object input) {
				// A null input yields null, not a GenericData.Fixed.
				if(input == null) {
					return null;
				}
                LogicalType logicalType = schema.getLogicalType();
                if (logicalType!=null && DECIMAL.equals(logicalType.getName())) {
                    // With isFixed set, toFixed pads the two's-complement value with sign bytes up
                    // to the fixed schema's size.
                    return convertDecimalToBytes(schema, input, logicalType, true);
                } else {
                    // Any non-null input that is not byte[] fails here with ClassCastException.
                    return new GenericData.Fixed(schema, (byte[]) input);
                }
			}

			@Override
			public Object convertToJava(Schema schema, Object output) {
				if (output == null) {
					return output;
				}
				if (output instanceof GenericFixed) {
					GenericFixed fixed = (GenericFixed)output;
                    LogicalType logicalType = schema.getLogicalType();
                    if (logicalType!=null && DECIMAL.equals(logicalType.getName())) {
                        return convertBytesToDecimal(schema, output, logicalType, true);
                    } else {
						return fixed.bytes();
					}
				}
				return output;
			}

	}



	private static final int BYTES = Long.SIZE / Byte.SIZE;


	/**
	 * The input must be a Double. For example, with precision 5 and scale 2, 12.5 becomes "12.5",
	 * then 12.50 after setScale. Its unscaled value 1250 is written as the bytes 0x04 0xE2.
	 */
	private static Object convertDecimalToBytes(Schema schema, Object input, LogicalType logicalType, boolean isFixed) {

		Double val = (Double)input;
		int precision = ((LogicalTypes.Decimal)logicalType).getPrecision();
		int scale = ((LogicalTypes.Decimal)logicalType).getScale();
		// UNNECESSARY makes rounding an error: a value with more significant digits than the
		// precision allows throws ArithmeticException instead of being rounded.
		MathContext mathContext = new MathContext(precision, RoundingMode.UNNECESSARY);
		// Parsing Double.toString keeps the short decimal text, so 0.1 stays 0.1 rather than the
		// long binary expansion new BigDecimal(double) would give.
		BigDecimal bigDecimal = new BigDecimal(Double.toString(val), mathContext);
		// Adding trailing zeros always succeeds, but dropping a nonzero digit throws: 1.234 at
		// scale 2 raises ArithmeticException.
		bigDecimal = bigDecimal.setScale(scale, RoundingMode.UNNECESSARY);
		Conversions.DecimalConversion decimalConversion = new Conversions.DecimalConversion();
		return (isFixed) ? decimalConversion.toFixed(bigDecimal, schema, logicalType)
						 : decimalConversion.toBytes(bigDecimal, schema, logicalType);

	}

	/**
	 * Decodes the two's-complement unscaled value that convertDecimalToBytes writes. Inputs that
	 * are neither ByteBuffer nor GenericFixed come back unchanged. Digits beyond double precision
	 * are lost by doubleValue.
	 */
	private static Object convertBytesToDecimal(Schema schema, Object output, LogicalType logicalType, boolean isFixed) {
		Conversions.DecimalConversion decimalConversion = new Conversions.DecimalConversion();
		if (output instanceof ByteBuffer) {
			// duplicate() gives the decoder its own position, so reading does not move the
			// caller's buffer.
			return decimalConversion.fromBytes(((ByteBuffer) output).duplicate(), schema, logicalType).doubleValue();
		}
		if (output instanceof GenericFixed) {
			return decimalConversion.fromFixed((GenericFixed) output, schema, logicalType).doubleValue();
		}
		return output;
	}

	static class EnumConverter implements TypeConverter {

			@Override
			public Object convertToAvro(Schema schema, Object input) {
				if(input == null || input instanceof String)
					return new GenericData.EnumSymbol(schema, (String) input);
				// Any other non-String value is stored as its toString text, so an enum constant
				// or a number is accepted if its text matches a symbol.
				return new GenericData.EnumSymbol(schema, input.toString());
			}

			@Override
			public Object convertToJava(Schema schema, Object input) {
				// Returns the symbol name as a String. The input is cast without a check, so it
				// must be an EnumSymbol.
				GenericData.EnumSymbol enumVal = (GenericData.EnumSymbol) input;
				return enumVal.toString();
			}

	}


	static class ArrayConverter implements TypeConverter {
			@Override
			public Object convertToAvro(Schema schema, Object input) {
				// The input must be an Object[]. Arrays.asList returns a fixed-size view backed by
				// a copy of that array, with each element converted against the element schema.
				if (input == null)
					return null;
				Object[] elements = (Object[]) input;
				Object[] converted = new Object[elements.length];
				for (int i = 0; i < elements.length; i++) {
					// Elements that are already Avro values, as getJavaValue leaves fixed, map and
					// array elements, are kept.
					converted[i] = (elements[i] instanceof GenericContainer || elements[i] instanceof Map)
							? elements[i] : getAvroValue(schema.getElementType(), elements[i]);
				}
				return Arrays.asList(converted);
			}

			@SuppressWarnings("unchecked")
			@Override
			public Object convertToJava(Schema schema, Object input) {
				Schema elementType = schema.getElementType();

				// The cast is unchecked, so the input must be a GenericData.Array or null. Null
				// falls through to the final return.
				GenericData.Array<Object> obj = (GenericData.Array<Object>)input;
				if (obj != null) {
					int size = obj.size();
					// Unions are resolved up front in the case that the value for "element" is a union, as union handling
					// needs a concrete schema below to resolve the values properly
					if (elementType.getType() == Schema.Type.UNION) {
						List<Schema> possibleTypes = elementType.getTypes();
						int nonNullCount = 0;
						for (Schema possibleType : possibleTypes) {
							if (possibleType.getType() != Schema.Type.NULL) {
								nonNullCount++;
							}
						}
						// If there is only 1 type in the union, then always resolve that
						if (possibleTypes.size() == 1) {
							elementType = possibleTypes.get(0);
						// If there are 2 possible types and 1 is a null, then resolve the type to the other one
						} else if (possibleTypes.size() == 2 && nonNullCount == 1) {
							// For example, ["null","string"] resolves to string. A union such as
							// ["int","string"] is left as is and reaches the Object[] branch.
							elementType = possibleTypes.get(0).getType() == Schema.Type.NULL ? possibleTypes.get(1) : possibleTypes.get(0);
						}
					}

					// Each branch builds a typed array of the same length, keeping null elements
					// as null. The casts mean each element must already be the matching boxed
					// type.
					if (elementType.getType() == Schema.Type.STRING || elementType.getType() == Schema.Type.ENUM) {
						String[] strValue = new String[size];
						for (int i = 0; i < size; i++) {
							Object element = obj.get(i);
							strValue[i] = element != null ? element.toString() : null;
						}
						return strValue;
					} else if (elementType.getType() == Schema.Type.INT) {
						Integer[] arrayValue = new Integer[size];
						for (int i = 0; i < size; i++) {
							Object element = obj.get(i);
							arrayValue[i] = element != null ? (Integer)element : null;
						}
						return arrayValue;
					} else if (elementType.getType() == Schema.Type.LONG) {
						Long[] arrayValue = new Long[size];
						for (int i = 0; i < size; i++) {
							Object element = obj.get(i);
							arrayValue[i] = element != null ? (Long)element : null;
						}
						return arrayValue;
					} else if (elementType.getType() == Schema.Type.FLOAT) {
						Float[] arrayValue = new Float[size];
						for (int i = 0; i < size; i++) {
							Object element = obj.get(i);
							arrayValue[i] = element != null ? (Float)element : null;
						}
						return arrayValue;
					} else if (elementType.getType() == Schema.Type.DOUBLE) {
						Double[] arrayValue = new Double[size];
						for (int i = 0; i < size; i++) {
							Object element = obj.get(i);
							arrayValue[i] = element != null ? (Double)element : null;
						}
						return arrayValue;
					} else if (elementType.getType() == Schema.Type.BYTES) {
						byte[][] arrayValue = new byte[size][];
						for (int i = 0; i < size; i++) {
							Object element = obj.get(i);
							// Each ByteBuffer gives up its whole backing array, as in
							// BytesConverter.
							arrayValue[i] = element != null ? ((ByteBuffer)element).array() : null;
						}
						return arrayValue;
					} else if (elementType.getType() == Schema.Type.BOOLEAN) {
						Boolean[] arrayValue = new Boolean[size];
						for (int i = 0; i < size; i++) {
							Object element = obj.get(i);
							arrayValue[i] = element != null ? (Boolean)element : null;
						}
						return arrayValue;
					} else {
						// Records, maps, fixed, nested arrays and unresolved unions are copied as
						// the Avro objects themselves, with no recursion into getJavaValue.
						Object[] arrayValue = new Object[size];
						for (int i = 0; i < size; i++) {
							arrayValue[i] = obj.get(i);
						}
						return arrayValue;
					}
				}
				return input;
			}
	}



	static class MapConverter implements TypeConverter {
			@Override
			public Object convertToAvro(Schema schema, Object input) {

				if(input != null) {
					// Each IData must hold a "key" string and a "value". The value is converted
					// against the map's value schema.
					IData[] iDataArray = (IData[]) input;
					// The capacity is twice the entry count, so filling the map does not trigger a
					// resize.
					HashMap<String, Object> hashMap = new HashMap<String, Object>(iDataArray.length*2);
					for (IData iData2 : iDataArray) {
						String key = IDataUtil.getString(iData2.getCursor(), "key");
						Object val = IDataUtil.get(iData2.getCursor(), "value");
						Object value = getAvroValue(schema.getValueType(), val);
						// A duplicate key overwrites the earlier entry, so the last one wins. A
						// missing key is stored under null.
						hashMap.put(key, value);
					}
					return hashMap;
				}
				return null;
			}

			@SuppressWarnings("unchecked")
			@Override
			public Object convertToJava(Schema schema, Object input) {
				if(input != null) {
					// Avro map keys come back as Utf8, which is why each key is converted with
					// toString below.
					Map<Utf8, Object> map = (Map<Utf8, Object>) input;
					Set<Map.Entry<Utf8, Object>> entrySet = map.entrySet();
					// The output array has exactly map.size() slots, and entries fill it in the
					// map's iteration order.
					IData[] output = new IData[map.size()];
					int i = 0;
					for (Map.Entry<Utf8, Object> entry : entrySet) {
						IData iData = IDataFactory.create();

						String key = entry.getKey() != null ? entry.getKey().toString() : null;
						IDataUtil.put(iData.getCursor(), "key", key);
						// Each value is converted through getJavaValue, so nested maps become
						// IData arrays and enums become strings.
						IDataUtil.put(iData.getCursor(), "value", getJavaValue(schema.getValueType(), entry.getValue()));

						output[i++] = iData;
					}
					return output;
				}
				return null;
			}


	}

}
