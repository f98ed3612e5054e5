/*
 * Pairs a margin range with a list of integer resource IDs.
 */
package com.landeto.avalonSdk.views.utils

data class ImprovementSuggestion(
    val lowerMargin: Int, val higherMargin: Int, val resourceIds: List<Int>)
