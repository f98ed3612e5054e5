package com.landeto.ePubReader.android.events

import android.content.Context
import com.landeto.ePubReader.android.models.gson.AnnotationType

/** An analytics event of the reader, posted on the bus for the host app to record. */
class ReaderTrackedEvents(val eventName: String, val attributes: Map<String, String> = emptyMap()) {

    companion object {
        /** Text-to-speech started reading. */
        @JvmField
        val textToSpeechPlayEvent = ReaderTrackedEvents("Text To Speech Play")

        /** The reader added a placemark; the event names the app it happened in. */
        @JvmStatic
        fun createPlacemarkCreatedEvent(context: Context): ReaderTrackedEvents =
            ReaderTrackedEvents("Placemark Created", appAttributes(context))

        /** The reader saved a note. */
        @JvmStatic
        fun createNoteCreatedEvent(context: Context): ReaderTrackedEvents =
            ReaderTrackedEvents("Note Created", appAttributes(context))

        /** The reader deleted a note. */
        @JvmStatic
        fun createNoteDeletedEvent(context: Context): ReaderTrackedEvents =
            ReaderTrackedEvents("Note Deleted", appAttributes(context))

        /** The reader made a highlight of the given shape (its CSS class name). */
        @JvmStatic
        fun createHighlightCreatedEvent(context: Context, shapeClassName: String?): ReaderTrackedEvents =
            ReaderTrackedEvents("Highlight Created", appAttributes(context) + ("shape" to (shapeClassName ?: "")))

        /** The reader deleted a highlight. */
        @JvmStatic
        fun createHighlightDeletedEvent(context: Context): ReaderTrackedEvents =
            ReaderTrackedEvents("Highlight Deleted", appAttributes(context))

        /** The reader deleted a placemark. */
        @JvmStatic
        fun createPlacemarkDeletedEvent(context: Context): ReaderTrackedEvents =
            ReaderTrackedEvents("Placemark Deleted", appAttributes(context))

        /** The reader opened an annotation of the given kind from the annotation list. */
        @JvmStatic
        fun createAnnotationSelectedEvent(type: AnnotationType): ReaderTrackedEvents =
            ReaderTrackedEvents("Annotation Selected", mapOf("type" to type.name.lowercase()))

        private fun appAttributes(context: Context): Map<String, String> =
            mapOf("app" to context.applicationInfo.loadLabel(context.packageManager).toString())
    }
}
