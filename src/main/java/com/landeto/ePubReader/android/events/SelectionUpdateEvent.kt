package com.landeto.ePubReader.android.events

import com.landeto.ePubReader.android.models.gson.RequestProps

/** The page script reports that the selection changed. */
class SelectionUpdateEvent {
    @JvmField
    var requestProps: RequestProps? = null
}
