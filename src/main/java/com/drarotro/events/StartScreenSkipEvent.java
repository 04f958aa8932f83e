package com.drarotro.events;

/**
 * Leaves the start screen for the feed tabs.
 */
public class StartScreenSkipEvent {
    /**
     * The id of the feed to show once the start screen is left.
     */
    private String pushedFeedId;

    public String getPushedFeedId() {
        return pushedFeedId;
    }
}
