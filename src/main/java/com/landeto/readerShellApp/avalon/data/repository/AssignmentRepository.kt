/*
 * Defines the assignment repository contract: Flows for the assignment list and the downloads, and
 * suspend operations that launch, download, remove, update and sync assignments. The launch and
 * removal calls report through callbacks rather than return values; onError receives failures, and
 * onInterruption is a suspending check that returns a Boolean.
 */
package com.landeto.readerShellApp.avalon.data.repository

import com.landeto.readerShellApp.avalon.download.DownloadItem
import kotlinx.coroutines.flow.Flow
import assignmentlist.AssignmentEntryListItem
import result.UpdateResult

interface AssignmentRepository {
    fun getAssignmentList(): Flow<List<AssignmentEntryListItem>>
    suspend fun launchAssignment(
        assignment: AssignmentEntryListItem,
        onError: (error: Throwable) -> Unit,
        onInterruption: suspend () -> Boolean,
        onComplete: () -> Unit
    )

    suspend fun createDownload(
        assignment: AssignmentEntryListItem,
        onError: (error: Throwable) -> Unit
    )

    /**
     * Starts a launch from a token string rather than a list item, and passes the section and
     * content ids to onBannerLaunchStart.
     */
    suspend fun bannerLaunchAssignment(
        avalonToken: String,
        onBannerLaunchStart: (sectionId: String, contentId: String) -> Unit,
        onError: (error: Throwable) -> Unit,
        onInterruption: suspend () -> Boolean,
    )

    suspend fun removeAssignment(
        assignment: AssignmentEntryListItem,
        onError: (error: Throwable) -> Unit
    )

    fun getDownloads(): Flow<List<DownloadItem>>
    suspend fun updateCompletionStates()
    /**
     * Returns a Flow of UpdateResult, so callers collect it to learn how the update ended.
     */
    suspend fun updateAssignmentList(): Flow<UpdateResult<Unit>>
    fun stopDownload(downloadId: String)
    fun removeRepositoryCoroutineScope()
    suspend fun syncUnsynedAssignments()
}
