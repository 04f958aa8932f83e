package com.drarotro.composers.api;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * A GET request that carries a body, as the API reads its parameters from the JSON body of every
 * request.
 */
public class HttpGetWithEntity extends HttpEntityEnclosingRequestBase {

    /**
     * Sets no URI; the caller sets it with setURI before executing.
     */
    public HttpGetWithEntity() {
        super();
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
