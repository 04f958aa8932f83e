/*
 * Carries one NavigatorBottom.NavigatorEditModeListener along with the flip request; the sender
 * sets it, the receiver reads it with the getter, and it is null if never set.
 */
package com.drarotro.events;

import com.drarotro.views.blocks.NavigatorBottom;

/**
 * Flips the edit mode of the navigator.
 */
public class NavigatorSwitchEditEvent {
    private NavigatorBottom.NavigatorEditModeListener navigatorEditModeListener;

    public NavigatorBottom.NavigatorEditModeListener getNavigatorEditModeListener() {
        return navigatorEditModeListener;
    }

    public void setNavigatorEditModeListener(NavigatorBottom.NavigatorEditModeListener navigatorEditModeListener) {
        this.navigatorEditModeListener = navigatorEditModeListener;
    }
}
