/*
 * Builds an authenticated GET for a publish id and runs it synchronously on the given client, or
 * on one shared default client. It turns the JSON body into a LatestPublish and passes that to the
 * callback. Each failure ends in a log line and an early return, so the callback runs at most once
 * and only with a parsed publish.
 */
package network

import android.util.Log
import api.AssignmentServiceSettings
import com.landeto.readerShellApp.application.ReaderApplication
import com.landeto.readerShellApp.models.Chunk
import com.landeto.readerShellApp.rest.models.publish.KeyInfo
import com.landeto.readerShellApp.rest.models.publish.LatestPublish
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import session.SessionManager
import java.util.concurrent.TimeUnit

/**
 * Asks the assignment service for the latest publish of a book (GET publishes/<id>/latest): its
 * chunks with their current download URLs, search metadata, cover and key info.
 */
class PublishFetcher @JvmOverloads constructor(
    private val httpClient: OkHttpClient = defaultHttpClient
) {

    /**
     * Runs the request on the calling thread and hands the publish to [onReceived]; a failed
     * request (no answer, an error status or an unreadable body) is logged and [onReceived] is
     * not called.
     */
    fun requestLatestPublish(publishId: String, onReceived: (LatestPublish) -> Unit) {
        val url = AssignmentServiceSettings.baseUrl(ReaderApplication.getAppContext()).toHttpUrl()
            .newBuilder().addPathSegment("publishes").addPathSegment(publishId).addPathSegment("latest")
            .build()
        val builder = Request.Builder().url(url).get()
        // The Authorization header is added only when a user is signed in with a non-blank token;
        // otherwise the request is sent without it.
        SessionManager.getInstance().user?.accessToken?.takeIf { it.isNotBlank() }?.let {
            builder.header("Authorization", "Bearer $it")
        }
        val publish = try {
            httpClient.newCall(builder.build()).execute().use { response ->
                val body = response.body?.string()
                if (!response.isSuccessful || body == null) {
                    Log.e(TAG, "latest publish of $publishId: HTTP ${response.code}")
                    // Because use is inline, this return leaves requestLatestPublish itself, and
                    // use still closes the response first.
                    return
                }
                parse(JSONObject(body))
            }
        } catch (e: Exception) {
            // This also catches errors thrown by parse, for example a missing publishID or a body
            // that is not a JSON object.
            Log.e(TAG, "latest publish of $publishId not received", e)
            return
        }
        // The callback runs outside the try, so an exception it throws is neither caught nor
        // logged here.
        onReceived(publish)
    }

    private fun parse(json: JSONObject): LatestPublish {
        val chunkArray = json.optJSONArray("chunks")
        // A missing chunks array gives a range of 0, so the !! below is only reached when the
        // array exists.
        val chunks = (0 until (chunkArray?.length() ?: 0)).map { i ->
            val chunk = chunkArray!!.getJSONObject(i)
            // isNull is also true for a missing key, so cfi stays null in both cases, and
            // toAvalonChunk later turns that null into "".
            Chunk(
                chunk.optString("title"),
                chunk.optString("downloadURL"),
                if (chunk.isNull("cfi")) null else chunk.optString("cfi")
            )
        }
        val keyInfo = json.optJSONObject("keyInfo")?.let { KeyInfo.fromJSONObject(it) }
        // Only publishID is required. Other missing strings become "" through optString, while
        // keyInfo and resourceType become null.
        return LatestPublish(
            json.getString("publishID"),
            chunks,
            json.optString("searchMetadataURL"),
            json.optString("coverImageURL"),
            keyInfo,
            if (json.isNull("resourceType")) null else json.optString("resourceType")
        )
    }

    companion object {
        private const val TAG = "PublishFetcher"

        private val defaultHttpClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
        }
    }
}
