package com.drarotro.events;

/**
 * Makes the feed rows of one feed unregister from the bus.
 */
public class DeRegisterEventBusFeedItemEvent {
    /**
     * Only rows of this feed unregister; rows of other feeds stay registered.
     */
    private String feedId;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}
