/*
 * Keeps a media attachment in a file and carries it through a parcel by its file path. getBytes
 * reads the whole file on each call. writeToParcel and Fields share one field order, and each
 * subclass's creator reads Fields first and then whatever that subclass appended.
 */
package com.landeto.probedecklib.model.probe.attachment

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.io.IOException

/**
 * A media attachment stored in a file.
 */
open class FileAttachment(
    accessibilityDescription: String?,
    type: AttachmentType,
    title: String?,
    credit: String?,
    val file: File,
) : ByteAttachment(accessibilityDescription, type, title, credit) {

    /**
     * A missing path or a directory gives null, and so does a read failure.
     */
    override fun getBytes(context: Context): ByteArray? = try {
        if (file.isFile) file.readBytes() else null
    } catch (e: IOException) {
        null
    }

    override fun describeContents(): Int = 0

    /** Order: description, type name, title, credit, file path. Subclasses append their own. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accessibilityDescription)
        dest.writeString(type.name)
        dest.writeString(title)
        dest.writeString(credit)
        dest.writeString(file.path)
    }

    /** The fields FileAttachment wrote, read back in order. */
    internal class Fields(parcel: Parcel) {
        val accessibilityDescription: String? = parcel.readString()
        /**
         * The name was written from type.name, and valueOf throws when the parcel holds a name
         * AttachmentType does not have.
         */
        val type: AttachmentType = AttachmentType.valueOf(parcel.readString()!!)
        val title: String? = parcel.readString()
        val credit: String? = parcel.readString()
        /**
         * Only the path travels in the parcel, not the file's contents.
         */
        val file: File = File(parcel.readString()!!)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FileAttachment> {
            override fun createFromParcel(source: Parcel): FileAttachment {
                val f = Fields(source)
                return FileAttachment(f.accessibilityDescription, f.type, f.title, f.credit, f.file)
            }

            override fun newArray(size: Int): Array<FileAttachment?> = arrayOfNulls(size)
        }
    }
}
