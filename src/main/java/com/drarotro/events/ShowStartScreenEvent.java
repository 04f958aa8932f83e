package com.drarotro.events;

/**
 * Opens the start screen.
 */
public class ShowStartScreenEvent {
}
