package com.drarotro.events;

/**
 * Posted when the sort of a feed was switched; the feed is queried again.
 */
public class FeedSwitchedEvent {
    /**
     * The feed whose sort changed and which is queried again.
     */
    private String feedId;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}
