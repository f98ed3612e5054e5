/*
 * Describes an error for trackError: its description and whether it was fatal.
 */
package com.landeto.common.analytics

data class TrackedError(
    val errorDescription: String,
    val isFatal: Boolean
)
