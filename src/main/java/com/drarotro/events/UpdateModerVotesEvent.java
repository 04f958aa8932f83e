package com.drarotro.events;

/**
 * Asks the social blocks to show the moderator vote counts again.
 */
public class UpdateModerVotesEvent {
}
