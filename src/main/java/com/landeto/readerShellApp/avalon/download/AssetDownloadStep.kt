/*
 * Downloads the launcher parameters' assets on the IO dispatcher as one weighted step of an
 * assignment download process. download reports the start and skips fetching when offline,
 * cancelled or when there are no assets. An HTTP failure becomes an assignment retrieval error and
 * the step does not finish. downloadInternal suspends until the callback-based AssetDownloader
 * reports success or failure, and forwards progress to the step.
 */
package com.landeto.readerShellApp.avalon.download

import com.landeto.readerShellApp.application.ReaderApplication
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import com.landeto.smartfactory.air.model.Asset
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import assetdownload.AssetDownloader
import assetdownload.HttpDownloadException

internal class AssetDownloadStep(
    process: AssignmentDownloadProcess,
    data: AssignmentDownloadStepData
) : AssignmentDownloadStep(process, data) {

    /**
     * Same weight as AssignmentContentDownloadStep.
     */
    override fun stepWeight(): Double = 2.0

    override suspend fun download() {
        withContext(Dispatchers.IO) {
            onStart()
            // When offline or cancelled, the step goes straight to finish, so it counts as done
            // without downloading.
            if (ReaderApplication.isOnline() && !downloadProcess.isCancelled) {
                val assets = stepData.avalonLauncherParams().contents.assets.toTypedArray()

                try {
                    if (assets.isNotEmpty()) {
                        downloadInternal(assets)
                    }
                } catch (e: HttpDownloadException) {
                    onError(AssignmentRetrievalError.createFromHttpErrorCode(e.responseCode))
                    // Returning here skips finish, so a failed step reports only the error.
                    return@withContext
                }
            }
            finish()
        }
    }

    private suspend fun downloadInternal(assets: Array<Asset>) {
        // Suspends until a callback resumes the coroutine: success resumes with Unit, and failure
        // rethrows the exception at this point.
        suspendCoroutine<Unit> { coroutine ->
            AssetDownloader(
                assets,
                stepData.avalonLauncherParams().contents.assetsAuthURL
            ).download(
                stepData.context(),
                ::onProgress,
                coroutine::resumeWithException,
                { coroutine.resume(Unit) }
            )
        }
    }
}
