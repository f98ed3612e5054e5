package publishing

import com.landeto.readerShellApp.rest.models.publish.LatestPublish
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The latest publishes the service sent in this process, by publish id, so a chunk whose URL is
 * missing can take the URL of the same chunk in the latest publish. At most one request for a
 * latest publish runs at a time (the requesting flag).
 */
object PublishRepository {
    private val publishes = ConcurrentHashMap<String, LatestPublish>()
    private val requesting = AtomicBoolean(false)

    /** Whether [url] is a chunk download address (an absolute http or https URL). */
    @JvmStatic
    fun isChunkUrl(url: String?): Boolean =
        url != null && (url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true))

    @JvmStatic
    fun hasPublish(publishId: String): Boolean = publishes.containsKey(publishId)

    @JvmStatic
    fun savePublish(publishId: String, publish: LatestPublish) {
        publishes[publishId] = publish
    }

    /**
     * The download URL of the chunk at [spineIndex] in the stored latest publish of [publishId];
     * empty when that publish or chunk is not known.
     */
    @JvmStatic
    fun getChunkUrl(publishId: String, spineIndex: Int): String =
        publishes[publishId]?.chunks?.getOrNull(spineIndex)?.downloadURL.orEmpty()

    @JvmStatic
    fun isRequesting(): Boolean = requesting.get()

    @JvmStatic
    fun setRequesting(isRequesting: Boolean) {
        requesting.set(isRequesting)
    }
}
