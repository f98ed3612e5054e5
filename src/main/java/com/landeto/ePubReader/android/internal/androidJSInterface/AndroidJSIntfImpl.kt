/*
 * Receives messages from page JavaScript through postMessage and routes each one to a handler
 * chosen by its handler id. The standard handlers are built for each instance from the context and
 * presenter. Extra handlers sit in one list in the companion object, shared by every instance.
 * Each handler gets this object as the poster it uses to send events to the bus.
 */
package com.landeto.ePubReader.android.internal.androidJSInterface

import android.content.Context
import android.webkit.JavascriptInterface

import com.landeto.ePubReader.android.utils.UIThreadEvtPoster
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererPresenter
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

import org.json.JSONException

@Instrumented
class AndroidJSIntfImpl @JvmOverloads constructor(
    @set:JavascriptInterface @get:JavascriptInterface var context: Context,
    rendererPresenter: RendererPresenter,
    cfiRefProvider: (() -> Long)? = null
) : UIThreadEvtPoster() {

    /**
     * Order matters: the first handler whose doesMessageApply accepts the id handles the message,
     * so a later handler that matches the same id never runs.
     */
    private val standardMessageHandlers: List<JSMessageHandler> = listOf(
        ImageMessageHandler(),
        AnnotationMessageHandler(rendererPresenter, rendererPresenter.annotationsPopupManager()),
        ReportingWidgetMessageHandler(rendererPresenter.book.bookIdentifier),
        ReportingWidgetMessageHandler(),
        GlossaryMessageHandler(context, rendererPresenter),
        LastLocationJSMessageHandler(cfiRefProvider),
        ModuleMessageHandler(1),
        ModuleMessageHandler(3),
        ModuleMessageHandler(2),
        ModuleMessageHandler(0),
        LongDescriptionJSMessageHandler(context, rendererPresenter)
    )

    @Throws(JSONException::class)
    private fun handleMessage(handlerId: String?, rawMessage: String) {
        // Extra handlers are checked after the standard ones. The combined list is rebuilt on
        // every message, so a handler registered later takes part from the next message on.
        val allMessageHandlers = standardMessageHandlers + extraMessageHandlers

        for (handler in allMessageHandlers) {
            val doesMessageApply = handler.doesMessageApply(handlerId)
            if (doesMessageApply) {
                handler.processMessage(this, rawMessage)
                break
            }
        }
    }

    /**
     * Exposed to JavaScript. Any exception from parsing or from a handler is logged with the id
     * and the raw message, not thrown back to the page.
     */
    @JavascriptInterface
    fun postMessage(handlerId: String?, rawMessage: String) {
        try {
            handleMessage(handlerId, rawMessage)
        } catch (e: Exception) {
            LogInstrumentation.e(TAG, "Exception handling message with id: $handlerId, rawMessage: $rawMessage, exception: $e")
        }
    }

    companion object {

        private const val TAG = "AndroidJSIntfImpl"

        /**
         * Static and shared by all instances. Nothing here removes entries, so a registered
         * handler stays for every later message and instance.
         */
        private val extraMessageHandlers = ArrayList<JSMessageHandler>()

        @JvmStatic() //to make it callable directly from Java
        fun addExtraMessageHandler(extraMessageHandler: JSMessageHandler) {
            extraMessageHandlers.add(extraMessageHandler)
        }
    }
}
