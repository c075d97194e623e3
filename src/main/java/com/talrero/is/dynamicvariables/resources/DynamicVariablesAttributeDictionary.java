/*
 * Translates attribute names used by the REST interface into internal configuration names, per
 * asset type, from a fixed table built once at class load; only "jdbc" has entries.
 */
package com.talrero.is.dynamicvariables.resources;

import java.util.HashMap;
import java.util.Map;

/**
 * A Dictionary for Dynamic Variables Attribute resolution
 */
public final class DynamicVariablesAttributeDictionary {

    /**
     * Outer key is the asset type and inner map goes from REST attribute name to internal name; it
     * is filled only by the static block below.
     */
    private static Map<String, Map<String, String>> restToInternalAttributes = new HashMap<>();
    static {
        Map<String, String> jdbcAttributes = new HashMap<>();
        jdbcAttributes.put("driver", "driverAlias");
        jdbcAttributes.put("url", "dbURL");
        jdbcAttributes.put("uid", "userid");
        jdbcAttributes.put("idleMilliseconds", "expireTime");
        jdbcAttributes.put("minConnections", "minConns");
        jdbcAttributes.put("maxConnections", "maxConns");
        jdbcAttributes.put("spyParms", "spyparms");
        jdbcAttributes.put("snoopParms", "snoopparms");
        jdbcAttributes.put("spyEnabled", "spyenabled");
        jdbcAttributes.put("snoopEnabled", "snoopenabled");
        jdbcAttributes.put("poolThresholdPercentage", "poolThreshold");
        restToInternalAttributes.put("jdbc", jdbcAttributes);
    }

    /**
     * Returns the internal name, or the attribute unchanged when the asset type or attribute has
     * no entry: ("jdbc","url") gives "dbURL", ("jdbc","user") gives "user", and a null asset type
     * yields null from HashMap.get, so the attribute is returned.
     */
    public static String resolveAttributeFromRestToInternal(String assetType, String attribute) {
        if (restToInternalAttributes.get(assetType) != null)
            return restToInternalAttributes.get(assetType).getOrDefault(attribute, attribute);
        else
            return attribute;
    }
}
