/*
 * Turns the downloaded smart package of an assessment assignment into the reader's launch data. It
 * reads the session's user and role, loads the package through AssignmentSmartBookLoader, and
 * checks that the first chunk's data is on the device. It then stores AvalonLauncherParams and the
 * AvalonCore data on stepData. Publish paths and decryption keys are passed as lambdas, so the
 * launcher resolves them per publish later. stepData.smartPackage must already be set, or the step
 * reports an error and finishes.
 */
package com.landeto.readerShellApp.avalon.download

import android.util.Log
import com.landeto.avalonSdk.internal.AvalonCoreFactory
import com.landeto.avalonSdk.models.AVAssignmentType
import com.landeto.avalonSdk.models.spkgv6.SmartPackage
import com.landeto.ePubReader.android.models.UserRole
import com.landeto.readerShellApp.avalon.AssignmentSmartBookLoader
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import com.landeto.readerShellApp.rest.models.publish.LatestPublish
import com.landeto.readerShellApp.models.UserSession
import com.landeto.ePubReader.android.server.decryption.Decryption
import com.landeto.ePubReader.android.server.decryption.GCMDecryption
import com.landeto.avalonSdk.launcher.AvalonLauncherParams
import com.landeto.avalonSdk.models.spkgv6.Publish
import importer.ViewIntentImporter
import chunks.toLicenseFetchInfo
import com.landeto.avalonSdk.util.AvalonUserContext
import com.landeto.readerShellApp.avalon.assignment.AssignmentAnalytics
import datasource.ChunkDataSourceImpl
import java.io.File
import java.security.GeneralSecurityException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Step for preparing the chunk(s) for an assessment assignment.
 * All other necessary data will be set into the [AvalonLauncherParams] associated with this step.
 *
 * Runs on [Dispatchers.Default].
 */
class BookChunksDownloadStep(process: AssignmentDownloadProcess, stepData: AssignmentDownloadStepData) :
    AssignmentDownloadStep(process, stepData) {
    companion object {
        val TAG = BookChunksDownloadStep::class.java.simpleName
    }

    override suspend fun download() {

        withContext(Dispatchers.Default) {
            onStart()
            val context = stepData.context()
            val session = UserSession.fromContext(context)
            // Without a session there is no user id or role for the AvalonUserContext.
            if (session == null) {
                val error =
                    AssignmentRetrievalError.createFromErrorType(AssignmentRetrievalError.ErrorType.USER_NOT_AVAILABLE)
                // This path reports the error but does not call finish(), unlike the package
                // failures further down.
                onError(error)
                return@withContext
            }

            val sub = session.userId()
            // valueOf needs the uppercased role string to match a UserRole constant name exactly,
            // and throws IllegalArgumentException otherwise.
            val role = session.role().uppercase(Locale.getDefault()).let {
                UserRole.valueOf(it)
            }

            val userIdentity = AvalonUserContext(userId = sub, role = role)
            // A null assignment type becomes an empty string through orEmpty, which no
            // AVAssignmentType name matches, so valueOf throws there as well.
            val assignmentType =
                stepData.assignmentEntry().type?.uppercase(Locale.getDefault()).orEmpty()
                    .let {
                        AVAssignmentType.valueOf(it)
                    }

            val contentFilePath = stepData.contentFilePath()

            // The provider reads stepData.avalonLauncherParams() each time it is called, not when
            // it is built, so it uses whatever params are stored at that moment.
            val assetPathProvider = object : SmartPackage.AssetPathProvider {
                override fun getAssetPath(assetId: String?): File {
                    val avalonLauncherParams = stepData.avalonLauncherParams()
                    val content = avalonLauncherParams.contents

                    // Both the asset id and the asset found for it must be non-null; the !!
                    // operators throw NullPointerException otherwise.
                    val asset = content.getAssetById(assetId!!)

                    val filePath =
                        ViewIntentImporter.assetRelativePath(assetId = assetId, assetPath = asset!!.path)
                    // The asset file is the media directory joined with the relative path that
                    // ViewIntentImporter builds from the asset's id and path.
                    val assetPath = File(
                        ViewIntentImporter.mediaDirectory(stepData.context()),
                        filePath
                    )
                    return assetPath
                }
            }

            val smartPackage = stepData.smartPackage
            if (smartPackage == null) {
                val error =
                    AssignmentRetrievalError.createFromErrorType(AssignmentRetrievalError.ErrorType.FAILED_ASSESSMENTSTATE_DESERIALIZATION_ONLINE)
                onError(error)
                finish()
                return@withContext
            }

            val smartBookLoader = AssignmentSmartBookLoader(
                assignmentType = assignmentType,
                filename = contentFilePath,
                assetPathProvider = assetPathProvider,
                smartPackage = smartPackage
            )
            // A package that can't be loaded, or whose first chunk did not reach the device, gets
            // the same error type as a missing package.
            val smartBook = smartBookLoader.execute()
            // A null book or contents gives -1, which skips the availability check below. For a
            // first chunk index of 2, dataSources[2] must exist and report available data. A
            // missing entry yields null, which fails the != true test.
            val firstChunk = smartBook?.contents?.computeFirstChunkIndex() ?: -1
            if (smartBook == null || (firstChunk >= 0 && smartBook.dataSources.getOrNull(firstChunk)?.isDataAvailable() != true)) {
                val error =
                    AssignmentRetrievalError.createFromErrorType(AssignmentRetrievalError.ErrorType.FAILED_ASSESSMENTSTATE_DESERIALIZATION_ONLINE)
                onError(error)
                finish()
                return@withContext
            }

            val book = smartBook.book()
            val content = smartBook.contents
            // Without assignment limits the initial location is an empty string.
            val initialCFI = content.assignmentLimits?.initialCfi.orEmpty()
            val zipFilePath = smartBook.zipFilePath()
            val assignmentId = content.assignmentId

            // The launcher params of this SDK carry no assignment models: the assignment is known
            // to them by its id and contents.

            // For publishID "p1" this gives the expanded content of "<chunkFilePath>/p1/0", where
            // LearningResourceDownloadStep puts the learning resource. A null publish gives an
            // empty path.
            val pathProvider: (Publish?) -> String = { publish ->
                publish?.run {
                    val path =
                        "${stepData.chunkFilePath}/${this.publishID}"
                    ChunkDataSourceImpl.expandedDirectory(File("$path/0")).absolutePath
                } ?: ""
            }
            // The publish is wrapped in a LatestPublish only to read its keyInfo, whose key and IV
            // bytes build a GCM decryptor. A null publish or missing keyInfo gives null. A
            // GeneralSecurityException from GCMDecryption is logged and also gives null, so the
            // launcher gets no decryption for that publish.
            val keyProvider: (Publish?) -> Decryption? = { publish ->
                publish?.let { publish ->
                    LatestPublish(
                        publish.publishID,
                        publish.chunks.toLicenseFetchInfo(),
                        publish.searchMetadataURL,
                        publish.coverImageURL,
                        null,
                        publish.resourceType
                    ).keyInfo?.run {
                        try {
                            GCMDecryption(this.key.data, this.iv.data)
                        } catch (genericError: GeneralSecurityException) {
                            genericError.printStackTrace()
                            Log.e(TAG, "Error downloading ", genericError)
                            null
                        }
                    }
                }
            }
            val analytics = AssignmentAnalytics.forContext(stepData.context())
            // These params are what the asset path provider above and the following completion
            // step read back from stepData.
            stepData.setAvalonLauncherParams(
                AvalonLauncherParams(
                    book = book,
                    readingMode = "readAnywhere",
                    contents = content,
                    initialLocation = initialCFI,
                    zipFilePath = zipFilePath,
                    assignmentId = assignmentId,
                    publishPathProvider = pathProvider,
                    decryptionProvider = keyProvider,
                    analytics = analytics,
                    // The shell's videos need no authenticated URLs.
                    bookUrlsHandler = null,
                    learningResourceUrlsHandler = null
                )
            )
            // The core data gets the same loader that produced the smart book, plus the session's
            // identity, and is read back by the next step for AvalonCore.setup.
            val avalonCoreData =
                AvalonCoreFactory.builder().userIdentity(userIdentity = userIdentity).bookLoader(smartBookLoader).build()
            stepData.setAvalonCoreData(avalonCoreData)

            // finish() is reached only when the params and core data are both stored.
            finish()
        }
    }

    override fun stepWeight(): Double {
        return stepData.assignmentEntry().type.let {
            // The raw type string is compared with the lowercased name of A2: an exact match
            // weighs 1.0, and any other value, including null, weighs 4.0.
            if (it == AVAssignmentType.A2.name.lowercase(Locale.getDefault())) {
                1.0
            } else {
                4.0
            }
        }
    }
}
