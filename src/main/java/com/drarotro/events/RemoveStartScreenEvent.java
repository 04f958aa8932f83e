package com.drarotro.events;

/**
 * Removes the start screen.
 */
public class RemoveStartScreenEvent {
}
