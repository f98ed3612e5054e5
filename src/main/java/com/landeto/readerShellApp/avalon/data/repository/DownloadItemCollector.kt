/*
 * Receives lists of download entities and forwards each list, mapped element by element to
 * download items, to the wrapped collector.
 */
package com.landeto.readerShellApp.avalon.data.repository

import com.landeto.readerShellApp.avalon.data.database.entities.DownloadEntity
import com.landeto.readerShellApp.avalon.download.DownloadItem
import kotlinx.coroutines.flow.FlowCollector

internal class DownloadItemCollector(
    private val downstream: FlowCollector<List<DownloadItem>>
) : FlowCollector<List<DownloadEntity>> {

    override suspend fun emit(value: List<DownloadEntity>) {
        // The suspending emit makes the source wait until downstream has handled each converted
        // list.
        downstream.emit(value.map { it.toDownloadItem() })
    }
}
