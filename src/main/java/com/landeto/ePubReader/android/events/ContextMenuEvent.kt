package com.landeto.ePubReader.android.events

import com.landeto.ePubReader.android.models.gson.RequestProps

/** The page script asks for the annotation menu for a selection. */
class ContextMenuEvent(windowId: String?) : JavascriptWindowEvent(windowId) {
    @JvmField
    var requestProps: RequestProps? = null
}
