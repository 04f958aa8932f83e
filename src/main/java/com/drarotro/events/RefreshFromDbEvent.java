package com.drarotro.events;

/**
 * Asks FeedComposer to render the feeds from the database again.
 */
public class RefreshFromDbEvent {
}
