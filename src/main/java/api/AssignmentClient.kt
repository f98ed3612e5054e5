package api

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.landeto.avalonSdk.models.AVAssignmentType
import com.landeto.avalonSdk.models.ModelsTypeAdapterFactory
import com.landeto.readerShellApp.application.ReaderApplication
import com.landeto.readerShellApp.avalon.assignment.AssignmentRetrievalError
import com.landeto.readerShellApp.avalon.events.AssignmentEvent
import com.landeto.readerShellApp.avalon.events.AssignmentInfoReceivedEvent
import com.landeto.readerShellApp.avalon.events.AssignmentListReceivedEvent
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo
import com.landeto.readerShellApp.rest.models.assignment.AssignmentSession
import debugstate.NetworkErrorStates
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.RegistrationState
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import session.SessionManager

/**
 * The assignment service's REST calls: the user's assignment list, an entry's info (with the
 * initial assessment state), sessions, and the smart package (content) of an assignment.
 * Requests carry the user's access token as a bearer token. The address comes from
 * [AssignmentServiceSettings].
 */
class AssignmentClient @JvmOverloads constructor(
    private val context: Context = ReaderApplication.getAppContext(),
    private val httpClient: OkHttpClient = defaultHttpClient
) {

    private val baseUrl: HttpUrl
        get() = AssignmentServiceSettings.baseUrl(context).toHttpUrl()

    // region callback requests (the download steps and list retrieval)

    /**
     * The info of [entry]; with [includeAssessmentState] the service also sends the saved
     * assessment state, which the info's deserializer writes to the assignment's folder.
     */
    fun requestAssignmentInfo(entry: AssignmentEntry, includeAssessmentState: Boolean): AssignmentRequest {
        val url = entryUrl(entry).addPathSegment("info")
            .addQueryParameter("includeAssessmentState", includeAssessmentState.toString())
            .build()
        return infoRequest(get(url, currentAccessToken()))
    }

    /** The info of the assignment a banner (deep link) session was opened for. */
    fun requestBannerAssignmentInfo(sessionId: String?): AssignmentRequest {
        val url = baseUrl.newBuilder().addPathSegment("sessions")
            .addPathSegment(sessionId.orEmpty()).addPathSegment("info").build()
        return infoRequest(get(url, currentAccessToken()))
    }

    /**
     * The info of the entry [id] of [service], asked with [accessToken]; [callback] gets the info,
     * or null and the failure.
     */
    fun requestAssignmentInfo(
        accessToken: String,
        service: String,
        id: String,
        includeAssessmentState: Boolean,
        callback: (AssignmentInfo?, RegistrationState?) -> Unit
    ) {
        val url = baseUrl.newBuilder().addPathSegment("assignments").addPathSegment(service)
            .addPathSegment(id).addPathSegment("info")
            .addQueryParameter("includeAssessmentState", includeAssessmentState.toString())
            .build()
        httpClient.newCall(get(url, accessToken)).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(null, RegistrationState(RegistrationState.NO_RESPONSE, e.message, e))
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val body = it.body
                    if (!it.isSuccessful || body == null) {
                        callback(null, RegistrationState(it.code, it.message))
                        return
                    }
                    val info = try {
                        gson().fromJson(body.string(), AssignmentInfo::class.java)
                    } catch (e: Exception) {
                        callback(null, RegistrationState(it.code, e.message, e))
                        return
                    }
                    callback(info, null)
                }
            }
        })
    }

    private fun infoRequest(request: Request): AssignmentRequest =
        AssignmentRequest(httpClient.newCall(request)) { body ->
            AssignmentInfoReceivedEvent.create(body, context)
        }

    // endregion

    // region blocking calls

    /**
     * The assignment entries of the user of [accessToken], of the given types.
     * @throws RegistrationState when the service fails or cannot be reached.
     */
    @Throws(RegistrationState::class)
    fun fetchAssignmentEntries(accessToken: String, types: List<AVAssignmentType>): List<AssignmentEntry> {
        val url = baseUrl.newBuilder().addPathSegment("assignments")
            .addQueryParameter("types", types.joinToString(",") { it.apiValue })
            .build()
        execute(get(url, accessToken)).use { response ->
            val event = AssignmentListReceivedEvent.create(response.body!!)
            event.error?.let { throw RegistrationState(response.code, it.message, it) }
            return event.assignments()
        }
    }

    // endregion

    // region coroutine calls

    /** The info of the assignment that an Avalon (banner) token opens. */
    suspend fun getBannerAssignmentInfo(avalonToken: String): AssignmentInfo = withContext(Dispatchers.IO) {
        val url = baseUrl.newBuilder().addPathSegment("banner").addPathSegment("info")
            .addQueryParameter("avalonToken", avalonToken).build()
        execute(get(url, currentAccessToken())).use { response ->
            gson().fromJson(response.body!!.string(), AssignmentInfo::class.java)
        }
    }

    /** Starts a session of [entry] for [userId]; the session id then names the launch. */
    suspend fun startSession(userId: String, entry: AssignmentEntry): AssignmentSession = withContext(Dispatchers.IO) {
        val url = entryUrl(entry).addPathSegment("sessions").build()
        val body = JsonObject().apply { addProperty("userId", userId) }.toString()
            .toRequestBody(JSON)
        val request = authorized(Request.Builder().url(url).post(body), currentAccessToken())
        execute(request).use { response ->
            gson().fromJson(response.body!!.string(), AssignmentSession::class.java)
        }
    }

    /** The smart package (content JSON) of [entry]. */
    suspend fun fetchSmartPackageJson(accessToken: String, entry: AssignmentEntry): String = withContext(Dispatchers.IO) {
        val url = entryUrl(entry).addPathSegment("package").build()
        execute(get(url, accessToken)).use { it.body!!.string() }
    }

    /** The smart package of [entry] as the banner session [sessionId] names it. */
    suspend fun getSmartPackageJson(sessionId: String?, entry: AssignmentEntry): String = withContext(Dispatchers.IO) {
        val url = baseUrl.newBuilder().addPathSegment("sessions").addPathSegment(sessionId.orEmpty())
            .addPathSegment("package").addQueryParameter("assignmentId", entry.fullId).build()
        execute(get(url, currentAccessToken())).use { it.body!!.string() }
    }

    // endregion

    private fun entryUrl(entry: AssignmentEntry): HttpUrl.Builder =
        baseUrl.newBuilder().addPathSegment("assignments").addPathSegment(entry.service)
            .addPathSegment(entry.id)

    private fun currentAccessToken(): String? = SessionManager.getInstance().user?.accessToken

    private fun get(url: HttpUrl, accessToken: String?): Request =
        authorized(Request.Builder().url(url).get(), accessToken)

    private fun authorized(builder: Request.Builder, accessToken: String?): Request {
        if (!accessToken.isNullOrBlank()) {
            builder.header("Authorization", "Bearer $accessToken")
        }
        return builder.build()
    }

    /** Runs [request]; a failure status or no answer becomes [RegistrationState]. */
    private fun execute(request: Request): Response {
        val response = try {
            httpClient.newCall(request).execute()
        } catch (e: IOException) {
            throw RegistrationState(RegistrationState.NO_RESPONSE, e.message, e)
        }
        if (!response.isSuccessful || response.body == null) {
            response.close()
            throw RegistrationState(response.code, response.message)
        }
        return response
    }

    private fun gson(): Gson = GsonBuilder()
        .registerTypeAdapterFactory(ModelsTypeAdapterFactory.create())
        .registerTypeAdapter(AssignmentInfo::class.java, AssignmentInfo.Deserializer(context))
        .create()

    /**
     * One call whose answer reaches a listener as an [AssignmentEvent]: the event built from the
     * body, or an error event for a failure status or no answer.
     */
    class AssignmentRequest internal constructor(
        private val call: Call,
        private val eventFactory: (okhttp3.ResponseBody) -> AssignmentEvent
    ) {
        /** Sends the call; [listener] is told on OkHttp's thread. */
        fun enqueue(listener: AssignmentEvent.Listener) {
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    listener.onAssignmentEventReceived(
                        AssignmentInfoReceivedEvent.create(
                            AssignmentRetrievalError.createFromErrorType(
                                AssignmentRetrievalError.ErrorType.UNAVAILABLE_NETWORK
                            )
                        )
                    )
                }

                override fun onResponse(call: Call, response: Response) {
                    val event = response.use {
                        val body = it.body
                        if (it.isSuccessful && body != null) {
                            try {
                                eventFactory(body)
                            } catch (e: RuntimeException) {
                                // A body the app cannot read (e.g. JSON of another shape).
                                AssignmentInfoReceivedEvent.create(AssignmentRetrievalError.createFromException(e))
                            }
                        } else {
                            AssignmentInfoReceivedEvent.create(
                                AssignmentRetrievalError.createFromHttpErrorCode(it.code)
                            )
                        }
                    }
                    listener.onAssignmentEventReceived(event)
                }
            })
        }

        fun cancel() = call.cancel()
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()

        private val defaultHttpClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                // The debug screen's Assignments network-error switch: every call fails as with no network.
                .addInterceptor { chain ->
                    if (NetworkErrorStates(ReaderApplication.getAppContext()).isAssignmentsErrorEnabled()) {
                        throw IOException("No network (debug setting)")
                    }
                    chain.proceed(chain.request())
                }
                .build()
        }
    }
}
