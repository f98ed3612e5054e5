package com.landeto.ePubReader.android.events

/** The page stopped scrolling; location is the CFI string the page reports, if any. */
class ScrollDidEndEvent {
    @JvmField
    var location: String? = null
}
