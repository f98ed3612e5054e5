/*
 * Records download progress for one content item within one assignment, keyed by both ids
 * together, and converts to and from DownloadItem with progress passed through unchanged.
 */
package com.landeto.readerShellApp.avalon.data.database.entities

import androidx.room.Entity
import com.landeto.readerShellApp.avalon.download.DownloadItem

@Entity(primaryKeys = ["contentId", "assignmentId"])
class DownloadEntity(
    val contentId: String,
    val assignmentId: String,
    val downloadProgress: Int = NOT_DOWNLOADED,
) {

    fun toDownloadItem() = DownloadItem(
        assignmentId = assignmentId,
        contentId = contentId,
        progress = downloadProgress
    )

    companion object {
        const val NOT_DOWNLOADED = -1
        const val DOWNLOADED = 100

        fun fromDownloadItem(downloadItem: DownloadItem) =
            DownloadEntity(
                contentId = downloadItem.contentId,
                assignmentId = downloadItem.assignmentId,
                downloadProgress = downloadItem.progress

            )
    }
}
