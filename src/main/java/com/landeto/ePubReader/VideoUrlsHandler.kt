/*
 * Maps each video file name to a signed, percent-encoded URL, filled by asking the Flutter side
 * over the plugin's method channel and refreshed when a stored URL's Expires time has passed.
 * Construction launches a first fetch, and setPublishId resets the map and fetches again.
 * updateVideoUrls is guarded by updateMutex and skips work once hasBeenFetched is set. Lookups in
 * authenticatedVideoUrl are serialized by getUrlMutex and run on the main dispatcher. Results
 * reach callers through callbacks, which may run later when the channel replies.
 */
package com.landeto.epubreader

import android.net.Uri
import com.landeto.ePubReader.android.dataprovider.AuthenticatedVideoUrlsHandler
import com.landeto.epubreader.models.VideoListEntry
import com.landeto.epubreader.models.VideoListWrapper
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.time.Instant

@Instrumented
internal class VideoUrlsHandler(
    private var publishId: String,
    private val coroutineScope: CoroutineScope,
) : AuthenticatedVideoUrlsHandler() {

    companion object {
        private const val TAG = "VideoUrlsHandler"
    }

    /**
     * Keys are last path segments such as "intro.mp4"; values stay percent-encoded and are decoded
     * again only when reading their expiry.
     */
    override var videoUrlsMap: Map<String, String> = emptyMap()

    internal var hasBeenFetched = false
    /**
     * Held only while a request is issued, not until the channel replies, because withLock returns
     * as soon as invokeMethod is called.
     */
    private val updateMutex = Mutex()
    private val getUrlMutex = Mutex()
    /**
     * Non-null while the initial fetch coroutine runs; lookups are ignored during that time.
     */
    internal var job: Job? = null

    init {
        job = coroutineScope.launch {
            updateVideoUrls()
            job = null
        }
    }

    /**
     * A relativePath of "videos/intro.mp4" gives the key "intro.mp4". Entries without a file name
     * are dropped, and when two names match, associate keeps the later one.
     */
    internal fun buildVideoUrlsMap(videoList: List<VideoListEntry>): Map<String, String> =
        videoList.mapNotNull { videoListEntry ->
            getVideoFileName(videoListEntry.relativePath)?.to(Uri.encode(videoListEntry.secureUrl))
        }.associate { it.first to it.second }

    private fun getExpiration(videoUrl: String?): String? {
        return videoUrl?.let {
            val decodedVideoUrl = Uri.decode(it)
            decodedVideoUrl.toHttpUrlOrNull()
                ?.queryParameterValues("Expires")
                ?.firstOrNull()
        }
    }

    /**
     * Decodes first so that encoded separators still split the path into segments.
     */
    internal fun getVideoFileName(videoUrl: String?): String? = videoUrl?.run {
        Uri.parse(Uri.decode(videoUrl)).lastPathSegment
    }

    /**
     * A URL that is null or has no Expires parameter counts as expired, which forces a refetch.
     */
    internal fun isVideoUrlExpired(videoUrl: String?): Boolean = getExpiration(videoUrl)?.let {
        val expirationDate = Instant.ofEpochSecond(it.toLong(), 0)
        // current time as an instant (nanos of the second, epoch seconds)
        val currentTimeMillis = System.currentTimeMillis()
        // For 1500 millis this gives 1 epoch second plus 500 * 1,000,000 = 500,000,000 nanos.
        val nowInstant = Instant.ofEpochSecond(currentTimeMillis.floorDiv(1000L), currentTimeMillis.mod(1000L) * 1000000)
        nowInstant > expirationDate
    } ?: true

    internal suspend fun updateVideoUrls(onReply: () -> Unit = {}) = updateMutex.withLock {
        LogInstrumentation.d(TAG, "updating urls for $publishId")
        // An empty publishId or an earlier fetch skips the request, and onReply then runs at once.
        if (!hasBeenFetched && publishId.isNotEmpty()) {
            val channelReference = EpubreaderPlugin.channelReference
            val channel = channelReference?.get()

            if (channel != null) {
                channel.invokeMethod("fetch_epub_video_urls", publishId, object : MethodChannel.Result {
                    override fun success(result: Any?) {
                        val moshi = Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                            .build()
                        val videoListString = result as String
                        val videoListAdapter = moshi.adapter(VideoListWrapper::class.java)
                        // hasBeenFetched is set only when parsing yields a video list, so an
                        // unusable reply lets a later call fetch again.
                        videoListAdapter.fromJson(videoListString)?.videos?.let { videoList ->
                            videoUrlsMap = buildVideoUrlsMap(videoList)
                            hasBeenFetched = true
                        }
                        job = null
                        onReply()
                    }

                    // Failures still mark the handler as fetched and reply, so callers waiting on
                    // onReply are not left hanging.
                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                        hasBeenFetched = true
                        job = null
                        onReply()
                    }

                    override fun notImplemented() {
                        hasBeenFetched = true
                        job = null
                        onReply()
                    }
                })
                return@withLock
            }
        }
        // Reached when no request was sent, for example when the channel reference is missing.
        onReply()
    }

    override fun authenticatedVideoUrl(videoUrl: String, replacementVideoUrl: (String?) -> Unit) {
        // While the initial fetch runs, this returns without calling replacementVideoUrl.
        if (job != null) return

        runBlocking {
            getUrlMutex.withLock {
                withContext(Dispatchers.Main) {
                    // A URL with no file name replies null at once, without touching the map.
                    val fileName = getVideoFileName(videoUrl) ?: return@withContext replacementVideoUrl(null)
                    val url = videoUrlsMap.get(fileName)
                    // updateVideoUrls does nothing once hasBeenFetched is true, so the flag is
                    // cleared here to let this refresh fetch again.
                    if (isVideoUrlExpired(url)) {
                        hasBeenFetched = false
                        runBlocking {
                            updateVideoUrls { replacementVideoUrl.invoke(videoUrlsMap.get(fileName)) }
                        }
                    } else {
                        replacementVideoUrl.invoke(videoUrlsMap.get(fileName))
                    }
                }
            }
        }
    }

    /**
     * If nothing has been fetched yet, hasUrls runs from the channel reply. Otherwise it runs at
     * once with whether the map holds any URLs.
     */
    @Throws(InterruptedException::class)
    override fun fetchIfRequired(publishId: String?, hasUrls: (Boolean) -> Unit) {
        if (!hasBeenFetched) {
            runBlocking {
                updateVideoUrls { hasUrls.invoke(videoUrlsMap.isNotEmpty()) }
            }
        } else {
            hasUrls.invoke(videoUrlsMap.isNotEmpty())
        }
    }

    override val authenticatedUrlsHandler: AuthenticatedVideoUrlsHandler
        get() = this

    /**
     * Clearing the flag and the map lets updateVideoUrls fetch for the new id instead of returning
     * early.
     */
    override fun setPublishId(publishId: String) {
        this.publishId = publishId
        hasBeenFetched = false
        videoUrlsMap = emptyMap()
        runBlocking {
            updateVideoUrls()
        }
    }

}
