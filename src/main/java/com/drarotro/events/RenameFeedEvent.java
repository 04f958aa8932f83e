package com.drarotro.events;

/**
 * Opens the rename screen of a feed.
 */
public class RenameFeedEvent {
    /**
     * The feed whose rename screen is opened.
     */
    private String feedId;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}
