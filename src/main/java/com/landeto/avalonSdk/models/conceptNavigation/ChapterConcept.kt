package com.landeto.avalonSdk.models.conceptNavigation

import com.landeto.avalonSdk.annotations.HighlightAnnotation

/**
 * A concept of a chapter with the chapter's package index and whether it is the last one
 */

data class ChapterConcept(
    val name: String,
    val packageIndex: Int,
    var concept: HighlightAnnotation,
    var isLast: Boolean
) {
    /**
     * Prints only the concept's note instead of the whole annotation, unlike the generated data
     * class toString.
     */
    override fun toString(): String =
        "ChapterConcept(name=$name, packageIndex=$packageIndex, concept=${concept.note}, isLast=$isLast)"
}
