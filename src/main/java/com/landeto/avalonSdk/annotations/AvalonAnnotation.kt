/*
 * Wraps Annotation construction so callers supply only an id, a location string, text and a color.
 */
package com.landeto.avalonSdk.annotations

import com.landeto.ePubReader.android.models.gson.Annotation
import com.landeto.ePubReader.android.models.gson.AnnotationColor
import java.util.Date

/**
 * Both Date() arguments take the construction time, and the other added arguments are constants.
 */
class AvalonAnnotation(id: String, cfiStringRep: String, text: String, color: AnnotationColor) : Annotation(
    id,
    cfiStringRep,
    text,
    "A",
    Date(),
    "A",
    Date(),
    true,
    color = color,
)
