package com.landeto.ePubReader.android.audioSync.events

/** The page's audio sync script reports the element (by id) whose audio should play. */
class AudioSyncElementEvent {
    @JvmField
    var elementId: String? = null
}
