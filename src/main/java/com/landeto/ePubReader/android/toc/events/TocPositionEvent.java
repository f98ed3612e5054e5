package com.landeto.ePubReader.android.toc.events;

/**
 * toc position event
 */
public final class TocPositionEvent {

    /**
     * Public and mutable; the poster fills it in before the event goes onto the bus.
     */
    public int position;

}
