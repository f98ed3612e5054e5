package com.landeto.ePubReader.android.events

/** A window's page changed its scale, height or width. */
class ViewportChangedEvent(windowId: String?) : JavascriptWindowEvent(windowId)
