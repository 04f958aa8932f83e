package com.drarotro.common;

/**
 * Told by MyActionBar when the action bar is shown or hidden.
 */
public interface ActionBarController {
    /**
     * visible is true when the bar was shown, false when it was hidden.
     */
    void setActionBarVisible(boolean visible);
}
