package com.landeto.epubreader

/**
 * Singleton for storing/retrieving [DataSourceDownloadInfo] instances for active chunk downloads
 */
object DataSourceDownloadInfoStore {
    /**
     * Keyed by the data source's full-book id. Entries stay until removed or cleared.
     */
    private val store = mutableMapOf<String, DataSourceDownloadInfo>()

    fun add(dataSourceId: String, downloadInfo: DataSourceDownloadInfo) {
        store[dataSourceId] = downloadInfo
    }

    /*
     * Used for DataSources that have non-zero in-progress download so we can add to download tracker
     * and initialize with the current download progress
     */
    fun addWithInitialProgress(dataSourceId: String, downloadInfo: DataSourceDownloadInfo, initialProgress: Int) {
        // Must add first: updateProgressFor ignores ids not in the store. Setting the progress
        // fires the data source's observer, so an initial 100 or -1 acts immediately.
        add(dataSourceId, downloadInfo)
        updateProgressFor(dataSourceId, initialProgress);
    }

    fun clear() {
        store.clear()
    }

    /**
     * Gets the [DataSourceDownloadInfo] object for the dataSourceId if one exists, null otherwise
     */
    fun get(dataSourceId: String): DataSourceDownloadInfo? {
        return store[dataSourceId]
    }

    fun remove(dataSourceId: String): DataSourceDownloadInfo? {
        return store.remove(dataSourceId)
    }

    /**
     * Update the progress value of the DataSourceDownloadInfo with the passed dataSourceId with the passed
     * percentage value
     */
    fun updateProgressFor(dataSourceId: String, progress: Int) {
        // Progress for an unknown id is ignored.
        val dataSourceInfo = get(dataSourceId) ?: return
        dataSourceInfo.dataSource.downloadProgress = progress
    }

}
