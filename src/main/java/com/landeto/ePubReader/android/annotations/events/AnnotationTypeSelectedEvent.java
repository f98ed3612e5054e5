package com.landeto.ePubReader.android.annotations.events;

import com.landeto.ePubReader.android.models.gson.AnnotationType;

/**
 * The learner picked another kind of annotation in the annotation list screen; the reader screen
 * opens the list of that kind.
 */
public final class AnnotationTypeSelectedEvent {
    /** Set by the poster before the event goes onto the bus. */
    public AnnotationType annotationType;
}
