package com.landeto.avalon_sdk_plugin.util

import android.net.Uri
import com.landeto.avalon_sdk_plugin.AvalonSdkPlugin
import com.landeto.epubreader.models.VideoListEntry
import com.landeto.epubreader.models.VideoListWrapper
import com.landeto.ePubReader.android.dataprovider.AuthenticatedVideoUrlsHandler
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.flutter.plugin.common.MethodChannel
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Resolves authenticated video urls for a publication, fetched from the Flutter side over the method channel.
 */
@Instrumented
class VideoUrlsHandler(private var publishId: String, coroutineScope: CoroutineScope) :
    AuthenticatedVideoUrlsHandler() {

    /**
     * map of <videoFileName,authenticatedVideoUrl>
     */
    override var videoUrlsMap: Map<String, String> = mapOf()
    private val updateMutex = Mutex()
    private val getUrlMutex = Mutex()
    private var hasBeenFetched = false
    // callbacks waiting for the next reply, run once it arrives or when nothing is dispatched
    private val pendingReplies = mutableListOf<() -> Unit>()

    // track if this is expected to be used for video playback
    // so we know if we should no-op until we have authenticated URLs
    private var job: Job? = null

    private fun buildVideoUrlsMap(videoList: List<VideoListEntry>): Map<String, String> {
        return videoList.mapNotNull { videoListEntry ->
                getVideoFileName(videoListEntry.relativePath)?.let {
                    // Urls are stored Uri-encoded, which is why getExpiration decodes before
                    // parsing the query.
                    it to Uri.encode(videoListEntry.secureUrl)
                }
            }.toMap()
    }

    /**
     * Reads the "Expires" query parameter of the decoded url.
     */
    private fun getExpiration(videoUrl: String?): String? {
        if (videoUrl == null) return null
        val queryParams = Uri.decode(videoUrl).toHttpUrlOrNull()?.queryParameterValues("Expires")
        return queryParams?.firstOrNull()
    }

    /**
     * Takes the last path segment of the decoded url, for example "videos/ch1/clip.mp4" gives
     * "clip.mp4"; null input gives null.
     */
    private fun getVideoFileName(videoUrl: String?) = videoUrl?.let { Uri.parse(Uri.decode(it)).lastPathSegment }

    /**
     * @return `true` if the url has no expiration or its expiration has passed
     */
    private fun isVideoUrlExpired(videoUrl: String?): Boolean {
        // A url with no Expires parameter, or no url at all, counts as expired and leads to a
        // refresh. A non-numeric value throws in toLong.
        val rawExpiresUnixTime = getExpiration(videoUrl) ?: return true
        // Expires is read as Unix seconds, for example 1700000000 is a fixed instant in UTC.
        val expirationInstant = Instant.ofEpochSecond(rawExpiresUnixTime.toLong())
        return Instant.now().isAfter(expirationInstant)
    }

    private fun runPendingReplies() {
        val pending = synchronized(pendingReplies) { pendingReplies.toList().also { pendingReplies.clear() } }
        pending.forEach { it() }
    }

    private suspend fun updateVideoUrls() {
        var dispatched = false
        updateMutex.lock()
        try {
            LogInstrumentation.d(TAG, "updating urls for $publishId")
            // Once hasBeenFetched is set, later calls dispatch nothing and leave the map
            // unchanged.
            val channel = AvalonSdkPlugin.channelReference?.get() as MethodChannel?
            if (!hasBeenFetched && publishId.isNotEmpty() && channel != null) {
                dispatched = true
                channel.invokeMethod(
                    "fetch_epub_video_urls",
                    publishId,
                    // we expect to get back a JSON string with the video urls
                    // then build a map of <videoFileName,authenticatedVideoUrl>
                    object : MethodChannel.Result {
                        // invokeMethod returns before the reply arrives, so the map, the flags and
                        // job are set later in these callbacks, after updateMutex has been
                        // released.
                        override fun success(videoListJson: Any?) {
                            val moshi: Moshi =
                                Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                            val adapter = moshi.adapter(VideoListWrapper::class.java)
                            // A reply that is not a String throws here, and then neither the map
                            // nor job is updated.
                            val videoListWrapper = adapter.fromJson(videoListJson as String)
                            // Without a videos list, hasBeenFetched stays false, so the next
                            // update asks again.
                            if (videoListWrapper?.videos != null) {
                                videoUrlsMap = buildVideoUrlsMap(videoListWrapper.videos)
                                hasBeenFetched = true
                            }
                            job = null
                            runPendingReplies()
                        }

                        // Errors are treated as a finished fetch, so no retry happens and the map
                        // keeps its previous contents.
                        override fun error(
                            errorCode: String,
                            errorMessage: String?,
                            errorDetails: Any?
                        ) {
                            // TODO do something with this error?
                            hasBeenFetched = true
                            job = null
                            runPendingReplies()
                        }

                        override fun notImplemented() {
                            hasBeenFetched = true
                            job = null
                            runPendingReplies()
                        }
                    })
            }
            // no else: without a publishId there is nothing to fetch for this book
        } finally {
            updateMutex.unlock()
        }
        if (!dispatched) runPendingReplies()
    }

    /**
     * @param publishId not used, the handler's own publishId is fetched
     * @param hasUrls receives whether any url data is available
     */
    override fun fetchIfRequired(publishId: String?, hasUrls: (Boolean) -> Unit) {
        // runBlocking blocks the calling thread until the request has been dispatched.
        if (!hasBeenFetched) {
            synchronized(pendingReplies) { pendingReplies.add { hasUrls(videoUrlsMap.isNotEmpty()) } }
            runBlocking {
                updateVideoUrls()
            }
        } else {
            hasUrls(videoUrlsMap.isNotEmpty())
        }
    }

    override fun authenticatedVideoUrl(
        videoUrl: String,
        replacementVideoUrl: (String?) -> Unit
    ) {
        // While the initial fetch is still pending, this returns without ever calling
        // replacementVideoUrl.
        job?.let {
            return
        }

        // ensure sequential processing of url lookups
        runBlocking {
            getUrlMutex.withLock {
                withContext(Dispatchers.Main) {
                    val videoFileName = getVideoFileName(videoUrl)
                    if (videoFileName == null) {
                        replacementVideoUrl(null)
                        return@withContext
                    }
                    // A url not found by either lookup is null, which counts as expired below.
                    val currentAuthenticatedVideoUrl = videoUrlsMap[videoFileName] ?:
                    // no exact key match, fall back to a key ending with the file name
                    videoUrlsMap.entries.firstOrNull { it.key.endsWith(videoFileName) }?.value
                    if (isVideoUrlExpired(currentAuthenticatedVideoUrl)) {
                        // refresh the urls before handing one out
                        hasBeenFetched = false
                        synchronized(pendingReplies) { pendingReplies.add { replacementVideoUrl(videoUrlsMap[videoFileName]) } }
                        runBlocking {
                            updateVideoUrls()
                        }
                    } else {
                        replacementVideoUrl(currentAuthenticatedVideoUrl)
                    }
                }
            }
        }
    }

    override val authenticatedUrlsHandler: AuthenticatedVideoUrlsHandler
        get() = this

    /**
     * Clearing the flag and the map makes the next update fetch for the new publishId.
     */
    override fun setPublishId(publishId: String) {
        this.publishId = publishId
        hasBeenFetched = false
        videoUrlsMap = mapOf()
        runBlocking {
            updateVideoUrls()
        }
    }

    init {
        // job stays non-null until a reply arrives, and that pauses url lookups.
        job = coroutineScope.launch {
            updateVideoUrls()
            job = null
        }
    }

    companion object {
        private const val TAG = "VideoUrlsHandler"
    }
}
