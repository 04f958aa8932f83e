/*
 * Carries the drawer side as an int gravity, a keyboard flag and a feed id; each field is set
 * after construction and starts as 0, false or null.
 */
package com.drarotro.events;

/**
 * Opens a drawer of the feed tabs (gravity LEFT or RIGHT).
 */
public class ShowDrawerEvent {
    /**
     * Plain int with no range check, so any value passed to setGravity is kept as given.
     */
    private int gravity;
    private boolean displayKeyboard;
    private String feedId;

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public boolean isDisplayKeyboard() {
        return displayKeyboard;
    }

    public void setDisplayKeyboard(boolean displayKeyboard) {
        this.displayKeyboard = displayKeyboard;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}
