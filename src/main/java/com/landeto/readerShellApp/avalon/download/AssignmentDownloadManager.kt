/*
 * Runs assignment download requests on a fixed pool of worker coroutines that all read one shared
 * channel. Each request is also kept in a set, used to spot duplicates and to find a request for
 * cancelling, until its finished listener or cancelDownload removes it. onManagerClose closes the
 * channel and cancels the scope, which ends all workers.
 */
package com.landeto.readerShellApp.avalon.download

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class AssignmentDownloadManager(private val scope: CoroutineScope) {

    /**
     * Insertion-ordered set of requests that are queued or running; every access is synchronized
     * on this set.
     */
    internal val assignmentDownloads: HashSet<DownloadRequest> = linkedSetOf()

    //Channel default capacity is rendezvous.
    //We don't want to buffer requests if all downloaders are busy
    internal val downloadsChannel = Channel<DownloadRequest>()

    init {
        scope.launch {
            coroutineScope {
                // Starts three workers that share the channel, so each request is received by
                // exactly one of them.
                for (id in 1..MAX_SIMULTANEOUS_DOWNLOAD) {
                    //Not treating cancellation for each downloader since the launching scope's job
                    //will be cancelled and hence so will the child coroutines
                    launch(CoroutineName("downloader$id") + Dispatchers.IO) {
                        downloadAssignment(downloadsChannel)
                    }
                }
            }
        }
    }

    internal suspend fun downloadAssignment(downloadChannel: ReceiveChannel<DownloadRequest>) {
        for (request in downloadChannel) {
            // The listener is set before the process starts, so the request leaves the set once it
            // reports it has finished.
            request.downloadRequestFinishedListener = DownloadRequest.DownloadRequestFinishedListener {
                synchronized(assignmentDownloads) { assignmentDownloads.remove(request) }
            }
            request.downloadProcess.apply { startProcess() }
        }
    }

    private fun findDownloadRequest(
        downloads: HashSet<DownloadRequest>,
        downloadId: String
    ): DownloadRequest? {
        return synchronized(downloads) {
            downloads.find {
                it.id == downloadId
            }
        }
    }

    fun addDownload(request: DownloadRequest): Boolean {
        // The send runs in its own coroutine because the rendezvous channel suspends until a
        // worker takes the request, so this call returns at once. The result reflects only the set
        // and is false for a request already present.
        scope.launch { downloadsChannel.send(request) }
        return synchronized(assignmentDownloads) { assignmentDownloads.add(request) }
    }

    fun cancelDownload(downloadId: String) {
        val assignmentDownload = findDownloadRequest(
            assignmentDownloads,
            downloadId
        ) ?: return
        assignmentDownload.cancelDownload()
        synchronized(assignmentDownloads) { assignmentDownloads.remove(assignmentDownload) }
    }

    fun onManagerClose(){
        downloadsChannel.close()
        scope.cancel()
    }

    fun requestAlreadyAdded(downloadId : String?): Boolean {
        return if(downloadId.isNullOrBlank()){
            false
        }else{
            findDownloadRequest(assignmentDownloads, downloadId) != null
        }
    }

    companion object {
        const val MAX_SIMULTANEOUS_DOWNLOAD = 3
    }
}
