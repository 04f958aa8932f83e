package com.drarotro.events;

/**
 * Posted when the items of a feed were composed again.
 */
public class HaveComposedFeedEvent {
    /**
     * Id of the feed whose items were composed again.
     */
    private String feedId;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}
