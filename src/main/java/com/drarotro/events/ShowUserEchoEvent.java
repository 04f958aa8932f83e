package com.drarotro.events;

/**
 * Opens the feedback screen.
 */
public class ShowUserEchoEvent {
}
