package com.drarotro.events;

/**
 * Asks FeedComposer for the next page of a feed.
 */
public class NeedNextDataEvent {
    /**
     * The feed whose next page is wanted.
     */
    private String feedId;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}
