package com.drarotro.events;

/**
 * Posted when the server accepted added or updated feeds.
 */
public class FeedsWasUpdatedEvent {
}
