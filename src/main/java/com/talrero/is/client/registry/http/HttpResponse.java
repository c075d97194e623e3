/*
 * Holds the header and the unread body stream of one HTTP call, with helpers that drain the stream
 * into bytes or a String.
 */
package com.talrero.is.client.registry.http;

import com.wm.net.HttpHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpResponse {
    
    /**
     * Header returned by the HTTP call
     */
    public HttpHeader responseHeader;
    /**
     * Body returned in the HTTP call
     */
    public InputStream responseBody;
    
    public HttpResponse(HttpHeader responseHeader, InputStream responseBody){
        this.responseHeader = responseHeader;
        this.responseBody = responseBody;
    }

    public HttpHeader getResponseHeader() {
        return responseHeader;
    }

    public void setResponseHeader(HttpHeader responseHeader) {
        this.responseHeader = responseHeader;
    }

    public InputStream getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(InputStream responseBody) {
        this.responseBody = responseBody;
    }
    
    /**
     * Reads in 1024-byte chunks until read returns -1, skipping zero-length reads. Returns null
     * when there is no stream or the body is empty. Reading drains the stream, so a later call
     * sees only what remains, and the stream is left open for the caller.
     */
    public byte[] getResponseBodyAsBytes() throws HttpException{
        byte[] response = null;
        InputStream in = getResponseBody();
        if(in != null){
            ByteArrayOutputStream baos = null;
            int bread = 0;
            byte[] outdata = new byte[1024];
            try {
                baos = new ByteArrayOutputStream();
                while (bread >= 0) {
                    bread = in.read(outdata, 0, 1024);
                    if(bread > 0){
                        baos.write(outdata, 0, bread);
                    }
                }
                if(baos.toByteArray().length > 0){
                    response = baos.toByteArray();
                }
            } catch (IOException ioe) {
                throw new HttpException(ioe);
            }
        }
        return response;
    }
    
    public String getResponseBodyAsString() throws HttpException{
        String response = null;
        byte[] bytes = getResponseBodyAsBytes();
        if(bytes != null){
            // Decodes with the platform default charset. A null or empty body gives null, not an
            // empty string.
            response = new String(bytes);
        }
        return response;
    }
}
