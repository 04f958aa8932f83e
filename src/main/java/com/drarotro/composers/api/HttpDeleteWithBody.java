package com.drarotro.composers.api;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * A DELETE request that carries a body: the ids to delete are sent as JSON.
 */
public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {

    /**
     * URI.create throws IllegalArgumentException for a malformed url.
     */
    public HttpDeleteWithBody(String url) {
        super();
        setURI(URI.create(url));
    }

    @Override
    public String getMethod() {
        // Apache's HttpDelete can't carry an entity, hence this subclass.
        return "DELETE";
    }
}
