package com.drarotro.composers;

/**
 * RSS discovery helpers.
 */
public class RssComposer {

    /**
     * The address a user typed, trimmed, with "http://" added when it names no scheme.
     */
    public static String processedUri(String userUri) {
        String uri = userUri == null ? "" : userUri.trim();
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            uri = "http://" + uri;
        }
        return uri;
    }
}
