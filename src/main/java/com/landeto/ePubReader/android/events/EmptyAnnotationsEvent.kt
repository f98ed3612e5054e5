package com.landeto.ePubReader.android.events

/** The annotation lists have nothing to show. */
class EmptyAnnotationsEvent
