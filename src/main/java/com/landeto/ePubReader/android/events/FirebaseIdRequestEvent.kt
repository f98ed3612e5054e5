package com.landeto.ePubReader.android.events

/**
 * The page script asks for a new annotation id (the annotation store's id, named after its
 * Firebase origin); the answer goes back as an AsyncReturnEvent with asyncReturnId.
 */
class FirebaseIdRequestEvent(windowId: String?) : JavascriptWindowEvent(windowId) {
    @JvmField
    var asyncReturnId: String? = null
}
