package com.landeto.sync.client

import com.landeto.sync.persistence.SyncableOperation
import com.landeto.sync.persistence.SyncableValue

/**
 * The backend a [com.landeto.sync.persistence.SyncableRepository] syncs with.
 */
interface SyncClient {

    /**
     * Fetches the values stored under [secondaryId].
     */
    suspend fun getSyncableValues(secondaryId: String): List<SyncableValue>

    /**
     * Fetches the values with the given [ids]. Ids the backend does not know are missing from the
     * result.
     */
    suspend fun getSyncableValues(ids: List<String>): List<SyncableValue>

    /**
     * Fetches one zero-based [page] of all values, or null when it cannot be fetched.
     */
    suspend fun getAllSyncableValues(pageSize: Int, page: Int): BatchSyncableResponse?

    /**
     * Sends the pending operations. Failures are reported in the response's error.
     */
    suspend fun sendUpdates(updates: List<SyncableOperation>): UpdateResponse

    /**
     * Whether the backend can be reached now.
     */
    fun isOnline(): Boolean
}
