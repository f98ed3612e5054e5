package com.landeto.avalonSdk.models.events.enums

/**
 * What happened in an event; [value] is the "type" written into the event's JSON.
 */
enum class AvalonEventType(val value: String) {
    ANSWERED("answered"),
    COMPLETED("completed"),
    VIEWED("viewed"),
    SPENT("spent");
}
