/*
 * Represents a reader annotation anchored by a CFI string, with its highlight, note, placemark,
 * color, shape and detached state plus author and timestamps. Gson and Moshi annotations describe
 * its JSON form, and it is passed between Android components as a Parcel. writeToParcel and
 * CREATOR must write and read the fields in the same order and with the same presence flags.
 * Sorting uses the spine index only, while equality also checks id, CFI and dates.
 */
package com.landeto.ePubReader.android.models.gson

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.landeto.ePubReader.android.models.CFI
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
open class Annotation
@JvmOverloads
constructor(
        /**
         * The annotation identifier.
         */
        @SerializedName(value = "id", alternate = ["$" + "id"])
        val id: String,
        override var cfiStringRep: String,
        override var text: String,
        val createdBy: String,
        val createdDate: Date,
        var modifiedBy: String,
        var modifiedDate: Date,
        var highlight: Boolean,
        var note: String? = null,
        var placemarkText: String? = null,
        val color: AnnotationColor? = null,
        val shape: AnnotationShape? = null,
        /**
         * *true* if the annotation detached from its location in the ePub.
         */
        var detached: Boolean? = null) : Selection(cfiStringRep, text), Parcelable, Comparable<Annotation> {

    // A new CFI is built on each access, so a changed cfiStringRep is picked up at once, at the
    // cost of parsing every time.
    val cfi: CFI
        get() = CFI(cfiStringRep)

    /**
     * Associated spine index which maps to the ePub's spine list section.
     */
    val spineIndex: Int
        get() = cfi.spinePosition

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Annotation> = object : Parcelable.Creator<Annotation> {
            override fun createFromParcel(parcel: Parcel): Annotation {
                // The arguments are read in exactly the order writeToParcel writes them, and the
                // non-null reads fail if a string field was written as null.
                return Annotation(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readSerializable() as Date,
                        parcel.readString()!!,
                        parcel.readSerializable() as Date,
                        parcel.readInt() != 0,
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) { null } else { AnnotationColor.valueOf(parcel.readString()!!) },
                        if (parcel.readInt() == 0) { null } else { AnnotationShape.valueOf(parcel.readString()!!) },
                        when (parcel.readInt()) {
                            // A leading 0 means null; otherwise a second int holds the Boolean, 1
                            // for true.
                            0 -> null
                            else -> parcel.readInt() != 0
                        })
            }

            override fun newArray(i: Int): Array<Annotation?> {
                return arrayOfNulls(i)
            }
        }
    }

    // Only the spine index is compared, so two different annotations in one section compare as 0
    // even when equals is false.
    override fun compareTo(other: Annotation): Int {
        return spineIndex.compareTo(other.spineIndex)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        // The class check means a subclass instance is never equal to a plain Annotation.
        if (javaClass != other?.javaClass)
            return false
        val that = other as Annotation?
        if (id != that!!.id)
            return false
        if (cfiStringRep != that.cfiStringRep)
            return false
        if (createdDate != that.createdDate)
            return false
        if (modifiedDate != that.modifiedDate)
            return false
        return spineIndex == that.spineIndex
    }

    fun hasHighlight(): Boolean {
        return highlight
    }

    fun hasNote(): Boolean {
        // An empty note counts as no note.
        return !note.isNullOrEmpty();
    }

    fun hasPlacemark(): Boolean {
        return !placemarkText.isNullOrEmpty();
    }

    fun hasType(type: AnnotationType): Boolean {
        return when (type) {
            AnnotationType.PLACEMARK -> hasPlacemark()
            AnnotationType.HIGHLIGHT -> hasHighlight()
            AnnotationType.NOTE -> hasNote()
        }
    }

    // The id is not mixed in; this still agrees with equals because every field hashed here is
    // also compared there.
    override fun hashCode(): Int {
        var result = cfiStringRep.hashCode()
        result = 31 * result + createdDate.hashCode()
        result = 31 * result + modifiedDate.hashCode()
        result = 31 * result + spineIndex
        return result
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(id)
        parcel.writeString(cfiStringRep)
        parcel.writeString(text)
        parcel.writeString(createdBy)
        parcel.writeSerializable(createdDate)
        parcel.writeString(modifiedBy)
        parcel.writeSerializable(modifiedDate)
        parcel.writeInt(if (highlight) 1 else 0)
        parcel.writeString(note)
        parcel.writeString(placemarkText)

        // Each enum is written as a presence flag and then its constant name, which valueOf on
        // reading must match exactly.
        if (color == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(color.name)
        }

        if (shape == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(shape.name)
        }

        when (detached) {
            null -> {
                parcel.writeInt(0)
            }
            else -> {
                parcel.writeInt(1)
                parcel.writeInt(if (detached!!) 1 else 0)
            }
        }
    }
}
