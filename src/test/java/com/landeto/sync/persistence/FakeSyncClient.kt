/*
 * Serves the SyncClient and ReaderDataSyncClient calls from an in-memory map keyed by value id and
 * seeded from the constructor. Each sendUpdates call is recorded in sentBatches before any failure
 * is applied, so tests can count failed attempts too. A queued failure rejects the whole batch and
 * applies none of it. The collections are concurrent because the repository calls the client from
 * its own threads while the test reads them.
 */
package com.landeto.sync.persistence

import com.landeto.ePubReader.android.dataprovider.ReaderDataSyncClient
import com.landeto.sync.client.BatchSyncableResponse
import com.landeto.sync.client.SyncClient
import com.landeto.sync.client.UpdateResponse
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A sync backend held in memory: it applies the updates it accepts to [values], and answers each
 * sendUpdates with the next of [failures] while any are left.
 */
class FakeSyncClient(vararg initial: SyncableValue) : SyncClient, ReaderDataSyncClient {
    val values = java.util.concurrent.ConcurrentHashMap<String, SyncableValue>()
    /**
     * A copy of each batch is stored, so later changes to the caller's list do not alter what was
     * recorded.
     */
    val sentBatches = CopyOnWriteArrayList<List<SyncableOperation>>()
    val failures = java.util.concurrent.ConcurrentLinkedQueue<Exception>()
    @Volatile var online = true

    init {
        initial.forEach { values[it.id] = it }
    }

    override suspend fun getSyncableValues(secondaryId: String): List<SyncableValue> =
        values.values.filter { it.secondaryId == secondaryId }

    override suspend fun getSyncableValues(ids: List<String>): List<SyncableValue> = ids.mapNotNull { values[it] }

    override suspend fun getAllSyncableValues(pageSize: Int, page: Int): BatchSyncableResponse? {
        val all = values.values.sortedBy { it.id }
        // The page count rounds up and is at least 1: five values with pageSize 2 give 3 pages,
        // and no values give 1.
        val pages = maxOf(1, (all.size + pageSize - 1) / pageSize)
        // Pages are numbered from 0, and a page past the end gets an empty list.
        return BatchSyncableResponse(all.size, pages, page, pageSize, all.drop(page * pageSize).take(pageSize))
    }

    override suspend fun sendUpdates(updates: List<SyncableOperation>): UpdateResponse {
        sentBatches.add(updates.toList())
        // The status is the HttpException's responseCode, or 0 for any other exception.
        failures.poll()?.let { return UpdateResponse((it as? com.landeto.sync.client.HttpException)?.responseCode ?: 0, it) }
        updates.forEach {
            // A remove drops the id; every other operation stores its value under the id.
            when (it) {
                is RemoveOperation -> values.remove(it.id)
                else -> values[it.id] = it.syncable
            }
        }
        return UpdateResponse(200, null)
    }

    override fun isOnline(): Boolean = online
}
