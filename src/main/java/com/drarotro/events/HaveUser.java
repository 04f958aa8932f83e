package com.drarotro.events;

/**
 * Posted when a logged-in user is known.
 */
public class HaveUser {
}
