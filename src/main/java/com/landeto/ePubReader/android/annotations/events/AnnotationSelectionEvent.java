/*
 * Builds a selection event from a shape, a color and a selection, passing the event type string to
 * JavascriptWindowEvent; color and selection are kept as given, while the shape is reduced to its
 * class name.
 */
package com.landeto.ePubReader.android.annotations.events;

import com.landeto.ePubReader.android.events.JavascriptWindowEvent;
import com.landeto.ePubReader.android.models.gson.AnnotationColor;
import com.landeto.ePubReader.android.models.gson.AnnotationShape;
import com.landeto.ePubReader.android.models.gson.Selection;

/**
 * An Event that occurs when the user selects a portion of the text on the page.
 */
public final class AnnotationSelectionEvent extends JavascriptWindowEvent {
    
    public final AnnotationColor color;
    
    public final Selection selection;
    
    public final String shapeClassName;
    
    public AnnotationSelectionEvent(
        AnnotationShape shape,
        AnnotationColor color,
        Selection selection,
        String eventType
    ) {
        super(eventType);
        
        this.selection = selection;
        // Only the shape's class name is stored, so a null shape throws NullPointerException here.
        this.shapeClassName = shape.getClassName();
        this.color = color;
    }
}
