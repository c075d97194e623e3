/*
 * Checked exception for an HTTP call, built from a message or a cause.
 */
package com.talrero.is.client.registry.http;

/**
 * A failed HttpClient call.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		// Takes the cause's message as its own, so a null cause throws NullPointerException.
		super(cause.getMessage(), cause);
	}
}
