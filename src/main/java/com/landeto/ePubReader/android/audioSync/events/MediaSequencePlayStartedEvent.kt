package com.landeto.ePubReader.android.audioSync.events

/** The audio sync player started the region of the element elementId; the page highlights it. */
class MediaSequencePlayStartedEvent(val elementId: String)
