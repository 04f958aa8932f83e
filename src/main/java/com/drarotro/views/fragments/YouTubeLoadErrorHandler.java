package com.drarotro.views.fragments;

/**
 * Told when the YouTube player cannot be started.
 */
public interface YouTubeLoadErrorHandler {
    void onError();
}
