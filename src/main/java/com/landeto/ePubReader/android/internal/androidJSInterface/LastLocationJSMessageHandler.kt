/*
 * Handles lastLocationModule messages from the page. A getSpineAndId action reads a value from the
 * optional provider and turns it through SafeNative into a spine index and a document id. It then
 * posts an AsyncReturnEvent for the sending window, carrying that pair as JSON and keyed by the
 * caller's asyncReturnId. A scrollDidEnd action posts a ScrollDidEndEvent with the reported
 * location.
 */
package com.landeto.ePubReader.android.internal.androidJSInterface

import com.google.gson.Gson
import com.landeto.ePubReader.android.events.AsyncReturnEvent
import com.landeto.ePubReader.android.events.ScrollDidEndEvent
import com.landeto.ePubReader.android.models.gson.AsyncReturnLocationDto
import com.landeto.ePubReader.android.nativeGlue.SafeNative
import com.landeto.ePubReader.android.nativeGlue.SpineIndexNotFoundException
import com.landeto.ePubReader.android.utils.UIThreadEvtPoster
import com.newrelic.agent.android.instrumentation.GsonInstrumentation
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

@Instrumented
internal class LastLocationJSMessageHandler(
    private val cfiRefProvider: (() -> Long)? = null
) : JSMessageHandler() {

    override fun moduleName(): String = "lastLocationModule"

    override fun processMessage(poster: UIThreadEvtPoster, rawMessage: String) {
        val dataMap: Map<String, Any?> = splitMessage(rawMessage)
        val rendererWindowId: String? = getWindowId(dataMap)
        // A missing or unknown action matches neither branch, so nothing is posted.
        when (dataMap["action"] as String?) {
            GET_SPINE_ID_AND_REF -> {
                val gson = Gson()
                val cfi = cfiRefProvider?.invoke()
                val asyncReturnId = dataMap["asyncReturnId"] as String?

                val spineIndexString = try {
                    (cfi?.let { SafeNative.getSpineFromCfi(it) } ?: -1)

                } catch (e: SpineIndexNotFoundException) {
                    // A SpineIndexNotFoundException is logged and becomes -1, the same value used
                    // when there is no provider or it returns null. Other exceptions leave
                    // processMessage.
                    LogInstrumentation.e(TAG, e.message, e)
                    -1
                }

                // Stays null when there is no value to look up. In that case the DTO carries -1
                // and null.
                val documentId = cfi?.let { SafeNative.getDocumentId(it) }
                val jsonAsyncReturn: String = GsonInstrumentation.toJson(
                    gson,
                    AsyncReturnLocationDto(spineIndexString, documentId)
                )
                val returnEvent = AsyncReturnEvent(rendererWindowId)
                // Ties the reply to the JavaScript request that sent asyncReturnId. It is null if
                // the message had none.
                returnEvent.callbackId = asyncReturnId
                returnEvent.jsonResponse = jsonAsyncReturn
                poster.postEventToBus(returnEvent)
            }
            SCROLL_DID_END -> {
                // A missing location key gives an event whose location is null.
                val location = dataMap[LOCATION_TAG] as String?
                val event = ScrollDidEndEvent().apply {
                    this.location = location
                }
                poster.postEventToBus(event)
            }
        }
    }

    companion object {
        private val TAG = LastLocationJSMessageHandler::class.java.name
        private const val GET_SPINE_ID_AND_REF = "getSpineAndId"
        private const val SCROLL_DID_END = "scrollDidEnd"
        private const val LOCATION_TAG = "location"
    }

}
