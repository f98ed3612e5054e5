/*
 * Tracks download rows keyed by content and assignment, each with a downloadProgress value where
 * 100 counts as finished. updateProgresses spreads one progress value across every unfinished row
 * that shares a content id. clearIncompleteDownloads removes every row not at 100. getAllDownloads
 * lets observers follow all of these changes.
 */
package com.landeto.readerShellApp.avalon.data.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.landeto.readerShellApp.avalon.data.database.entities.DownloadEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface DownloadDao {
    /**
     * Room emits the full table again whenever the downloads table changes.
     */
    @Query("SELECT * FROM downloads")
    fun getAllDownloads(): Flow<List<DownloadEntity>?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(downloadItem: DownloadEntity)

    /**
     * Returns one row per assignment that holds this content.
     */
    @Query("SELECT * FROM downloads WHERE contentId =:withContentId")
    suspend fun getItems(withContentId: String): List<DownloadEntity>?

    @Query("SELECT COUNT(*) FROM downloads WHERE contentId =:withDownloadId")
    suspend fun numberOfAssignmentsContainingContent(withDownloadId: String): Int

    @Query("DELETE FROM downloads WHERE assignmentId =:withAssignmentId")
    suspend fun delete(withAssignmentId: String)

    /**
     * Both ids must match. The query returns null when no such row exists.
     */
    @Query("SELECT * FROM downloads WHERE assignmentId =:assignmentId AND contentId =:contentId LIMIT 1")
    suspend fun getItem(assignmentId: String, contentId: String): DownloadEntity?

    @Query("UPDATE downloads SET downloadProgress =:toProgress WHERE contentId =:withContentId AND assignmentId =:withAssignmentId")
    suspend fun setProgress(toProgress: Int, withContentId: String, withAssignmentId: String,)

    /**
     * Rows at exactly 100 survive. Every row below or above 100 is deleted.
     */
    @Query("DELETE FROM downloads WHERE downloadProgress !=100")
    suspend fun clearIncompleteDownloads()

    /**
     * Example: two assignments share content C, one at 100 and one at 40. updateProgresses(70, C)
     * sets only the second row to 70.
     */
    suspend fun updateProgresses(downloadProgress: Int, contentId: String) {
        // A null or empty result from getItems leaves every row unchanged.
        getItems(contentId)?.forEach { downloadEntity ->
            if (downloadEntity.downloadProgress != 100) {
                // Rows already at 100 are skipped, so a finished download never moves back.
                setProgress(downloadProgress, downloadEntity.contentId, downloadEntity.assignmentId)
            }
        }
    }
}
