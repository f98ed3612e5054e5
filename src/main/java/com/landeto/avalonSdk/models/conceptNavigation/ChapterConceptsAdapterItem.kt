package com.landeto.avalonSdk.models.conceptNavigation

/**
 * An item of the chapter concepts list holding a value and its view type
 */

data class ChapterConceptsAdapterItem<T>(val value: T, val viewType: Int)
