package com.landeto.ePubReader.android.events

/** The page script asks to keep the annotations in annotationsJson (made or changed in its page). */
class SaveAnnotationsEvent(windowId: String?) : JavascriptWindowEvent(windowId) {
    @JvmField
    var annotationsJson: String? = null
}
