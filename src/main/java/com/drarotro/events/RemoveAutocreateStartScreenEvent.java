package com.drarotro.events;

/**
 * Removes the auto-create start screens.
 */
public class RemoveAutocreateStartScreenEvent {
}
