package com.landeto.epubreader.models

/**
 * One video of a publish: its path inside the book (e.g. "media/intro.mp4") and the signed URL it
 * may be played from (with an Expires query parameter).
 */
data class VideoListEntry(val relativePath: String?, val secureUrl: String?)
