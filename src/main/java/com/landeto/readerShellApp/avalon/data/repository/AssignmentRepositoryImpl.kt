package com.landeto.readerShellApp.avalon.data.repository

import android.util.Log
import api.AssignmentClient
import com.landeto.readerShellApp.application.ReaderApplication
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import com.landeto.readerShellApp.avalon.data.database.AssignmentDatabase
import com.landeto.readerShellApp.avalon.data.database.AssignmentDatabasePersistence
import com.landeto.readerShellApp.avalon.data.database.daos.AssignmentContentDao
import com.landeto.readerShellApp.avalon.data.database.daos.AssignmentEntryDao
import com.landeto.readerShellApp.avalon.data.database.daos.AssignmentInfoDao
import com.landeto.readerShellApp.avalon.data.database.daos.DownloadDao
import com.landeto.readerShellApp.avalon.data.database.entities.AssignmentInfoEntity
import com.landeto.readerShellApp.avalon.data.database.relationships.AssignmentContent
import com.landeto.readerShellApp.avalon.download.AssignmentDownloadManager
import com.landeto.readerShellApp.avalon.download.AssignmentDownloadProcess
import com.landeto.readerShellApp.avalon.download.AssignmentDownloadStepData
import com.landeto.readerShellApp.avalon.download.DownloadItem
import com.landeto.readerShellApp.avalon.download.DownloadRequest
import com.landeto.avalonSdk.assessmentState.CompletionState
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry
import com.landeto.readerShellApp.rest.models.assignment.updateCompletionState
import completionsync.CompletionStateCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.suspendCoroutine
import state.AssignmentCompletionState
import result.FetchResult
import result.UpdateResult
import network.RegistrationState
import assignmentlist.AssignmentEntryListItem
import auth.runWithErrorHandler
import com.landeto.avalonSdk.models.AVAssignmentType
import com.landeto.readerShellApp.avalon.AssignmentSync
import com.landeto.readerShellApp.avalon.AssignmentSyncImpl
import com.landeto.readerShellApp.avalon.AvalonOwnershipTables
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import storage.StorageManager

/**
 * The assignments of one user ([userId]) as this device keeps them: the Room [database] (entries,
 * infos, downloaded content, running downloads) filled from the assignment service
 * ([assignmentClient]), and the downloads, run by [assignmentDownloadManger] in the repository's
 * own scope.
 */
class AssignmentRepositoryImpl @JvmOverloads constructor(
    internal val database: AssignmentDatabase,
    internal val userId: String,
    internal val assignmentClient: AssignmentClient = AssignmentClient()
) : AssignmentRepository {
    internal val assignmentEntryDao: AssignmentEntryDao = database.assignmentEntryDao
    internal val assignmentInfoDao: AssignmentInfoDao = database.assignmentInfoDao
    internal val assignmentContentDao: AssignmentContentDao = database.assignmentContentDao
    internal val downloadDao: DownloadDao = database.downloadDao

    /** Database writes and download status collection run here; removeRepositoryCoroutineScope ends them. */
    internal val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineName(TAG))

    internal val assignmentDownloadManger =
        AssignmentDownloadManager(CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineName("$TAG.downloads")))

    /** The error reported when an assignment's info or content cannot be read: online or offline kind. */
    internal val assignmentRetrievalDeserializationError: AssignmentRetrievalError.ErrorType
        get() = if (ReaderApplication.isOnline()) {
            AssignmentRetrievalError.ErrorType.FAILED_ASSESSMENTSTATE_DESERIALIZATION_ONLINE
        } else {
            AssignmentRetrievalError.ErrorType.FAILED_ASSESSMENTSTATE_DESERIALIZATION_OFFLINE
        }

    /**
     * Starts the download process of [type] for [data] and mirrors its status into the download
     * table and the callbacks (see [AssignmentRequestCollector]). Returns once the request is
     * queued; the status is followed in the repository scope.
     */
    internal suspend fun internalAssignmentRequest(
        type: AssignmentDownloadProcess.Type,
        data: AssignmentDownloadStepData,
        onError: (Throwable) -> Unit,
        onInterruption: suspend () -> Boolean,
        onComplete: () -> Unit = EmptyUnitAction
    ) {
        val process = AssignmentDownloadProcess.create(type, data)
        val request = DownloadRequest.createDownloadRequest(data, process)
        val collector = AssignmentRequestCollector(
            data = data,
            downloadRequest = request,
            repository = this,
            process = process,
            onComplete = onComplete,
            type = type,
            onError = onError,
            onInterruption = onInterruption
        )
        // Collection starts before the request is queued so no status is missed.
        repositoryScope.launch { collector.collect() }
        assignmentDownloadManger.addDownload(request)
    }

    /**
     * Stores the content a finished download brought (its smart package); a forced update
     * replaces the stored content's publish link.
     */
    internal suspend fun persistAssignmentContentDownload(data: AssignmentDownloadStepData) {
        val smartPackage = data.smartPackage ?: run {
            Log.w(TAG, "persistAssignmentContentDownload: no package for ${data.assignmentId}")
            return
        }
        AssignmentDatabasePersistence.persistAssignmentContent(
            database,
            AssignmentContent.fromSmartPackage(smartPackage, data.assignmentId),
            isUpdating = data.shouldForceUpdate()
        )
    }

    /**
     * Asks the service for the info of [entry] with [token] and stores it. The stored row is the
     * result; a service failure is the Failure, and nothing is stored.
     */
    internal suspend fun fetchAndUpdateAssignmentInfo(
        token: String,
        entry: AssignmentEntry
    ): FetchResult<AssignmentInfoEntity> {
        val fetched: FetchResult<AssignmentInfoEntity> = suspendCancellableCoroutine { continuation ->
            assignmentClient.requestAssignmentInfo(token, entry.service, entry.id, true) { info, failure ->
                val result = if (failure != null) {
                    FetchResult.Failure(failure)
                } else {
                    FetchResult.Success(AssignmentInfoEntity.fromAssignmentInfo(info, entry.id))
                }
                if (continuation.isActive) continuation.resume(result)
            }
        }
        if (fetched is FetchResult.Success) {
            fetched.data?.let { assignmentInfoDao.insert(it) }
        }
        return fetched
    }

    /** Fetches and stores the info of every assignment of this user, one result each. */
    internal suspend fun fetchAndUpdateAllAssignmentInfos(token: String): List<FetchResult<AssignmentInfoEntity>> {
        return assignmentEntryDao.getAllUserAssignments(userId).map {
            fetchAndUpdateAssignmentInfo(token, it.assignment.assignmentEntry.toAssignmentEntry())
        }
    }

    /**
     * Reads the completion state of each of this user's assignments that has its info (from the
     * assessment state kept on the device) and stores it on the info row; returns once every
     * assignment has been looked at. A state that cannot be read within
     * [COMPLETION_STATE_TIMEOUT_MS] leaves the stored one.
     */
    override suspend fun updateCompletionStates() = suspendCoroutine<Unit> { continuation ->
        val callback: CompletionStateCallback = UpdateCompletionStatesCallback(continuation, this)
        repositoryScope.launch {
            try {
                val items = assignmentEntryDao.getAllUserAssignments(userId)
                    .map { it.assignment.toAssignmentEntryListItem() }
                for (item in items) {
                    val info = item.assignmentInfo ?: continue
                    val state = withTimeoutOrNull(COMPLETION_STATE_TIMEOUT_MS) {
                        info.updateCompletionState()
                    } ?: continue
                    callback.updateSingleStatus(item, toAssignmentCompletionState(item, state))
                }
            } catch (exception: Exception) {
                Log.e(TAG, "updateCompletionStates", exception)
            } finally {
                callback.onComplete()
            }
        }
    }

    /**
     * A finished assignment is complete; one not finished is past due once its due date has
     * passed, otherwise not started or in progress as its assessment state says.
     */
    private fun toAssignmentCompletionState(
        item: assignmentlist.AssignmentEntryListItem,
        state: CompletionState
    ): AssignmentCompletionState = when {
        state.isCompleted -> AssignmentCompletionState.complete
        !item.entry.isCurrent() -> AssignmentCompletionState.pastDue
        state.name == CompletionState.IN_PROGRESS -> AssignmentCompletionState.inProgress
        else -> AssignmentCompletionState.notStarted
    }

    /** The running and finished downloads, as the download table holds them. */
    override fun getDownloads(): Flow<List<DownloadItem>> =
        DownloadItemFlow(downloadDao.getAllDownloads().filterNotNull())

    /** Cancels the download of the content [downloadId] and forgets the rows of its assignments. */
    override fun stopDownload(downloadId: String) {
        assignmentDownloadManger.cancelDownload(downloadId)
        repositoryScope.launch {
            downloadDao.getItems(downloadId)?.forEach { downloadDao.delete(it.assignmentId) }
        }
    }

    /** Ends the downloads and the work of this repository (the user left). */
    override fun removeRepositoryCoroutineScope() {
        assignmentDownloadManger.onManagerClose()
        repositoryScope.cancel()
    }

    /** This user's stored assignments with their infos; emits again whenever the stored rows change. */
    override fun getAssignmentList(): Flow<List<AssignmentEntryListItem>> =
        AssignmentEntryFlow(assignmentEntryDao.getAllUserAssignmentsFlow(userId = userId).map { it.orEmpty() })

    /** Launches [assignment] from its stored info and content (see [AssignmentLaunchRequest]). */
    override suspend fun launchAssignment(
        assignment: AssignmentEntryListItem,
        onError: (error: Throwable) -> Unit,
        onInterruption: suspend () -> Boolean,
        onComplete: () -> Unit
    ) {
        AssignmentLaunchRequest(assignment, this, onError, onInterruption, onComplete).launch()
    }

    /** Downloads the content of [assignment] without launching it, with the signed-in user's token. */
    override suspend fun createDownload(
        assignment: AssignmentEntryListItem,
        onError: (error: Throwable) -> Unit
    ) {
        runWithErrorHandler({ onError(userNotAvailable()) }) { token ->
            createDownload(assignment, token, onError, assignment.id)
        }
    }

    /**
     * Launches the assignment that the Avalon (banner) token opens: the service names its info, the
     * infos of this user's assignments are brought up to date, and the one with the same
     * assessment state context is launched with the token as its session. [onBannerLaunchStart]
     * gets the assignment's service and content id before the download starts.
     */
    override suspend fun bannerLaunchAssignment(
        avalonToken: String,
        onBannerLaunchStart: (sectionId: String, contentId: String) -> Unit,
        onError: (error: Throwable) -> Unit,
        onInterruption: suspend () -> Boolean,
    ) {
        val bannerInfo = try {
            bannerInfoAsync(avalonToken)
        } catch (error: RegistrationState) {
            onError(AssignmentRetrievalError.createFromHttpErrorCode(error.responseCode))
            return
        }
        runWithErrorHandler({ onError(userNotAvailable()) }) { token ->
            bannerLaunchAllInfosAsync(token)
            val assignment = assignmentEntryDao.getAllUserAssignments(userId)
                .firstOrNull(AssignmentItemMatcher(bannerInfo))
                ?.assignment?.toAssignmentEntryListItem()
            if (assignment == null) {
                onError(AssignmentRetrievalError.createFromErrorType(AssignmentRetrievalError.ErrorType.MISSING_ASSIGNMENT))
                return@runWithErrorHandler
            }
            val info = assignment.assignmentInfo ?: bannerInfo
            val contentId = info.contentID.orEmpty()
            val data = assignmentContentDao.getAssignmentContent(contentId, assignment.id)
                ?.toAssignmentDownloadStepData(info, assignment.entry, avalonToken)
                ?: AssignmentDownloadStepData(assignment.entry, info).setSessionId(avalonToken)
                    .setChunkFilePath(StorageManager.getChunksCacheDir().absolutePath)
            onBannerLaunchStart(assignment.entry.service, contentId)
            internalAssignmentRequest(AssignmentDownloadProcess.Type.BANNER_LAUNCH, data, onError, onInterruption)
        }
    }

    /**
     * Removes the downloaded content of [assignment]: its rows (and the rows it alone used) and
     * its mark as downloaded.
     */
    override suspend fun removeAssignment(
        assignment: AssignmentEntryListItem,
        onError: (error: Throwable) -> Unit
    ) {
        val contentId = AssignmentDatabasePersistence.getLocalAssignmentInfo(assignment, assignmentInfoDao)?.contentID
        val numberOfContents = contentId?.let { assignmentInfoDao.getAssignmentCount(it) } ?: 0
        AssignmentDatabasePersistence.removeAssignmentContent(database, assignment, numberOfContents, onError)
        AvalonOwnershipTables.removeOwner(AvalonOwnershipTables.Entity.CONTENT, assignment.entry.fullId)
    }

    /**
     * Asks the service for this user's assignment list and stores it, then fetches the infos the
     * stored assignments lack. One result: Success, or the Failure that stopped the update.
     */
    override suspend fun updateAssignmentList(): Flow<UpdateResult<Unit>> = flow {
        var result: UpdateResult<Unit> = UpdateResult.Failure(userNotAvailable())
        runWithErrorHandler({}) { token ->
            result = try {
                val entries = withContext(Dispatchers.IO) {
                    assignmentClient.fetchAssignmentEntries(token, AVAssignmentType.values().toList())
                }
                AssignmentDatabasePersistence.persistAssignmentEntryList(database, userId, entries)
                fetchAllAssignmentInfoEntries(token)
                UpdateResult.Success(Unit)
            } catch (error: RegistrationState) {
                UpdateResult.Failure(AssignmentRetrievalError.createFromHttpErrorCode(error.responseCode))
            }
        }
        emit(result)
    }

    /**
     * Sends the progress kept on this device of the assignments that have some not sent yet, then
     * reads their completion states again.
     */
    override suspend fun syncUnsynedAssignments() {
        val items = assignmentEntryDao.getAllUserAssignments(userId).map { it.assignment.toAssignmentEntryListItem() }
        suspendCancellableCoroutine<Unit> { continuation ->
            repositoryScope.launch {
                AssignmentSyncImpl().attemptSyncUnsynced(items, object : AssignmentSync.Callbacks {
                    override fun onComplete() {
                        // Only the first report resumes the caller.
                        if (continuation.isActive) continuation.resume(Unit)
                    }
                    override fun onError(msg: String?) {
                        Log.e(TAG, "syncUnsynedAssignments: $msg")
                    }
                })
            }
        }
        onSyncComplete()
    }

    private fun userNotAvailable() =
        AssignmentRetrievalError.createFromErrorType(AssignmentRetrievalError.ErrorType.USER_NOT_AVAILABLE)

    companion object {
        const val TAG = "AssignmentRepositoryImpl"

        /** How long one assignment's completion state may take to read. */
        private const val COMPLETION_STATE_TIMEOUT_MS = 10_000L
    }
}
