package com.drarotro.events;

/**
 * Makes the AddNav rows unregister from the bus.
 */
public class DeRegisterEventBusAddNavEvent {
}
