package com.landeto.ePubReader.android.events

/** A chapter the reader asked for finished downloading. */
class DownloadFinishedEvent
