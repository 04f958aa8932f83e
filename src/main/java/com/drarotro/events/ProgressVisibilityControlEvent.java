package com.drarotro.events;

/**
 * Shows or hides the progress bar.
 */
public class ProgressVisibilityControlEvent {
    /**
     * Defaults to false, so an event left unset hides the bar.
     */
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
