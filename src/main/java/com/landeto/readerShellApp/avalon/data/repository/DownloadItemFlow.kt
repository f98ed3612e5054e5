/*
 * Exposes a flow of download entity lists as a flow of download item lists by routing each
 * collection through DownloadItemCollector.
 */
package com.landeto.readerShellApp.avalon.data.repository

import com.landeto.readerShellApp.avalon.data.database.entities.DownloadEntity
import com.landeto.readerShellApp.avalon.download.DownloadItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DownloadItemFlow(
    private val source: Flow<List<DownloadEntity>>
) : Flow<List<DownloadItem>> {

    override suspend fun collect(collector: FlowCollector<List<DownloadItem>>) {
        // Errors and cancellation from the source reach the caller of collect unchanged.
        source.collect(DownloadItemCollector(collector))
    }
}
