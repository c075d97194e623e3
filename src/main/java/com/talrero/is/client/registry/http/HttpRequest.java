/*
 * Holds the settings of one HTTP call as a mutable bean. The method code and URL are fixed by the
 * constructor, while the body, content type, credentials and connection context stay null until
 * their setters are called. All three body fields can be set at once; nothing here makes them
 * exclusive.
 */
package com.talrero.is.client.registry.http;

import java.io.InputStream;

import com.wm.util.Values;

/**
 * One call of HttpClient: the method (0 GET, 1 PUT, 6 DELETE, any other POST), the URL, the body
 * as text, bytes or a stream, its content type, the user and password, and the connection
 * settings.
 */
public class HttpRequest {

	/**
	 * The code is stored as given; no value is rejected.
	 */
	private int httpMethod;
	private String requestUrl;
	private String requestBodyAsString;
	/**
	 * The array is stored as passed, not copied, so later changes by the caller show through.
	 */
	private byte[] requestBodyAsBytes;
	/**
	 * The stream is only stored; this class never reads or closes it.
	 */
	private InputStream requestBodyAsStream;
	private String contentType;
	private String userName;
	private String password;
	private Values connectionContext;

	/**
	 * Method and URL have no setters, so they cannot change after construction.
	 */
	public HttpRequest(int httpMethod, String requestUrl) {
		this.httpMethod = httpMethod;
		this.requestUrl = requestUrl;
	}

	public int getHttpMethod() {
		return httpMethod;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public String getRequestBodyAsString() {
		return requestBodyAsString;
	}

	public void setRequestBodyAsString(String body) {
		this.requestBodyAsString = body;
	}

	public byte[] getRequestBodyAsBytes() {
		return requestBodyAsBytes;
	}

	public void setRequestBodyAsBytes(byte[] body) {
		this.requestBodyAsBytes = body;
	}

	public InputStream getRequestBodyAsStream() {
		return requestBodyAsStream;
	}

	public void setRequestBodyAsStream(InputStream body) {
		this.requestBodyAsStream = body;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Values getConnectionContext() {
		return connectionContext;
	}

	public void setConnectionContext(Values connectionContext) {
		this.connectionContext = connectionContext;
	}
}
