package com.drarotro.events;

/**
 * Moves the feed tabs to the add tab.
 */
public class GoToAddTabEvent {
}
