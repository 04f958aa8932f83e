package com.drarotro.events;

/**
 * Posted when a refresh of the feeds ended.
 */
public class ProgressStopEvent {
}
