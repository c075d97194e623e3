/*
 * Converts untyped values into specific types with defaults. Every typed getter delegates to the
 * generic getAsType, passing the target class, its default and, for scalar, String and IDataMap
 * targets, a closure that converts other values. Single-argument overloads use a null default,
 * except getAsBoolean, which uses false.
 */
package com.talrero.is.util;

import com.talrero.is.lang.Closure;
import com.wm.data.IData;
import com.wm.util.Strings;

import java.math.BigDecimal;

public class DataConverter {

    @SuppressWarnings("unchecked")
    public static <Type> Type getAsType(Class cls, Object value, Type defVal, Closure<Object, Type> closure) {
        // Order matters: null gives defVal, an instance of cls is returned without conversion, and
        // only otherwise does the closure run. No closure, or a null result, falls back to defVal.
        if (value == null)
            return defVal;

        if (cls.isAssignableFrom(value.getClass()))
            return (Type) value;

        if (closure == null)
            return defVal;

        Type val = closure.invoke(value);
        return (val == null ? defVal : val);
    }

    /**
     * Without a closure only null and an instance of cls are handled, and any other value yields
     * defVal.
     */
    public static <Type> Type getAsType(Class cls, Object value, Type defVal) {
        return getAsType(cls, value, defVal, null);
    }

    public static Boolean getAsBoolean(Object value) {
        return getAsBoolean(value, false);
    }

    public static Boolean getAsBoolean(Object value, final Boolean defVal) {
        // Only Strings are parsed, so "TRUE" gives true while "yes" gives false rather than
        // defVal, and a non-String such as Integer 1 gives defVal.
        return getAsType(Boolean.class, value, defVal, val -> val instanceof String? Boolean.valueOf(val.toString()) : defVal);
    }

    public static IData getAsIData(Object value) {
        return getAsIData(value, null);
    }

    public static IData getAsIData(Object value, IData defVal) {
        // An IData[] is not an IData, so it gives defVal here.
        return getAsType(IData.class, value, defVal);
    }

    public static IData[] getAsIDataArray(Object value) {
        return getAsIDataArray(value, null);
    }

    public static IData[] getAsIDataArray(Object value, IData[] defVal) {
        return getAsType(IData[].class, value, defVal);
    }

    public static Integer getAsInteger(Object value) {
        return getAsInteger(value, null);
    }

    public static Integer getAsInteger(Object value, final Integer defVal) {
        // Any non-Integer is parsed from its toString, so Long 5 gives 5, while "5.0" or
        // "3000000000", which is beyond int range, throws NumberFormatException and yields defVal.
        return getAsType(Integer.class, value, defVal, val -> {
            try {
                return Integer.parseInt(val.toString());
            } catch (NumberFormatException e) {
                return defVal;
            }
        });
    }

    public static Long getAsLong(Object value) {
        return getAsLong(value, null);
    }

    public static Long getAsLong(Object value, final Long defVal) {
        // This works as getAsInteger does but with long range, so "3000000000" parses while "1e3"
        // gives defVal.
        return getAsType(Long.class, value, defVal, val -> {
            try {
                return Long.parseLong(val.toString());
            } catch (NumberFormatException e) {
                return defVal;
            }
        });
    }

    public static BigDecimal getAsBigDecimal(Object value) {
        return getAsBigDecimal(value, null);
    }

    public static BigDecimal getAsBigDecimal(Object value, final BigDecimal defVal) {
        return getAsType(BigDecimal.class, value, defVal, val -> {
            try {
                if (val instanceof BigDecimal)
                    return (BigDecimal) val;

                // Unparseable text yields defVal, as does a null result from the trimming helper.
                String decimalString = Strings.getAsTrimmedString(val);
                if (decimalString == null)
                    return defVal;
                return new BigDecimal(decimalString);
            } catch (NumberFormatException e) {
                return defVal;
            }
        });
    }

    public static String getAsString(Object value) {
        return getAsString(value, null);
    }

    public static String getAsString(Object val, String defVal) {
        // Any non-String becomes its toString, so Integer 7 gives "7".
        return getAsType(String.class, val, defVal, value -> value.toString());
    }

    public static String getAsNonEmptyString(Object value) {
        return getAsNonEmptyString(value, null);
    }

    public static String getAsNonEmptyString(Object val, String defVal) {
        // The default is applied only here, so both a null value and an empty string give defVal.
        String str = getAsString(val);
        return str == null || str.length() == 0 ? defVal : str;
    }

    public static String[] getAsStringArray(Object value) {
        return getAsStringArray(value, null);
    }

    public static String[] getAsStringArray(Object val, String[] defVal) {
        // There is no conversion, so the value must already be a String[], and an Object[] holding
        // strings gives defVal.
        return getAsType(String[].class, val, defVal);
    }

    public static Integer[] getAsIntegerArray(Object val, Integer[] defVal) {
        return getAsType(Integer[].class, val, defVal);
    }

    public static Long[] getAsLongArray(Object val, Long[] defVal) {
        return getAsType(Long[].class, val, defVal);
    }

    public static IDataMap getAsIDataMap(Object value) {
        return getAsIDataMap(value, null);
    }

    public static IDataMap getAsIDataMap(Object val, IDataMap defVal) {
        // A raw IData is wrapped in a new IDataMap, and any other non-IDataMap value gives defVal.
        return getAsType(IDataMap.class, val, defVal,
                value -> value instanceof IData ? new IDataMap((IData) value) : defVal);
    }

}
