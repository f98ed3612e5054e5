/*
 * Downloads every learning-resource publish of an assignment as one step of a larger download
 * process, running each publish in its own coroutine on the IO dispatcher. download gathers the
 * distinct publishes, sets numberOfPublishes, then launches downloadPublish for each one and waits
 * for all of them. Each downloadPublish either fetches its first chunk through a
 * DataSourceContainer and suspends in awaitComplete, or treats existing unpacked content as done.
 * Per-publish percentages are kept in progresses and averaged by updateProgress into totalProgress
 * for onProgress. The step calls finish once the completed count reaches numberOfPublishes.
 */
package com.landeto.readerShellApp.avalon.download

import com.landeto.avalonSdk.models.AVAssignmentType
import com.landeto.avalonSdk.models.spkgv6.Publish
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import com.landeto.ePubReader.android.models.DataSourceContainer
import datasource.ChunkDataSourceImpl
import android.util.Log
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.landeto.ePubReader.android.internal.DataSourceTransactionCallback

class LearningResourceDownloadStep(
    process: AssignmentDownloadProcess,
    data: AssignmentDownloadStepData
) : AssignmentDownloadStep(process, data) {

    /**
     * Keyed by publishID, this holds each publish's last reported percentage (0 to 100). It is a
     * concurrent map because publishes report progress from parallel coroutines.
     */
    private val progresses = ConcurrentHashMap<String, Float>()

    private val TAG  = this.javaClass.simpleName.substring(0, 22)

    /**
     * Incremented under a lock on this in onDownloadFinish and compared with numberOfPublishes to
     * decide when the step finishes.
     */
    private var numberOfCompletedDownloads = 0
    /**
     * Set once in download before any publish is launched. It is the divisor in updateProgress, so
     * it is already nonzero whenever progress is reported.
     */
    private var numberOfPublishes = 0

    var totalProgress: Double = 0.0

    /**
     * Suspends until the container reports finished or cancelled (a failed fetch reports
     * cancelled). Both resume normally; the caller tells them apart by the data being on disk.
     */
    suspend fun DataSourceContainer.awaitComplete(publishId: String) = suspendCoroutine<Unit> {  cont ->
        addTransactionStateUIListener(object : DataSourceTransactionCallback {
            override fun onTransactionFinished(dataSourceContainer: DataSourceContainer) {
                cont.resume(Unit)

            }

            override fun onTransactionInProgress(dataSourceContainer: DataSourceContainer) {
                val percent = dataSourceContainer.getTransactionProgress()
                totalProgress = updateProgress(publishId, dataSourceContainer.getTransactionProgress().toFloat()).toDouble()

                onProgress(totalProgress)
                // At 100 percent the content is on disk. The container's package ref needs no
                // Book here: the container made it when it was built and reads the content once
                // it is available (LearningResourceLauncher opens it from the publish path).
                if (percent == 100.0) {
                    Log.d(TAG, "Learning resource $publishId unpacked")
                }
            }
            override fun onTransactionCancelled(dataSourceContainer: DataSourceContainer) {
                cont.resume(Unit)
            }
        })
    }


    suspend fun downloadPublish(publish: Publish) {
        withContext(Dispatchers.IO) {
            // Only the first chunk of a publish is downloaded.
            val chunk = publish.chunks[0] as com.landeto.avalonSdk.models.spkgv6.Chunk
            val destinationFile = getDestinationFile(publish)
            // Content already unpacked in the destination counts as already downloaded and is
            // reported as 100 percent.
            if (!ChunkDataSourceImpl.expandedDirectory(destinationFile).exists()) {
                destinationFile.mkdirs()
                val dataSource = ChunkDataSourceImpl(
                    com.landeto.readerShellApp.models.Chunk(chunk.title, chunk.downloadURL),
                    destinationFile,
                    publish.publishID,
                    0
                )
                val assignmentDataSourceContainer = DataSourceContainer(dataSource)
                assignmentDataSourceContainer.fetch()
                assignmentDataSourceContainer.awaitComplete(publish.publishID)
                // Both callbacks resume the same way, so data availability is the only sign of
                // success. On failure the error is reported and the method returns without calling
                // onDownloadFinish, so that publish is not counted as complete.
                if (!assignmentDataSourceContainer.isDataAvailable) {
                    onError(AssignmentRetrievalError.createFromErrorType(AssignmentRetrievalError.ErrorType.SERVER_ERROR))
                    return@withContext
                }
            } else {
                // this chunk is already on the device
                totalProgress = updateProgress(publish.publishID, 100f).toDouble()
                onProgress(totalProgress)
            }
            onDownloadFinish()
        }
    }

    private fun getChunkFolderPath(forPublish: Publish): String {
        return "${stepData.chunkFilePath}/${forPublish.publishID}"
    }

    /**
     * The path is built from the chunk folder plus "0". For example, chunkFilePath "/c" and
     * publishID "p1" give /c/p1/0.
     */
    fun getDestinationFile(forPublish: Publish): File {
        return File(getChunkFolderPath(forPublish), "0")
    }

    suspend fun onDownloadFinish() {
        // Publishes finish on parallel coroutines. The lock makes the increment and the read
        // atomic, so exactly one caller sees the final count.
        val completed = synchronized(this) { ++numberOfCompletedDownloads }
        "Publish download finished: $completed of $numberOfPublishes complete for ${stepData.assignmentEntry().title}"
        if (completed == numberOfPublishes) {
            finish()
        }
    }

    /**
     * Returns the mean progress of all publishes as a fraction from 0 to 1. Publishes that have
     * not reported yet count as 0. With two publishes at 50 and 100 percent, (50+100)/100/2 =
     * 0.75.
     */
    fun updateProgress(publishId: String, newProgress: Float): Float {
        progresses[publishId] = newProgress
        return (progresses.values.fold(0.0f) {a: Float, b: Float -> a + b}) / 100f / numberOfPublishes
    }

    override suspend fun download() {
        withContext(Dispatchers.IO) {
            onStart()
            // Downloads only when online and not already downloaded; otherwise the step finishes
            // at once.
            if (stepData.isOnline && (!stepData.isOnline || !stepData.isDownloaded)) {
                val publishes = stepData.avalonLauncherParams().contents.learningResources?.values
                // The set drops publishes that are equal, so numberOfPublishes counts distinct
                // publishes only.
                val publishesSet = HashSet(publishes ?: emptyList())
                numberOfPublishes = publishesSet.size
                if (numberOfPublishes > 0) {
                    // download every publish in parallel and wait for all of them
                    coroutineScope {
                        for (publish in publishesSet) {
                            launch {
                                downloadPublish(publish)
                            }
                        }
                    }
                } else {
                    finish()
                }
            } else {
                finish()
            }
        }
    }

    /**
     * The assignment type is uppercased before matching the enum name, so A2 assignments weigh
     * four times as much as other types.
     */
    override fun stepWeight() = when (stepData.assignmentEntry().type?.uppercase()) {
        AVAssignmentType.A2.name -> 4.0
        else -> 1.0
    }
}
