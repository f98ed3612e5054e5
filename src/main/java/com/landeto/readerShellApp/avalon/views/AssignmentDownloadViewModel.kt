package com.landeto.readerShellApp.avalon.views

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import com.landeto.readerShellApp.avalon.data.repository.AssignmentRepository
import com.landeto.readerShellApp.avalon.download.DownloadItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The launch of the assignment an Avalon token (an assignment link) names, for
 * AssignmentDownloadFragment: the repository downloads and starts it, the download's progress is
 * [downloadItem], and what goes wrong arrives on [events].
 *
 * [onUpdateInterruption] asks the user whether to go on when the repository finds newer content;
 * the answer given to its callback is what the repository gets. A screen made again (a rotation)
 * sets it to its own, as this view model outlives the screen that made it. A repository made for
 * this view model alone ([ownsRepository]) has its work ended with the view model.
 */
class AssignmentDownloadViewModel(
    private val repository: AssignmentRepository,
    var onUpdateInterruption: (resumeLoading: (Boolean) -> Unit) -> Unit,
    private val ownsRepository: Boolean = false
) : ViewModel() {

    sealed class State {
        /** The launch of a token has begun. */
        data class Started(val avalonToken: String) : State()

        sealed class Error : State() {
            /** The launch failed for a reason it reported (an AssignmentRetrievalError). */
            data class Failed(val cause: Throwable) : Error()

            /** The launch failed with an error it did not expect. */
            data class Unexpected(val cause: Throwable) : Error()

            /** The assignment of the token is not one of the signed-in user's. */
            object Missing : Error()
        }
    }

    /** Each event goes to one collector; events sent while nobody collects wait for the next one. */
    private val eventChannel = Channel<State>(Channel.BUFFERED)
    val events: Flow<State> = eventChannel.receiveAsFlow()

    private val mutableDownloadItem = MutableLiveData<DownloadItem>()

    /** The download of the launched assignment's content, as the repository's download table has it. */
    val downloadItem: LiveData<DownloadItem> = mutableDownloadItem

    private val mutableLaunchEvent = MutableLiveData<Unit>()

    /** Set when a launch may start: no launch of a token is going on. */
    val launchEvent: LiveData<Unit> = mutableLaunchEvent

    private var startedToken: String? = null
    private var launchJob: Job? = null
    private var downloadJob: Job? = null
    private var contentId: String? = null

    /** Signals [launchEvent] unless a token's launch is already under way. */
    fun checkStatus() {
        if (startedToken == null) {
            mutableLaunchEvent.value = Unit
        }
    }

    /**
     * Launches the assignment of [avalonToken]. A second call for the token already launched is
     * ignored (a screen made again for the same link), until [cancel].
     */
    fun start(avalonToken: String) {
        if (avalonToken.isBlank() || avalonToken == startedToken) {
            return
        }
        cancel()
        startedToken = avalonToken
        launchJob = viewModelScope.launch {
            eventChannel.send(State.Started(avalonToken))
            try {
                repository.bannerLaunchAssignment(
                    avalonToken,
                    onBannerLaunchStart = { _, contentId -> followDownload(contentId) },
                    onError = { error -> eventChannel.trySend(errorState(error)) },
                    onInterruption = { askToResume() }
                )
            } catch (error: Exception) {
                if (error is kotlinx.coroutines.CancellationException) throw error
                eventChannel.send(State.Error.Unexpected(error))
            }
        }
    }

    /** Stops the launch and the download it started; a later [start] may launch the token again. */
    fun cancel() {
        contentId?.let { repository.stopDownload(it) }
        contentId = null
        launchJob?.cancel()
        launchJob = null
        downloadJob?.cancel()
        downloadJob = null
        startedToken = null
    }

    override fun onCleared() {
        cancel()
        if (ownsRepository) {
            repository.removeRepositoryCoroutineScope()
        }
        super.onCleared()
    }

    private fun followDownload(contentId: String) {
        this.contentId = contentId
        downloadJob?.cancel()
        downloadJob = viewModelScope.launch {
            repository.getDownloads().collect { downloads ->
                downloads.firstOrNull { it.contentId == contentId }?.let { mutableDownloadItem.postValue(it) }
            }
        }
    }

    private suspend fun askToResume(): Boolean = suspendCancellableCoroutine { continuation ->
        onUpdateInterruption { resumeLoading ->
            if (continuation.isActive) {
                continuation.resume(resumeLoading)
            }
        }
    }

    private fun errorState(error: Throwable): State.Error = when {
        error is AssignmentRetrievalError &&
            error.errorType == AssignmentRetrievalError.ErrorType.MISSING_ASSIGNMENT -> State.Error.Missing
        error is AssignmentRetrievalError -> State.Error.Failed(error)
        else -> State.Error.Unexpected(error)
    }
}
