package com.drarotro.composers.api;

/**
 * Result callbacks of one RemoteService request: onOk gets the body of an HTTP 200 reply,
 * onApiError the body of any other status, onNetworkError a message when the request failed or
 * was cancelled.
 */
public interface RemoteServiceResults {
    /**
     * Callers of UserComposer.needUser get the user's uid here, not a reply body.
     */
    void onOk(String result);

    void onApiError(String result);

    void onNetworkError(String result);
}
