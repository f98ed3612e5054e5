package com.landeto.ePubReader.android.audioSync.core

/**
 * One region of a page's media overlay (an EPUB SMIL par): the page element elementId is read by
 * the audio at audioUrl from clipBeginMs to clipEndMs.
 */
data class AudioSyncRegion(
    val elementId: String,
    val audioUrl: String,
    val clipBeginMs: Long,
    val clipEndMs: Long
)
