/*
 * Lists navigation outcomes; only SUCCESS and MATCHES_CURRENT count as successful.
 */
package com.landeto.ePubReader.android.internal

enum class NavigationStatus {
    SUCCESS,
    MATCHES_CURRENT,
    FAILURE_ERROR,
    FAILURE_DATA_SOURCE_UNAVAILABLE,
    FAILURE_DATA_SOURCE_DOWNLOADING;

    /**
     * Uses the non-short-circuit boolean or.
     */
    val isSuccessful get() = (this == SUCCESS) or (this == MATCHES_CURRENT)
}
