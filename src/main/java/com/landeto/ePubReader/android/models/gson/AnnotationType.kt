package com.landeto.ePubReader.android.models.gson

/** The kinds of annotation a reader can make; one annotation may be several at once. */
enum class AnnotationType {
    HIGHLIGHT,
    NOTE,
    PLACEMARK
}
