package com.drarotro.events;

/**
 * Asks FeedComposer to reload the feeds and query them all.
 */
public class NeedCriteriasFeedEvent {
}
