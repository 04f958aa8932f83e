package com.drarotro.events;

/**
 * Posted when offline mode was switched.
 */
public class OfflineModeJustChangedEvent {
}
