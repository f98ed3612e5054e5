package com.landeto.ePubReader.android.audioSync.events

/** The audio sync player played the last region of the page's media sequence. */
class AudioSyncCompleteEvent
