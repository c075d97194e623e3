/*
 * Contract for registering, unregistering and updating a SagHealthIndicator; each call takes a
 * holdResults flag and may throw SagHealthIndicatorException.
 */
package com.talrero.is.health;

public interface ISagHealthIndicatorManager {

	void registerHealthIndicator(SagHealthIndicator hi, boolean holdResults) throws SagHealthIndicatorException;

	void unRegisterHealthIndicator(SagHealthIndicator hi, boolean holdResults) throws SagHealthIndicatorException;

	void updateHealthIndicator(SagHealthIndicator hi, boolean holdResults) throws SagHealthIndicatorException;

}
