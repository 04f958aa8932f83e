package com.drarotro.events;

/**
 * Posted when the feed templates were loaded.
 */
public class UpdateFeedTemplatesDataEvent {
}
