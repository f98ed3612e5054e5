package com.landeto.sync.persistence

/**
 * An error of the sync process itself, as opposed to one from the backend.
 */
class SyncError(message: String) : Exception(message) {
    companion object {
        /**
         * A sync was asked for while another one was still sending its operations.
         */
        val SYNC_UNDERWAY_ERROR = SyncError("A sync is already underway")
    }
}
