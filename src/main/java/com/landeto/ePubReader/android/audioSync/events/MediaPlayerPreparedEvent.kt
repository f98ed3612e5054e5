package com.landeto.ePubReader.android.audioSync.events

/** The audio sync player loaded the page's audio and can start playing. */
class MediaPlayerPreparedEvent
