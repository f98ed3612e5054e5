package com.landeto.ePubReader.android.models.gson

/**
 * How an annotation marks its text; [className] is the name the reader's pages and the sync
 * backend use for it.
 */
enum class AnnotationShape(val className: String) {

    SQUARE_FILLED("square-filled"),
    SQUARE_OUTLINE("square-outline"),
    CIRCLE_OUTLINE("circle-outline"),
    UNDERLINE("underline");

    companion object {
        /**
         * The shape with the given class name, or null when none has it.
         */
        @JvmStatic
        fun fromClassName(className: String): AnnotationShape? {
            return values().firstOrNull { it.className == className }
        }
    }
}
