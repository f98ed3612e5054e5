package com.landeto.avalonSdk.models.conceptNavigation

import com.landeto.avalonSdk.annotations.HighlightAnnotation

/**
 * A model responsible for mapping the concept highlights of a chapter
 */

data class ChapterHighlights(val name: String, val packageIndex: Int, var concepts: List<HighlightAnnotation>) {
    /**
     * Same shape as the generated data class toString, with concepts printed through their own
     * toString.
     */
    override fun toString(): String =
        "ChapterHighlights(name=$name, packageIndex=$packageIndex, concepts=$concepts)"
}
