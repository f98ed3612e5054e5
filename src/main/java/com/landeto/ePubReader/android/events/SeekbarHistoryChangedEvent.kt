package com.landeto.ePubReader.android.events

/** A place was added to the seek bar's history. */
class SeekbarHistoryChangedEvent
