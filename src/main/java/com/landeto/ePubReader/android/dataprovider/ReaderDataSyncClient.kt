package com.landeto.ePubReader.android.dataprovider

/**
 * A client the reader syncs one kind of its data through (annotations, widget data). The data
 * handlers drive it as a [com.landeto.sync.client.SyncClient], which every implementation also is.
 */
interface ReaderDataSyncClient
