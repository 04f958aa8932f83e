package com.drarotro.events;

/**
 * Makes the navigator rows unregister from the bus.
 */
public class DeRegisterEventBusEvent {
}
