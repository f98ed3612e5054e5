/*
 * A window event named by its constructor argument; the raw annotations map is not set by the
 * constructor, so it is null until a caller assigns it.
 */
package com.landeto.ePubReader.android.annotations.events;

import com.landeto.ePubReader.android.events.JavascriptWindowEvent;

import java.util.HashMap;

public final class AnnotationMapEvent extends JavascriptWindowEvent {
    
    public HashMap annotations;
    
    public AnnotationMapEvent(String eventName) {
        super(eventName);
    }
}
