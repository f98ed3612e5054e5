/*
 * Parcels an image file attachment by writing the annotator and the format's name after
 * FileAttachment's fields. createFromParcel reads Fields first and then those two values in the
 * same order, so both sides must change together.
 */
package com.landeto.probedecklib.model.probe.attachment

import android.os.Parcel
import android.os.Parcelable
import com.landeto.common.view.ImageAnnotator
import java.io.File

/**
 * An image file of a content package that the card loads by path (not through its bytes), with
 * its file format.
 */
open class ImageFileAttachment(
    accessibilityDescription: String?,
    type: AttachmentType,
    title: String?,
    credit: String?,
    file: File,
    val annotator: ImageAnnotator?,
    val formatType: FormatType,
) : FileAttachment(accessibilityDescription, type, title, credit, file) {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeParcelable(annotator, flags)
        dest.writeString(formatType.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ImageFileAttachment> {
            override fun createFromParcel(source: Parcel): ImageFileAttachment {
                val f = Fields(source)
                // This class's loader lets the annotator's own Parcelable class be found. A null
                // annotator that writeParcelable wrote comes back as null.
                val annotator = source.readParcelable<ImageAnnotator>(ImageFileAttachment::class.java.classLoader)
                // formatType is non-null, so its name is always written; valueOf throws on a name
                // that FormatType does not have.
                val formatType = FormatType.valueOf(source.readString()!!)
                return ImageFileAttachment(f.accessibilityDescription, f.type, f.title, f.credit, f.file, annotator, formatType)
            }

            override fun newArray(size: Int): Array<ImageFileAttachment?> = arrayOfNulls(size)
        }
    }
}
