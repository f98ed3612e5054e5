package com.landeto.sync.client

import com.landeto.sync.persistence.SyncableValue

/**
 * One page of [SyncClient.getAllSyncableValues]. Pages are zero-based: [page] runs from 0 to
 * [maxPages] - 1, each holding up to [pageSize] of the [maxItems] values.
 */
class BatchSyncableResponse(
    val maxItems: Int,
    val maxPages: Int,
    val page: Int,
    val pageSize: Int,
    val items: List<SyncableValue>
)
