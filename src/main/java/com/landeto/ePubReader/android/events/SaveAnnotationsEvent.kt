package com.landeto.ePubReader.android.events

/** The page script reports the annotations of its window (a JSON array) to be kept. */
class SaveAnnotationsEvent(windowId: String?) : JavascriptWindowEvent(windowId) {
    @JvmField
    var annotationsJson: String? = null
}
