/*
 * Describes a published book and carries it across a Parcel: its id, two URLs, its Chunk list and
 * an optional resource-type string. Two instances are equal when their publishIDs match, whatever
 * the other fields hold, and hashCode follows the same rule. The parcel layout is three strings, a
 * chunk count, each chunk as a Parcelable, then the resource type, and createFromParcel reads them
 * back in that order.
 */
package com.landeto.avalonSdk.models.spkgv6

import android.os.Parcel
import android.os.Parcelable

class Publish(
    val publishID: String,
    val searchMetadataURL: String,
    val coverImageURL: String,
    val chunks: List<Chunk>,
    val resourceType: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (other is Publish)
            return this.publishID == other.publishID

        return false
    }

    override fun hashCode(): Int {
        return publishID.hashCode()
    }

    override fun writeToParcel(p0: Parcel, p1: Int) {
        with(p0) {
            writeString(publishID)

            writeString(searchMetadataURL)
            writeString(coverImageURL)

            // The count tells the reader how many Parcelables to read back before the resource
            // type.
            writeInt(chunks.size)
            chunks.forEach {
                writeParcelable(it, p1)
            }

            writeString(resourceType)
        }
    }

    companion object CREATOR : Parcelable.Creator<Publish> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): Publish {
            val nullableChunks = mutableListOf<Chunk?>()

            val publishID = parcel.readString()

            val searchMetadataURL = parcel.readString()
            val coverImageURL = parcel.readString()

            val chunksLength = parcel.readInt()
            for (i in 0 until chunksLength) {
                // Chunks come back in the order they were written, loaded with this class's class
                // loader.
                nullableChunks.add(parcel.readParcelable(Publish::class.java.classLoader))
            }

            val resourceType = parcel.readString()

            return Publish(
                publishID!!,
                searchMetadataURL!!,
                coverImageURL!!,
                nullableChunks as List<Chunk>,
                resourceType
            )
        }

        override fun newArray(size: Int): Array<Publish?> {
            return arrayOfNulls(size)
        }
    }



}
