package com.landeto.ePubReader.android.events

/** The annotation manager reloaded its annotations, so lists showing them should refresh. */
class OnAnnotationDataManagerRefreshEvent
