package com.landeto.ePubReader.android.events

/** A window should scroll to and focus an annotation. */
class FocusAnnotationEvent(windowId: String?, val annotationId: String?) : JavascriptWindowEvent(windowId)
