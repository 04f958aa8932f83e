package com.drarotro.events;

/**
 * Posted when an install referrer arrived.
 */
public class GotReferrerEvent {
}
