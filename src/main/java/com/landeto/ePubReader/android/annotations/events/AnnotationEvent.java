/*
 * Carries one annotation and its id as a window event; the event type string goes to
 * JavascriptWindowEvent unchanged, and both fields are fixed once built.
 */
package com.landeto.ePubReader.android.annotations.events;

import com.landeto.ePubReader.android.events.JavascriptWindowEvent;
import com.landeto.ePubReader.android.models.gson.Annotation;

public final class AnnotationEvent extends JavascriptWindowEvent {
    
    public final Annotation annotation;
    
    public final String annotationId;
    
    public AnnotationEvent(String annotationId, Annotation annotation, String eventType) {
        super(eventType);
        
        this.annotation = annotation;
        this.annotationId = annotationId;
    }
}
