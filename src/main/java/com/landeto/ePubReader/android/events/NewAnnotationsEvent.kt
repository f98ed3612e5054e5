package com.landeto.ePubReader.android.events

/** The annotation lists have annotations to show. */
class NewAnnotationsEvent
