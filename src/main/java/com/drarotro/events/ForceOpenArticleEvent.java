package com.drarotro.events;

/**
 * Asks to open an article of a feed.
 */
public class ForceOpenArticleEvent {
    private String feedId;
    /**
     * Field and accessors keep the spelling artileId; rename them together.
     */
    private String artileId;

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setArtileId(String artileId) {
        this.artileId = artileId;
    }

    public String getArtileId() {
        return artileId;
    }
}
