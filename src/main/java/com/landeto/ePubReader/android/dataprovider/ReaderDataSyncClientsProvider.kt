package com.landeto.ePubReader.android.dataprovider

/**
 * Makes and keeps the [ReaderDataSyncClients] of the reader. The app supplies one through
 * [com.landeto.ePubReader.android.internal.AppData.syncClientsProvider].
 */
interface ReaderDataSyncClientsProvider {

    /**
     * The clients made last, or null when none were made since the last reset.
     */
    val readerDataSyncClients: ReaderDataSyncClients?

    /**
     * Makes the clients for a book of the given service, and keeps them as [readerDataSyncClients].
     */
    fun createReaderDataSyncClients(serviceName: String, bookId: String): ReaderDataSyncClients?

    /**
     * Drops the clients kept, so the next reader makes new ones.
     */
    fun resetReaderDataSyncClients()

    /**
     * Sets the directory under which the signed-in user's reader data is kept.
     */
    fun setBaseUserPersistencePath(path: String)
}
