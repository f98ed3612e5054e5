package com.landeto.probedecklib.model.probe.attachment

import android.os.Parcel
import android.os.Parcelable
import com.landeto.common.view.ImageAnnotator
import java.io.File

/**
 * An image in a file. annotator, when given, draws on the image before it is shown (it is handed
 * to the zoom view as is); digest identifies the image's bytes.
 */
open class ImageAttachment(
    accessibilityDescription: String?,
    type: AttachmentType = AttachmentType.image,
    title: String? = null,
    credit: String? = null,
    file: File,
    val annotator: ImageAnnotator? = null,
    val digest: Digest? = null,
) : FileAttachment(accessibilityDescription, type, title, credit, file) {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(annotator, flags)
        dest.writeString(digest?.hex)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageAttachment> {
            override fun createFromParcel(source: Parcel): ImageAttachment {
                val f = Fields(source)
                val annotator = source.readParcelable<ImageAnnotator>(ImageAttachment::class.java.classLoader)
                val digest = source.readString()?.let { Digest(it) }
                return ImageAttachment(f.accessibilityDescription, f.type, f.title, f.credit, f.file, annotator, digest)
            }

            override fun newArray(size: Int): Array<ImageAttachment?> = arrayOfNulls(size)
        }
    }
}
