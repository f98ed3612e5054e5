package com.landeto.ePubReader.android.events

/** An analytics event of the reader, posted on the bus for the host app to record. */
class ReaderTrackedEvents(val eventName: String, val attributes: Map<String, String> = emptyMap()) {

    companion object {
        /** Text-to-speech started reading. */
        @JvmField
        val textToSpeechPlayEvent = ReaderTrackedEvents("Text To Speech Play")
    }
}
