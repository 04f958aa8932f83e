package com.drarotro.common;

/**
 * Gives the id of the feed the implementing view or screen shows.
 */
public interface FeedIdProvider {
    /**
     * The id is read at the time of the call, so it follows the feed shown then.
     */
    String getCurrentFeedId();
}
