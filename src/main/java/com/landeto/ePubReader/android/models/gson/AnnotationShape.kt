package com.landeto.ePubReader.android.models.gson

/** How a highlight is drawn; className is the CSS class the reader's pages use for it. */
enum class AnnotationShape(val className: String) {
    SQUARE_FILLED("square-filled"),
    SQUARE_OUTLINE("square-outline"),
    CIRCLE_OUTLINE("circle-outline"),
    UNDERLINE("underline");

    companion object {
        @JvmStatic
        fun fromClassName(className: String?): AnnotationShape? = entries.firstOrNull { it.className == className }
    }
}
