/*
 * Reads and writes per-widget data for a book through a sync repository stored under a directory
 * built from the service name and book id. Construction creates that directory, and each access to
 * the repository returns the single instance kept for that directory path in a shared map, so
 * handlers for the same book and service share it. Reads run on the IO dispatcher and hand their
 * result to a callback on Main. Writes read first to choose between update and add.
 */
package com.landeto.ePubReader.android.dataprovider

import com.landeto.ePubReader.android.models.Book
import com.landeto.sync.client.SyncClient
import com.landeto.sync.persistence.JSONSyncableData
import com.landeto.sync.persistence.StringSyncableData
import com.landeto.sync.persistence.SyncableRepository
import com.landeto.sync.persistence.SyncableValue

import java.io.File
import java.net.URI
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WidgetDataHandler(
    syncInfo: SyncInfo,
    private val syncClient: ReaderDataSyncClient,
    persistenceDir: URI,
    bookId: String
) : ExternalDataHandler(syncInfo) {

    companion object {
        const val PATH = "widgetData"

        // Repositories are shared by all handlers that use the same directory.
        private val repositoryBank: MutableMap<String, SyncableRepository> = mutableMapOf()
    }

    /**
     * Locking on the companion map means every handler synchronizes on the same monitor, whatever
     * its directory.
     */
    private val lock: Any = repositoryBank
    private val widgetPersistenceDir: URI

    init {
        val widgetDataDirectory =
            File(persistenceDir.path, "userData/${syncInfo.serviceName}/$bookId/$PATH")

        if (!widgetDataDirectory.exists()) widgetDataDirectory.mkdirs()
        widgetPersistenceDir = widgetDataDirectory.toURI()
    }

    val repository: SyncableRepository
        get() = synchronized(lock) {
            // The first access for a path creates the repository and later accesses return it;
            // syncClient must also be a SyncClient, or the cast throws ClassCastException.
            repositoryBank.getOrPut(widgetPersistenceDir.path) {
                SyncableRepository(
                    widgetPersistenceDir,
                    syncClient as SyncClient
                )
            }
        }

    suspend fun getWidgetData(
        windowId: String? = null,
        widgetId: String,
        book: Book,
        onComplete: (WidgetData?) -> Unit
    ) {
        withContext(Dispatchers.Main) {
            // A missing value reaches the callback as null.
            onComplete(
                withContext(Dispatchers.IO) {
                    repository.getSyncableValue(widgetId, true, windowId)
                }?.toWidgetData(windowId)
            )
        }
    }


    suspend fun setWidgetData(widgetData: WidgetData, book: Book) {
        withContext(Dispatchers.IO) {
            var existingData: WidgetData? = null
            // The callback runs before getWidgetData returns, so existingData is already set when
            // it is checked below.
            getWidgetData(
                widgetData.windowId,
                widgetData.id,
                book
            ) { existingData = it }
            // WidgetData with null data converts to null, so nothing is written.
            val data = widgetData.toSyncableValue() ?: return@withContext
            if (existingData != null) {
                repository.updateSyncableValue(
                    data,
                    token = widgetData.windowId
                )
            } else {
                repository.addSyncableValue(
                    data,
                    token = widgetData.windowId
                )
            }
        }
    }
}

/**
 * Each conversion stamps the value with the current time.
 */
internal fun WidgetData.toSyncableValue(): SyncableValue? = data?.let { data ->
    SyncableValue(
        id,
        null,
        StringSyncableData(data),
        Date()
    )
}

/**
 * JSON data becomes its string form and string data is used as is; a null result makes the !!
 * throw NullPointerException.
 */
internal fun SyncableValue.toWidgetData(windowId: String?) = WidgetData(
    id = id,
    windowId = windowId,
    data = when (val dataCopy = getDataCopy()) {
        is JSONSyncableData -> dataCopy.data.toString()
        is StringSyncableData -> dataCopy.data
    }!!
)
