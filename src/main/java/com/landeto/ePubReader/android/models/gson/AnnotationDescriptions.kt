package com.landeto.ePubReader.android.models.gson

import android.content.Context
import com.example.readerlib.R

/**
 * What a screen reader says for an annotation's highlight: its colour and shape, e.g.
 * "Yellow Highlight"; "" when the annotation has no highlight.
 */
fun getHighlightsContentDescription(annotation: Annotation, context: Context): String {
    if (!annotation.hasHighlight()) return ""
    val color = when (annotation.color) {
        AnnotationColor.YELLOW -> R.string.accessibility_yellow
        AnnotationColor.BLUE -> R.string.accessibility_blue
        AnnotationColor.GREEN -> R.string.accessibility_green
        AnnotationColor.PINK -> R.string.accessibility_pink
        null -> null
    }
    val shape = when (annotation.shape) {
        AnnotationShape.SQUARE_OUTLINE -> R.string.accessibility_box
        AnnotationShape.CIRCLE_OUTLINE -> R.string.accessibility_circle
        AnnotationShape.UNDERLINE -> R.string.accessibility_underline
        AnnotationShape.SQUARE_FILLED, null -> R.string.accessibility_highlight
    }
    return listOfNotNull(color, shape).joinToString(" ") { context.getString(it) }
}
