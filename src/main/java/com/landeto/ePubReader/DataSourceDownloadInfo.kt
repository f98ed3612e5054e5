package com.landeto.epubreader

/**
 * A data class that holds a reference to a [BaseEpubDataSource] and the download progress for it
 */
data class DataSourceDownloadInfo(
    val dataSource: BaseEpubDataSource,
    val progress: BaseEpubDataSource.DataSourceDownloadProgress
) {
}
