package com.drarotro.events;

/**
 * Asks FeedComposer to refresh one feed.
 */
public class NeedOneFreshFeedEvent {
    /**
     * The only feed refreshed; other feeds are left as they are.
     */
    private String feedId;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}
