package com.landeto.ePubReader.android.audioSync.events

/** The media panel's play button should show pause (audio is playing) or play. */
class UpdateMediaSyncButtonEvent(val shouldShowPause: Boolean)
