/*
 * Handles longDescriptionModule messages: it reads a description string from the message and posts
 * a ShowLongDescriptionEvent that wraps it in a LongDescriptionItem.
 */
package com.landeto.ePubReader.android.internal.androidJSInterface

import android.content.Context

import com.landeto.ePubReader.android.events.ShowLongDescriptionEvent
import com.landeto.ePubReader.android.models.LongDescriptionItem
import com.landeto.ePubReader.android.utils.UIThreadEvtPoster
import com.landeto.ePubReader.android.viewRenderer.viewController.RendererPresenter

internal class LongDescriptionJSMessageHandler(
    val context: Context,
    val presenter: RendererPresenter
) : JSMessageHandler() {

    override fun moduleName(): String {
        return "longDescriptionModule"
    }

    override fun processMessage(poster: UIThreadEvtPoster?, rawMessage: String?) {
        val data = splitMessage(rawMessage)
        // The as? cast gives null for a missing or non-string description, and then no event is
        // built.
        val description = data[DESCRIPTION_KEY] as? String
        description?.let { desc ->
            val longDescItem = LongDescriptionItem(desc)
            val event = ShowLongDescriptionEvent(longDescItem)
            // With a null poster the event is built but never posted.
            poster?.postEventToBus(event)
        }
    }

    companion object {
        const val DESCRIPTION_KEY = "description"
    }
}
