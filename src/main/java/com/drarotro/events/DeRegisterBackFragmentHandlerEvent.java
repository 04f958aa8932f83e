/*
 * A plain holder for one BackHandlerFragment: the sender sets it and posts the event, and the
 * receiver reads it back; it stays null until the setter runs.
 */
package com.drarotro.events;

import com.drarotro.common.BackHandlerFragment;

/**
 * Removes a fragment from the activity's back handlers.
 */
public class DeRegisterBackFragmentHandlerEvent {
    private BackHandlerFragment backHandlerFragment;

    public BackHandlerFragment getBackHandlerFragment() {
        return backHandlerFragment;
    }

    public void setBackHandlerFragment(BackHandlerFragment backHandlerFragment) {
        this.backHandlerFragment = backHandlerFragment;
    }
}
