/*
 * Maps each resource collection kind to string, plural and drawable resource ids for list display.
 * Both flashcard kinds share the same resources, and adaptive practice is counted in decks.
 */
package com.landeto.readerShellApp.models.contentItems

import com.landeto.readerShellApp.R

enum class ResourceContentType {
    ADAPTIVE_PRACTICE_COLLECTION,
    FLASHCARD_COLLECTION,
    STUDY_GUIDE_COLLECTION,
    RICH_FLASHCARD_COLLECTION,
    UNKNOWN;

    /**
     * Every branch yields an id; UNKNOWN falls to the unknown title.
     */
    fun getTitleResource(): Int? {
        return when (this) {
            FLASHCARD_COLLECTION -> R.string.resource_list_type_flashcards
            ADAPTIVE_PRACTICE_COLLECTION -> R.string.resource_list_type_adaptive_practice
            STUDY_GUIDE_COLLECTION -> R.string.resource_list_type_study_guides
            RICH_FLASHCARD_COLLECTION -> R.string.resource_list_type_flashcards
            else -> R.string.resource_list_type_unknown
        }
    }

    /**
     * The only lookup that can give null: UNKNOWN has no plural, so callers must skip the count
     * line for it.
     */
    fun getQuantityResource(): Int? {
        return when (this) {
            FLASHCARD_COLLECTION -> R.plurals.resource_list_number_of_decks
            ADAPTIVE_PRACTICE_COLLECTION -> R.plurals.resource_list_number_of_decks
            STUDY_GUIDE_COLLECTION -> R.plurals.resource_list_number_of_study_guides
            RICH_FLASHCARD_COLLECTION -> R.plurals.resource_list_number_of_decks
            else -> null
        }
    }

    /**
     * UNKNOWN falls to a generic unknown thumbnail rather than null.
     */
    fun getThumbnailDrawable(): Int? {
        return when (this) {
            FLASHCARD_COLLECTION -> R.drawable.thumbnail_flashcards
            ADAPTIVE_PRACTICE_COLLECTION -> R.drawable.thumbnail_adaptive_practice
            STUDY_GUIDE_COLLECTION -> R.drawable.thumbnail_study_guide
            RICH_FLASHCARD_COLLECTION -> R.drawable.thumbnail_flashcards
            else -> R.drawable.thumbnail_unknown
        }
    }
}
