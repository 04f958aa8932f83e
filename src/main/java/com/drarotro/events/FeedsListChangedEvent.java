package com.drarotro.events;

/**
 * Posted when the list of feeds changed.
 */
public class FeedsListChangedEvent {
}
