package com.landeto.ePubReader.android.server

import android.content.Context
import android.content.res.Resources
import com.example.readerlib.R
import com.landeto.ePubReader.android.models.gson.AnnotationColor
import com.landeto.ePubReader.android.models.gson.AnnotationShape

/**
 * What screen readers say for an annotation's marks: the CSS class selector of each highlight
 * shape and colour, with its spoken label.
 */
class AccessibilityHighlightLabels(context: Context) {

    val resources: Resources = context.resources

    /** Shape class selector (".square-filled") to its spoken name. */
    val highlightLabels: Map<String, String> = linkedMapOf(
        "." + AnnotationShape.SQUARE_FILLED.className to resources.getString(R.string.accessibility_highlight),
        "." + AnnotationShape.SQUARE_OUTLINE.className to resources.getString(R.string.accessibility_box),
        "." + AnnotationShape.CIRCLE_OUTLINE.className to resources.getString(R.string.accessibility_circle),
        "." + AnnotationShape.UNDERLINE.className to resources.getString(R.string.accessibility_underline)
    )

    /** Colour class selector (".yellow-highlight") to its spoken name. */
    val colorLabels: Map<String, String> = linkedMapOf(
        "." + AnnotationColor.YELLOW.className to resources.getString(R.string.accessibility_yellow),
        "." + AnnotationColor.BLUE.className to resources.getString(R.string.accessibility_blue),
        "." + AnnotationColor.GREEN.className to resources.getString(R.string.accessibility_green),
        "." + AnnotationColor.PINK.className to resources.getString(R.string.accessibility_pink)
    )

    companion object {
        /** Every prefix followed by every suffix, prefixes outermost: (a, b) x (1, 2) gives a1, a2, b1, b2. */
        @JvmStatic
        fun appendSuffixes(prefixes: Array<String>, suffixes: Array<String>): Array<String> =
            prefixes.flatMap { prefix -> suffixes.map { prefix + it } }.toTypedArray()
    }
}
