/*
 * Pairs a downloadable data source with its current download progress as an immutable value with
 * generated equality.
 */
package com.landeto.avalon_sdk_plugin

import com.landeto.avalon_sdk_plugin.AssignmentDataSourceCollection.DownloadedableDataSource
import com.landeto.avalon_sdk_plugin.AssignmentDataSourceCollection.DownloadedableDataSource.DataSourceDownloadProgress

data class DataSourceDownloadInfo(val dataSource: DownloadedableDataSource, val progress: DataSourceDownloadProgress)
