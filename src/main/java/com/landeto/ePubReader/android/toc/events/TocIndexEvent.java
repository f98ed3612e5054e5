package com.landeto.ePubReader.android.toc.events;

/**
 * toc index event
 */
public final class TocIndexEvent {

    /**
     * Public and mutable; the poster fills it in before the event goes onto the bus.
     */
    public int index;

}
