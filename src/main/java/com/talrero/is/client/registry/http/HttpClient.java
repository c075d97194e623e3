/*
 * Sends one HTTP request described by an HttpRequest through a com.wm.net HttpContext and wraps
 * the resulting header and body stream in an HttpResponse. createContext builds the context with
 * an optional username/password and connection context. sendRequest then picks the HTTP call from
 * the request's method code and body form. I/O failures surface as HttpException.
 */
package com.talrero.is.client.registry.http;

import com.wm.net.HttpContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * Convenience class for making HTTP calls. 
 */
public class HttpClient {

    /**
     * Makes an HTTP request specified by the parameter in httpRequest object
     * @param httpRequest the request to send
     * @return the response of the HTTP call
     * @throws HttpException
     */
    public static HttpResponse sendRequest(HttpRequest httpRequest) throws HttpException {
        // A null request is rejected before any context is created.
        if(httpRequest == null){
            throw new HttpException("HttpRequest is required");
        }
        try {
            HttpContext context = null;
            context = createContext(httpRequest);
            InputStream in = null;
            int httpMethod = httpRequest.getHttpMethod();
            //Send the appropriate HTTP call specified in httpRequest (0 = GET, 6 = DELETE, 1 = PUT, otherwise POST)
            if(0 == httpMethod){
                in = context.get(httpRequest.getRequestUrl());
            } else if(6 == httpMethod){
                in = context.del(httpRequest.getRequestUrl());
            } else {
                // For PUT and POST the body source is chosen in order: a non-null string body
                // first, then a non-null byte body, otherwise the stream body, which is sent even
                // if it is null.
                if(httpRequest.getRequestBodyAsString() != null){
                    if(1 == httpMethod){
                        in = context.put(httpRequest.getRequestUrl(), httpRequest.getRequestBodyAsString(), httpRequest.getContentType());
                    } else{
                        in = context.post(httpRequest.getRequestUrl(), httpRequest.getRequestBodyAsString(), httpRequest.getContentType());
                    }
                } else if(httpRequest.getRequestBodyAsBytes() != null){
                    if(1 == httpMethod){
                        in = context.put(httpRequest.getRequestUrl(), httpRequest.getRequestBodyAsBytes(), httpRequest.getContentType());
                    } else{
                        in = context.post(httpRequest.getRequestUrl(), httpRequest.getRequestBodyAsBytes(), httpRequest.getContentType());
                    }
                } else{
                    if(1 == httpMethod){
                        in = context.put(httpRequest.getRequestUrl(), httpRequest.getRequestBodyAsStream(), httpRequest.getContentType());
                    } else{
                        in = context.post(httpRequest.getRequestUrl(), httpRequest.getRequestBodyAsStream(), httpRequest.getContentType());
                    }
                }
            }
            //Create httpResponse object
            HttpResponse response = new HttpResponse(context.getResponseHeader(), in);
            // The response header is read from the context after the call, so it belongs to this
            // request. The body stream is returned unread, and the caller consumes it.
            return response;
        } catch (IOException ioe) {
            // Only IOException is wrapped; runtime exceptions from the context pass through
            // unchanged.
            throw new HttpException(ioe);
        }
    }

    private static HttpContext createContext(HttpRequest httpRequest) {
        HttpContext context = null;
        // Credentials are attached only when a username is present, and the password is passed
        // as-is even if null. A request without a username gets a context with no credentials.
        if(httpRequest.getUserName() != null){
            context = new HttpContext(httpRequest.getUserName(), httpRequest.getPassword());
        } else{
            context = new HttpContext();
        }
        if(httpRequest.getConnectionContext() != null){
            context.setConnectionContext(httpRequest.getConnectionContext());
        }
        return context;
    }

}
