package com.drarotro.events;

/**
 * Opens the settings.
 */
public class ShowSettingsEvent {
}
