package com.drarotro.events;

/**
 * Slides the SlideTabs whose hashCode() text is whosHash back to page 0.
 */
public class SlideTabBackEvent {
    /**
     * Holds the target SlideTabs' hashCode() as text, compared as a string.
     */
    private String whosHash;

    public String getWhosHash() {
        return whosHash;
    }

    public void setWhosHash(String whosHash) {
        this.whosHash = whosHash;
    }
}
