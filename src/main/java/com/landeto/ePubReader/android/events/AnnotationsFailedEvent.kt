package com.landeto.ePubReader.android.events

/** The page script could not place some annotations; the JSON holds their ids. */
class AnnotationsFailedEvent(windowId: String?, @JvmField val failedAnnotationIdsJson: String?) :
    JavascriptWindowEvent(windowId)
