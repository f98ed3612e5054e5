package com.landeto.ePubReader.android.events

/** Deletes the annotations with these ids, which could not be placed in the page. */
class RemoveFailedAnnotationsEvent(windowId: String?, @JvmField val annotationIds: List<String>) :
    JavascriptWindowEvent(windowId)
