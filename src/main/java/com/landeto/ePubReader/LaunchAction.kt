/*
 * Turns a user JSON string and an ePub JSON string into a reader launch. perform parses both with
 * Moshi, and either parse failure is thrown before any side effect happens. It then builds a Book
 * from the ePub's latest publish, with files resolved under the media directory, and registers a
 * video URL handler and a per-user persistence path. Finally it starts SdkLauncherActivity.
 * buildBook must run after parseEpub, because parseEpub fills in the ePub's mediaPath.
 */
package com.landeto.epubreader

import android.content.Context
import android.webkit.URLUtil

import com.landeto.ePubReader.android.dataprovider.AuthenticatedVideoUrlsHandler
import com.landeto.ePubReader.android.dataprovider.SyncInfo
import com.landeto.ePubReader.android.internal.AppData
import com.landeto.ePubReader.android.launcher.SdkLauncherActivity
import com.landeto.ePubReader.android.launcher.SdkLauncherParameters
import com.landeto.ePubReader.android.models.Book
import com.landeto.ePubReader.android.models.UserContext
import com.landeto.ePubReader.android.server.decryption.GCMDecryption
import com.landeto.epubreader.exceptions.JsonParsingException
import com.landeto.epubreader.models.EPub
import com.landeto.epubreader.models.User
import com.landeto.epubreader.models.toUserContext
import com.landeto.epubreader.util.AppCoroutineScope
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.File
import java.security.GeneralSecurityException
import java.security.InvalidParameterException

@Instrumented
class LaunchAction(
    private val userDetails: String,
    private val ePubDetails: String,
    private val mediaPath: String
) {
    companion object {
        const val TAG = "ReaderLaunchAction"
    }

    /**
     * KotlinJsonAdapterFactory lets Moshi map JSON fields onto Kotlin classes by reflection.
     * Without it, EPub and User could not be built with their Kotlin constructors and defaults.
     */
    private val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    private fun buildBook(currentUserContext: UserContext, ePub: EPub): Book {
        val directoryPath = ePub.mediaPath ?: throw InvalidParameterException("The mediaPath provided is invalid and is required")
        val directory = File(directoryPath)
        // Each chunk gets its position in the publish's chunk list as its index, so chunk order in
        // the JSON decides that numbering.
        val chunks = ePub.latestPublish.chunks.mapIndexed { index, chunk ->
            ChunkDataSource(
                chunk,
                directory,
                ePub.shortName,
                index,
                ePub.isInitialChunk(chunk),
                ePub.latestPublish.publishID,
                ePub.bookId
            )
        }
        // The cover file name is guessed from the cover URL, and the file is expected directly
        // inside the media directory. For example, a URL ending in cover.jpg maps to
        // <mediaPath>/cover.jpg.
        val bookCoverImageURL = File(directory.absolutePath, URLUtil.guessFileName(ePub.latestPublish.coverImageURL, null, null))

        val book = Book(chunks).apply {

            // Search data is read from the search subfolder of the media directory.
            setSearchDir(File("${directory.absolutePath}/search"))
            setUserContext(currentUserContext)
            setCoverUrl(ePub.latestPublish.coverImageURL)
            setBookIdentifier(ePub.shortName)
            setBookTitle(ePub.title)
            setBookAuthor(ePub.author)
            setBookCoverFile(bookCoverImageURL)
            setNewrelicData(NewrelicHandle(ePub.bookId))
            // Decryption is only set when key info is present. If the cipher fails to initialise,
            // the error is logged and rethrown, so the book is not launched.
            ePub.latestPublish.keyInfo?.let { keyInfo ->
                try {
                    decryption = GCMDecryption(keyInfo.key.data, keyInfo.iv.data)
                } catch (e: GeneralSecurityException) {
                    e.printStackTrace()
                    LogInstrumentation.e("Book", "Error initializing decryption",e)
                    throw e
                }
            }
        }
        return book
    }

    private fun parseEpub(epubDetails: String, ePubLocation: String): Result<EPub> {
        return try {
            // fromJson returns null for a JSON literal null, so that case is turned into a failure
            // below instead of a null EPub.
            val ePub = moshi.adapter(EPub::class.java).fromJson(epubDetails)
            if (ePub != null) {
                Result.success(ePub)
            } else {
                Result.failure(JsonParsingException("Failed to parse JSON for type ${EPub::class.java.name}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }.map {
            it.apply { mediaPath = ePubLocation }
        }
    }

    private fun parseUser(userDetails: String): Result<User> {
        return try {
            val user = moshi.adapter(User::class.java).fromJson(userDetails)
            if (user != null) {
                Result.success(user)
            } else {
                Result.failure(JsonParsingException("Failed to parse JSON for type ${User::class.java.name}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    fun perform(
        context: Context
    ) {
        // User JSON is parsed first, so a bad user string throws before the ePub is parsed.
        // getOrThrow rethrows the stored exception, which means nothing is launched.
        val user = parseUser(userDetails).getOrThrow()
        val ePub = parseEpub(ePubDetails, mediaPath).getOrThrow()

        val book = buildBook(user.toUserContext(), ePub)
        val syncInfo = SyncInfo.create(user.userId, null, user.service)
        // The video URL handler is installed before the activity starts and is tied to this
        // launch's publish ID.
        AuthenticatedVideoUrlsHandler.setInstance(VideoUrlsHandler(ePub.latestPublish.publishID, AppCoroutineScope.applicationScope))

        // If no sync client provider exists, the path is simply not set and the launch goes on.
        // For example, user 42 gets <filesDir>/users/42.
        AppData.instance().syncClientsProvider()?.setBaseUserPersistencePath(
                "${context.filesDir}/users/${user.userId}"
        )

        val sdkLauncherParameters =
            SdkLauncherParameters.builder()
                .setBook(book)
                .setContext(context)
                .setMakeRendererUnique(false)
                .setSyncInfo(syncInfo)
                .setIsDebugMode(false)
                .apply {
                    // The launch CFI is set only when the ePub has a chunkId; otherwise the
                    // builder's default start position is used.
                    if(ePub.chunkId != null) {
                        setLaunchCFI(ePub.initialCfiString)
                    }
                }
                .build()

        SdkLauncherActivity.launch(sdkLauncherParameters)
    }
}
