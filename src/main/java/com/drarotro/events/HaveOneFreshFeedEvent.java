package com.drarotro.events;

/**
 * Posted when one feed has fresh data.
 */
public class HaveOneFreshFeedEvent {
    /**
     * Id of the feed that now has fresh data.
     */
    private String feedId;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}
