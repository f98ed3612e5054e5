/*
 * Event that carries no data; its type alone is the signal.
 */
package com.landeto.avalonSdk.BusEvents;

public final class EmptyBusEvent {
}
