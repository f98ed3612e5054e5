package com.landeto.probedecklib.model.probe.attachment

import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.io.IOException
import java.security.MessageDigest

/**
 * The SHA-256 digest of an attachment's bytes, as lowercase hex. Two attachments with the same
 * digest hold the same media.
 */
class Digest(val hex: String) : Parcelable {

    override fun equals(other: Any?): Boolean = other is Digest && other.hex == hex

    override fun hashCode(): Int = hex.hashCode()

    override fun toString(): String = hex

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(hex)
    }

    companion object {
        /** The digest of the bytes; null for no bytes. */
        @JvmStatic
        fun compute(bytes: ByteArray?): Digest? {
            bytes ?: return null
            val sha = MessageDigest.getInstance("SHA-256").digest(bytes)
            return Digest(sha.joinToString("") { "%02x".format(it) })
        }

        /** The digest of the file's contents; null when there is no file or it cannot be read. */
        @JvmStatic
        fun compute(file: File?): Digest? {
            if (file == null || !file.isFile) return null
            return try {
                compute(file.readBytes())
            } catch (e: IOException) {
                null
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Digest> {
            override fun createFromParcel(source: Parcel): Digest = Digest(source.readString()!!)
            override fun newArray(size: Int): Array<Digest?> = arrayOfNulls(size)
        }
    }
}
