package com.drarotro.events;

/**
 * Closes the drawers of the feed tabs.
 */
public class HideDrawerEvent {
}
