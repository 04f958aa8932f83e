package com.drarotro.events;

/**
 * Asks the view of a new feed to poll until its docs arrive.
 */
public class StartPeriodicallyAskingForDocsEvent {
    /**
     * Names the new feed whose view keeps polling until its docs arrive.
     */
    private String feedId;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}
