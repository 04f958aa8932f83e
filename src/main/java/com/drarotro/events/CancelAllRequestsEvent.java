package com.drarotro.events;

/**
 * Aborts every running request; with notifySubscribers their callers get onNetworkError.
 */
public class CancelAllRequestsEvent {
    /**
     * Defaults to false, so requests are dropped silently unless this is set.
     */
    private boolean notifySubscribers;

    public boolean isNotifySubscribers() {
        return notifySubscribers;
    }

    public void setNotifySubscribers(boolean notifySubscribers) {
        this.notifySubscribers = notifySubscribers;
    }
}
