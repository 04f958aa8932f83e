package com.drarotro.events;

/**
 * Posted when the moderator view was switched.
 */
public class UpdateModeratorVisualEvent {
}
