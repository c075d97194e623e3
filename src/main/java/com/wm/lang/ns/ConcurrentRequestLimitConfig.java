/*
 * Holds one service's concurrency limit: its name, the maximum number of concurrent requests, and
 * whether the limit is enabled. It converts to and from IData, storing numbers and booleans as
 * strings. The Values methods route through the IData methods, so both encodings follow the same
 * rules. Equality and hashing use the service name alone.
 */
package com.wm.lang.ns;

import com.talrero.is.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import java.util.Objects;

public class ConcurrentRequestLimitConfig implements IDataPortable, ValuesCodable {

    public static final String SERVICE_NAME = "serviceName";
    public static final String MAX_CONCURRENT_REQUESTS = "maxConcurrentRequests";
    public static final String CONCURRENT_REQUEST_LIMIT_ENABLED = "concurrentRequestLimitEnabled";

    // Service/client asset ID to be associated with concurrency request threshold values
    private String serviceName = null;

    // Maximum concurrent requests value for this asset
    private long maxConcurrentRequests = DEFAULT_MAX_CONCURRENT_REQUESTS;

    // Boolean indicating if concurrent request thresholds are enabled
    private boolean concurrentRequestLimitEnabled = false;

    /**
     * Serves as the initial value of maxConcurrentRequests and as the fallback that setFromData
     * passes to getAsLong.
     */
    public static final long DEFAULT_MAX_CONCURRENT_REQUESTS = 20L;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public long getMaxConcurrentRequests() {
        return maxConcurrentRequests;
    }

    public void setMaxConcurrentRequests(long maxConcurrentRequests) {
        this.maxConcurrentRequests = maxConcurrentRequests;
    }

    public boolean isConcurrentRequestLimitEnabled() {
        return concurrentRequestLimitEnabled;
    }

    public void setConcurrentRequestLimitEnabled(boolean concurrentRequestLimitEnabled) {
        this.concurrentRequestLimitEnabled = concurrentRequestLimitEnabled;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // IDataPortable
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    public IData getAsData() {
        IDataMap map = new IDataMap();

        map.put(SERVICE_NAME, this.getServiceName());
        // The long is stored as text, so a limit of 20 is written as "20" and read back by
        // getAsLong.
        map.put(MAX_CONCURRENT_REQUESTS, Long.toString(this.getMaxConcurrentRequests()));
        map.put(CONCURRENT_REQUEST_LIMIT_ENABLED, Boolean.toString(this.isConcurrentRequestLimitEnabled()));

        return map.getIData();
    }

    @Override
    public void setFromData(IData data) {
        // A null input leaves every field as it was.
        if (data == null) return;

        IDataMap map = new IDataMap(data);
        // The service name is only overwritten when the key exists, so an input without it keeps
        // the current name.
        if (map.containsKey(SERVICE_NAME)) {
            this.setServiceName(map.getAsString(SERVICE_NAME));
        }
        Long maxRequests = map.getAsLong(MAX_CONCURRENT_REQUESTS, Long.valueOf(DEFAULT_MAX_CONCURRENT_REQUESTS));

        // A null lookup result keeps the current limit rather than unboxing null.
        if (maxRequests != null) {
            this.setMaxConcurrentRequests(maxRequests);
        }

        Boolean enabled = map.getAsBoolean(CONCURRENT_REQUEST_LIMIT_ENABLED, Boolean.valueOf(false));

        if (enabled != null) {
            this.setConcurrentRequestLimitEnabled(enabled);
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // ValuesCodable
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    public void setValues(Values values) {
        // Delegating here makes Values input follow the same parsing and defaults as IData input.
        this.setFromData(values.getIData());
    }

    @Override
    public Values getValues() {
        return Values.use(this.getAsData());
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Object
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public int hashCode() {
        // This hashes the same single field that equals compares, so the two stay consistent.
        return Objects.hashCode(this.getServiceName());
    }

    @Override
    public boolean equals(Object obj) {
        // Two configs for the same service are equal even when their limits or enabled flags
        // differ.
        if (obj instanceof ConcurrentRequestLimitConfig comp) {
            return Objects.equals(comp.getServiceName(), this.getServiceName());
        }

        return false;
    }
}
