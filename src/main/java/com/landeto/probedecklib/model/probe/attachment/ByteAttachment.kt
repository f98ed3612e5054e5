package com.landeto.probedecklib.model.probe.attachment

import android.content.Context

/**
 * A media attachment: an image or an audio clip whose bytes the card loads. accessibilityDescription
 * is read to screen-reader users (an image's long text, an audio transcript), credit is shown
 * under the media.
 */
abstract class ByteAttachment(
    open val accessibilityDescription: String?,
    val type: AttachmentType,
    open val title: String?,
    open val credit: String?,
) : Attachment {

    /** The media's bytes; null when they cannot be read. */
    abstract fun getBytes(context: Context): ByteArray?
}
