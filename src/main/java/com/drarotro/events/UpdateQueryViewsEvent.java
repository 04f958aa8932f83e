package com.drarotro.events;

/**
 * Asks the navigator to render the feed queries again.
 */
public class UpdateQueryViewsEvent {
}
