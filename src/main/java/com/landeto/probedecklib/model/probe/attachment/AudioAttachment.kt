/*
 * Rebuilds an audio attachment from a parcel. The creator reads FileAttachment's fields in the
 * order FileAttachment.writeToParcel wrote them, so the transcript comes back as the accessibility
 * description.
 */
package com.landeto.probedecklib.model.probe.attachment

import android.os.Parcel
import android.os.Parcelable
import java.io.File

/**
 * An audio clip in a file; its accessibility description is the clip's transcript.
 */
open class AudioAttachment(
    transcript: String?,
    type: AttachmentType = AttachmentType.audio,
    title: String? = null,
    credit: String? = null,
    file: File,
) : FileAttachment(transcript, type, title, credit, file) {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AudioAttachment> {
            override fun createFromParcel(source: Parcel): AudioAttachment {
                // Fields reads the five values of the inherited writeToParcel, which
                // AudioAttachment does not extend.
                val f = Fields(source)
                return AudioAttachment(f.accessibilityDescription, f.type, f.title, f.credit, f.file)
            }

            override fun newArray(size: Int): Array<AudioAttachment?> = arrayOfNulls(size)
        }
    }
}
