package com.drarotro.events;

/**
 * Posted when the new-articles count of a feed changed.
 */
public class SetNewArticlesCountEvent {
    /**
     * Only the feed id travels; subscribers must read the count themselves.
     */
    private String feedId;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}
