package com.landeto.ePubReader.android.models.gson

/**
 * The kinds of annotation the lists show; one annotation can be of several kinds at once
 * (see [Annotation.hasType]).
 */
enum class AnnotationType {
    HIGHLIGHT,
    NOTE,
    PLACEMARK
}
