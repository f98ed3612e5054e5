package com.landeto.ePubReader.android.events

/** The answer to a page script's asynchronous request: its callback id and the JSON to return. */
class AsyncReturnEvent(windowId: String?) : JavascriptWindowEvent(windowId) {
    @JvmField
    var callbackId: String? = null

    @JvmField
    var jsonResponse: String = ""
}
