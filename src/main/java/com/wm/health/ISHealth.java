package com.wm.health;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wrapper class to encapsulate the healthStatus and other health related details into one object.
 */
public final class ISHealth {

    private final ISHealthStatus healthStatus;
    private final Map<String, Object> healthDetails;

    private ISHealth(Builder builder) {
        this.healthStatus = builder.status;
        // This is a read-only view of the builder's map, not a copy. Details added to the same
        // builder after build() also appear here, and every build() from one builder shares the
        // map.
        this.healthDetails = Collections.unmodifiableMap(builder.details);
    }


    public ISHealthStatus getHealthStatus() {
        return healthStatus;
    }

    public Map<String, Object> getHealthDetails() {
        return healthDetails;
    }

    @Override
    public String toString() {
        // Prints the status, a space, then the details map in insertion order.
        return getHealthStatus() + " " + getHealthDetails();
    }

    /**
     * Return a new {@link ISHealth.Builder} with an {@link ISHealthStatus#UNKNOWN
     * unknown} health status.
     * @return the new builder
     */
    public static Builder unknown() {
        return status(ISHealthStatus.UNKNOWN);
    }

    /**
     * Return a new {@link ISHealth.Builder} with an {@link ISHealthStatus#UP} health status.
     * @return the new builder
     */
    public static Builder up() {
        return status(ISHealthStatus.UP);
    }

    /**
     * Return a new {@link ISHealth.Builder} with a {@link ISHealthStatus#DOWN} health status
     * and some error details.
     * @param ex the error that caused the failure
     * @return the new builder
     */
    public static Builder down(Exception ex) {
        return down().withException(ex);
    }

    /**
     * Return a new {@link ISHealth.Builder} with a {@link ISHealthStatus#DOWN} health status.
     * @return the new builder
     */
    public static Builder down() {
        return status(ISHealthStatus.DOWN);
    }

    /**
     * Return a new {@link ISHealth.Builder} for the given status code.
     * @param statusCode the status code
     * @return the new builder
     */
    public static Builder status(String statusCode) {
        return status(new ISHealthStatus(statusCode));
    }

    /**
     * Return a new {@link ISHealth.Builder} with the given health status.
     * @param status the status
     * @return the new builder
     */
    public static Builder status(ISHealthStatus status) {
        return new Builder(status);
    }

    /**
     * The builder is mutable and unsynchronized. Each status call replaces the previous status,
     * while details accumulate across calls.
     */
    public static class Builder {
        private ISHealthStatus status;
        private final Map<String, Object> details;
        private Throwable exception;

        /**
         * Create a new builder instance with the specified {@link ISHealthStatus}.
         * @param status the status
         * @see ISHealth#unknown()
         * @see ISHealth#up()
         * @see ISHealth#down()
         */
        public Builder(ISHealthStatus status) {
            this.status = status;
            // Insertion order is kept so details print in the order they were added.
            this.details = new LinkedHashMap<>();
        }

        /**
         * Record an error along with some description.
         * @param ex the error that causes the failure
         * @return this builder for method chaining
         */
        public Builder withException(Throwable ex) {
            this.exception = ex;
            // ex must not be null. Each call replaces the "error" detail, written as class name
            // and message, e.g. "java.io.IOException: disk full"; a null message prints as "null".
            return withDetail("error", ex.getClass().getName() + ": " + ex.getMessage());
        }

        /**
         * Include additional details.
         * @param key the detail key
         * @param value the detail value
         * @return this builder
         */
        public Builder withDetail(String key, Object value) {
            // Re-adding a key replaces its value but keeps its original position. Null keys and
            // values are accepted.
            this.details.put(key, value);
            return this;
        }

        /**
         * Set an {@link ISHealthStatus#UNKNOWN unknown} health status on this builder.
         * @return this builder
         */
        public Builder unknown() {
            return status(ISHealthStatus.UNKNOWN);
        }

        /**
         * Set an {@link ISHealthStatus#UP} health status on this builder.
         * @return this builder
         */
        public Builder up() {
            return status(ISHealthStatus.UP);
        }

        /**
         * Set a {@link ISHealthStatus#DOWN} health status on this builder
         * and record some error details.
         * @param ex the error that caused the failure
         * @return this builder
         */
        public Builder down(Throwable ex) {
            // The status is set before the error is recorded, so a null ex still leaves the
            // builder DOWN when the NullPointerException is thrown.
            return down().withException(ex);
        }

        /**
         * Set a {@link ISHealthStatus#DOWN} health status on this builder.
         * @return this builder
         */
        public Builder down() {
            return status(ISHealthStatus.DOWN);
        }


        /**
         * Set the given health status on this builder.
         * @param status the status
         * @return this builder
         */
        public Builder status(ISHealthStatus status) {
            this.status = status;
            return this;
        }

        /**
         * Create a {@link ISHealth} instance with the state of this builder.
         * @return the new {@link ISHealth}
         */
        public ISHealth build() {
            return new ISHealth(this);
        }
    }
}
