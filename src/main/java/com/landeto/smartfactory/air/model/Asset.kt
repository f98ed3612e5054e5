/*
 * Carries an asset between components as a Parcel. writeToParcel writes flat strings and presence
 * flags, and CREATOR rebuilds an equal Asset by reading the same sequence. Any constructor field
 * added later needs a write and a read at matching positions, or every later read is shifted.
 */
package com.landeto.smartfactory.air.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A media file of a content package (an image or an audio clip) that probes attach. type is the
 * attachment kind's name, "image" or "audio".
 */
data class Asset(
    val id: String,
    val path: String,
    val type: String,
    val title: String? = null,
    val altText: String? = null,
    val fileName: String = "",
    val longText: String? = null,
    val `extension`: String? = null,
    val attributes: AssetAttributes? = null,
    val metadata: AssetMetadata? = null,
    val transcript: AssetTranscript? = null,
) : Parcelable {

    /**
     * No file descriptors are written, so there are no content flags.
     */
    override fun describeContents(): Int = 0

    /**
     * Field order: id, path, type, title, altText, fileName, longText, extension, then each
     * optional part behind a 0/1 presence flag. CREATOR reads in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(path)
        dest.writeString(type)
        dest.writeString(title)
        dest.writeString(altText)
        dest.writeString(fileName)
        dest.writeString(longText)
        dest.writeString(`extension`)
        // A flag comes first because the three attribute values are written only when attributes
        // exist. The reader checks it before reading them.
        if (attributes == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(attributes.mime)
            // writeValue keeps a null width or height, which writeDouble cannot. CREATOR casts
            // readValue back to Double?.
            dest.writeValue(attributes.width)
            dest.writeValue(attributes.height)
        }
        if (metadata == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(metadata.credit)
        }
        if (transcript == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(transcript.text)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Asset> {
            override fun createFromParcel(source: Parcel): Asset {
                val loader = Asset::class.java.classLoader
                // For a parcel from writeToParcel these !! never fail, since id, path and type are
                // non-null there.
                val id = source.readString()!!
                val path = source.readString()!!
                val type = source.readString()!!
                val title = source.readString()
                val altText = source.readString()
                // Falls back to the constructor's default when the parcel holds null.
                val fileName = source.readString() ?: ""
                val longText = source.readString()
                val ext = source.readString()
                val attributes = if (source.readInt() != 0) {
                    // Kotlin evaluates arguments left to right, so mime, width and height are read
                    // in the order they were written.
                    AssetAttributes(source.readString(), source.readValue(loader) as Double?, source.readValue(loader) as Double?)
                } else null
                val metadata = if (source.readInt() != 0) AssetMetadata(source.readString()) else null
                val transcript = if (source.readInt() != 0) AssetTranscript(source.readString()) else null
                // Arguments are positional, so ext lands in the extension parameter, eighth in the
                // constructor.
                return Asset(id, path, type, title, altText, fileName, longText, ext, attributes, metadata, transcript)
            }

            // The framework fills the size null slots.
            override fun newArray(size: Int): Array<Asset?> = arrayOfNulls(size)
        }
    }
}
