/*
 * Checked exception for health indicator failures whose constructors pass message, cause,
 * suppression and stack-trace flags straight to Exception; the four-argument form can turn off
 * suppression and stack capture.
 */
package com.talrero.is.health;

@SuppressWarnings("serial")
public class SagHealthIndicatorException extends Exception {

	public SagHealthIndicatorException() {
	}

	public SagHealthIndicatorException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public SagHealthIndicatorException(String message, Throwable cause) {
		super(message, cause);
	}

	public SagHealthIndicatorException(String message) {
		super(message);
	}

	public SagHealthIndicatorException(Throwable cause) {
		super(cause);
	}

}
