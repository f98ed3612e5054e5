package com.landeto.ePubReader.android.audioSync.events

/** The page's elements (by id) that have audio; the page script makes each play on a click. */
class InitJSListenersEvent(val elementIds: List<String>)
