package com.drarotro.events;

/**
 * Leaves the auto-create start screen for the feed tabs.
 */
public class StartAutocreateScreenSkipEvent {
    /**
     * Stays null unless setPushedFeedId is called.
     */
    private String pushedFeedId;

    public String getPushedFeedId() {
        return pushedFeedId;
    }

    public void setPushedFeedId(String pushedFeedId) {
        this.pushedFeedId = pushedFeedId;
    }
}
