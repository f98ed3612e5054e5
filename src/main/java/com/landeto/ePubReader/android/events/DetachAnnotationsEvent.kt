package com.landeto.ePubReader.android.events

/** Keeps the annotations with these ids but detaches them from the text they no longer match. */
class DetachAnnotationsEvent(windowId: String?, @JvmField val annotationIds: List<String>) :
    JavascriptWindowEvent(windowId)
