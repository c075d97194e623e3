package com.wm.lang.ns.openapi;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.talrero.is.util.DataConverter;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/**
 * The OpenAPI (JSON schema) constraints of a field or document type, as
 * {@link com.wm.lang.ns.NSField#getJsonSchemaProperties()} holds them. The IData form uses the
 * OpenAPI keywords (<code>type</code>, <code>format</code>, <code>minLength</code>,
 * <code>enum</code>, <code>allOf</code>, ...) plus <code>flatten</code>. Composed entries name
 * document types, as <code>doc:type</code>, <code>object(doc:type)</code> or
 * <code>array[doc:type{...}]</code>, or plain types such as <code>string($date)</code> and
 * <code>number($double)</code>.
 * <code>additionalProperties</code> is "true", "false" or a document type name. Enum values
 * are typed like the values they are compared with; date enums stay ISO strings.
 */
public class OpenAPIProperties {

	private String type;
	private String format;
	private String pattern;
	private String not;
	private String[] allOf;
	private String[] anyOf;
	private String[] oneOf;
	private String additionalProperties;
	private Integer minProperties;
	private Integer maxProperties;
	private Integer minItems;
	private Integer maxItems;
	private Integer minLength;
	private Integer maxLength;
	private Boolean uniqueItems;
	private Boolean exclusiveMaximum;
	private Boolean exclusiveMinimum;
	private Boolean flatten;
	private BigDecimal multipleOf;
	private BigDecimal maximum;
	private BigDecimal minimum;
	private List<Object> enumProperty;

	public OpenAPIProperties(IData data) {
		IDataCursor c = data.getCursor();
		type = IDataUtil.getString(c, "type");
		format = IDataUtil.getString(c, "format");
		pattern = IDataUtil.getString(c, "pattern");
		not = IDataUtil.getString(c, "not");
		allOf = IDataUtil.getStringArray(c, "allOf");
		anyOf = IDataUtil.getStringArray(c, "anyOf");
		oneOf = IDataUtil.getStringArray(c, "oneOf");
		additionalProperties = IDataUtil.getString(c, "additionalProperties");
		minProperties = DataConverter.getAsInteger(IDataUtil.get(c, "minProperties"));
		maxProperties = DataConverter.getAsInteger(IDataUtil.get(c, "maxProperties"));
		minItems = DataConverter.getAsInteger(IDataUtil.get(c, "minItems"));
		maxItems = DataConverter.getAsInteger(IDataUtil.get(c, "maxItems"));
		minLength = DataConverter.getAsInteger(IDataUtil.get(c, "minLength"));
		maxLength = DataConverter.getAsInteger(IDataUtil.get(c, "maxLength"));
		uniqueItems = DataConverter.getAsBoolean(IDataUtil.get(c, "uniqueItems"), null);
		exclusiveMaximum = DataConverter.getAsBoolean(IDataUtil.get(c, "exclusiveMaximum"), null);
		exclusiveMinimum = DataConverter.getAsBoolean(IDataUtil.get(c, "exclusiveMinimum"), null);
		flatten = DataConverter.getAsBoolean(IDataUtil.get(c, "flatten"), null);
		multipleOf = DataConverter.getAsBigDecimal(IDataUtil.get(c, "multipleOf"));
		maximum = DataConverter.getAsBigDecimal(IDataUtil.get(c, "maximum"));
		minimum = DataConverter.getAsBigDecimal(IDataUtil.get(c, "minimum"));
		Object e = IDataUtil.get(c, "enum");
		if (e instanceof Object[]) {
			enumProperty = new ArrayList<Object>();
			for (Object o : (Object[]) e) {
				enumProperty.add(o instanceof String ? typed((String) o) : o);
			}
		}
		c.destroy();
	}

	/** A date as an ISO date (isDate) or an ISO date-time with offset, in the local zone. */
	public static String dateToString(Date date, boolean isDate) {
		return (isDate ? DateTimeFormatter.ISO_LOCAL_DATE : DateTimeFormatter.ISO_OFFSET_DATE_TIME)
				.format(date.toInstant().atZone(ZoneId.systemDefault()));
	}

	/** An enum text as the kind of value the type and format give; dates and strings stay text. */
	private Object typed(String s) {
		try {
			if ("integer".equals(type)) {
				return "int32".equals(format) ? (Object) Integer.valueOf(s)
						: "int64".equals(format) ? (Object) Long.valueOf(s) : new BigInteger(s);
			}
			if ("number".equals(type)) {
				return "float".equals(format) ? (Object) Float.valueOf(s)
						: "double".equals(format) ? (Object) Double.valueOf(s) : new BigDecimal(s);
			}
			if ("boolean".equals(type)) {
				return Boolean.valueOf(s);
			}
		} catch (NumberFormatException e) {
			// kept as text
		}
		return s;
	}

	public String getType() { return type; }
	public String getFormat() { return format; }
	public String getPattern() { return pattern; }
	public String getNot() { return not; }
	public String[] getAllOf() { return allOf; }
	public String[] getAnyOf() { return anyOf; }
	public String[] getOneOf() { return oneOf; }
	public String getAdditionalProperties() { return additionalProperties; }
	public Integer getMinProperties() { return minProperties; }
	public Integer getMaxProperties() { return maxProperties; }
	public Integer getMinItems() { return minItems; }
	public Integer getMaxItems() { return maxItems; }
	public Integer getMinLength() { return minLength; }
	public Integer getMaxLength() { return maxLength; }
	public Boolean getUniqueItems() { return uniqueItems; }
	public Boolean getExclusiveMaximum() { return exclusiveMaximum; }
	public Boolean getExclusiveMinimum() { return exclusiveMinimum; }
	public Boolean getFlatten() { return flatten; }
	public BigDecimal getMultipleOf() { return multipleOf; }
	public BigDecimal getMaximum() { return maximum; }
	public BigDecimal getMinimum() { return minimum; }
	public List getEnumProperty() { return enumProperty; }
}
