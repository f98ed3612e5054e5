package com.landeto.ePubReader.android.toc.events;

/**
 * toc timestamp events
 */
public final class TocTimestampEvent {

    /**
     * Public and mutable; the poster fills it in before the event goes onto the bus.
     */
    public long timestamp;

}
