package com.landeto.ePubReader.android.dataprovider

import java.net.URI

/**
 * The set of sync clients the reader uses for one user and book, and the directory where the
 * data handlers keep that user's data.
 */
abstract class ReaderDataSyncClients {

    abstract val annotationClient: ReaderDataSyncClient

    abstract val widgetClient: ReaderDataSyncClient

    abstract val lastLocationClient: LastLocationSyncClient

    abstract val userPersistenceDirectory: URI

    /**
     * The clients to use; a set of clients answers with itself.
     */
    abstract val readerDataSyncClients: ReaderDataSyncClients
}
