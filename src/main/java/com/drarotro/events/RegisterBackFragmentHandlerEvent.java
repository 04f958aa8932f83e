/*
 * Carries one BackHandlerFragment for registration and pairs with
 * DeRegisterBackFragmentHandlerEvent, which carries the same type for removal; null until the
 * setter runs.
 */
package com.drarotro.events;

import com.drarotro.common.BackHandlerFragment;

/**
 * Adds a fragment to the activity's back handlers.
 */
public class RegisterBackFragmentHandlerEvent {
    private BackHandlerFragment backHandlerFragment;

    public BackHandlerFragment getBackHandlerFragment() {
        return backHandlerFragment;
    }

    public void setBackHandlerFragment(BackHandlerFragment backHandlerFragment) {
        this.backHandlerFragment = backHandlerFragment;
    }
}
