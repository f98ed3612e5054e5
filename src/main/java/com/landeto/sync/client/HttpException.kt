package com.landeto.sync.client

/**
 * A failed exchange with the sync backend, with its HTTP status code. 408 (timeout) and 9998
 * (no connection) count as connectivity errors, 409 as a conflict.
 */
class HttpException(val responseCode: Int, message: String? = null) : Exception(message ?: "HTTP error $responseCode") {

    /**
     * True when the backend rejected the change because its copy differs.
     */
    val isConflict: Boolean
        get() = responseCode == CONFLICT

    companion object {
        const val CONFLICT = 409
        const val OFFLINE = 9998

        /**
         * Reported when the device has no connection, so the request was never sent.
         */
        val offline = HttpException(OFFLINE, "The device is offline")
    }
}
