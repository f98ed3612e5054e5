/*
 * Pairs a resource id and its ResourceType with the Publish it belongs to, and flattens all three
 * into a Parcel. writeToParcel and CREATOR must agree on the order: the id, then the type's enum
 * name, then the Publish fields.
 */
package com.landeto.avalonSdk.models.spkgv6

import android.os.Parcel
import android.os.Parcelable
import com.landeto.avalonSdk.util.ResourceType

data class LearningResource(
    val id: String,
    val type: ResourceType,
    val epub: Publish
) : Parcelable

{

    // Secondary constructor that derives type from epub.resourceType through
    // ResourceType.fromValue.
    constructor(id: String, epub: Publish) : this(
        id,
        ResourceType.fromValue(epub.resourceType),
        epub
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(p0: Parcel, p1: Int) {
        with (p0) {
            writeString(id)
            writeString(type.name)
            // Publish is written inline rather than through writeParcelable, so the reader must
            // call Publish.CREATOR directly.
            epub.writeToParcel(p0, p1)
        }
    }

    companion object CREATOR : Parcelable.Creator<LearningResource> {
        override fun createFromParcel(parcel: Parcel): LearningResource {
            return LearningResource(
                with(parcel) {
                    readString()!!
                },
                with(parcel) { ResourceType.valueOf(readString()!!) },
                Publish.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<LearningResource?> {
            return arrayOfNulls(size)
        }
    }
}
