package com.landeto.ePubReader.android.events

/**
 * The page script asks for a new annotation id; the answer goes back through asyncReturn with
 * asyncReturnId.
 */
class FirebaseIdRequestEvent(windowId: String?) : JavascriptWindowEvent(windowId) {
    @JvmField
    var asyncReturnId: String? = null
}
