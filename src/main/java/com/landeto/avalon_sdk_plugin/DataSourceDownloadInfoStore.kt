/*
 * Keeps an in-memory map, shared across the process, from data source id to its download info, so
 * progress can be updated by id; adding an id that is already stored replaces its entry.
 */
package com.landeto.avalon_sdk_plugin

object DataSourceDownloadInfoStore {

    private val store: MutableMap<String, DataSourceDownloadInfo> = mutableMapOf()

    fun add(dataSourceId: String, downloadInfo: DataSourceDownloadInfo) {
        store[dataSourceId] = downloadInfo
    }

    fun addWithInitialProgress(dataSourceId: String, downloadInfo: DataSourceDownloadInfo, initialProgress: Int) {
        add(dataSourceId, downloadInfo)
        updateProgressFor(dataSourceId, initialProgress)
    }

    fun clear() {
        store.clear()
    }

    fun get(dataSourceId: String) = store[dataSourceId]

    fun remove(dataSourceId: String) = store.remove(dataSourceId)

    /**
     * Does nothing when the id is not stored or its entry has no data source, so progress must
     * follow add.
     */
    fun updateProgressFor(dataSourceId: String, progress: Int) {
        val downLoadInfo = get(dataSourceId)
        downLoadInfo?.dataSource?.downloadProgress = progress
    }
}
