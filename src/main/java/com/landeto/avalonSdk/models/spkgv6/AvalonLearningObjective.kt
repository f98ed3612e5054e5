/*
 * Holds a Moshi-serializable learning objective and turns its selected content into spine indexes,
 * book locations, id lists and lookups. The selected content and learning resource arrays may be
 * null, and most helpers treat null as empty. createSelectContentList is the exception and passes
 * the null on. The object also travels through Android Parcels. writeToParcel and
 * CREATOR.createFromParcel must keep the same field order: name, flagged selected content,
 * learning resources, id, then counted assessment items. Otherwise every later read lands on the
 * wrong field.
 */
package com.landeto.avalonSdk.models.spkgv6

import android.os.Parcel
import android.os.Parcelable
import com.landeto.avalonSdk.models.abstractions.LearningObjectiveLocation
import com.landeto.ePubReader.android.models.Book
import com.landeto.smartfactory.air.model.AssessmentItem
import com.landeto.smartfactory.air.model.LearningObjective
import com.squareup.moshi.JsonClass

/**
 * Models an avalon learning objective with a name, selected content, learning resources and assessment items
 *
 * @property name
 * @property selectedContent list of AvalonSelectedContent.
 * @property learningResources ids of the attached learning resources.
 */
@JsonClass(generateAdapter = true)
class AvalonLearningObjective(
        val name: String,
        val selectedContent: Array<AvalonSelectedContent>?,
        val learningResources: Array<String>?,
        override val id: Int,
        override val assessmentItems: Array<AssessmentItem>) : LearningObjective(id, assessmentItems), Parcelable {

    /**
     * Maps each selection to its spine index in order, giving one entry per selection with -1
     * where a location cannot be resolved; null content gives an empty list.
     */
    fun computeSpineIndexes(): List<Int> {
        val indexes = mutableListOf<Int> ()
        selectedContent?.forEach { indexes.add(it.computeSpineIndex()) }
        return indexes
    }

    /**
     * Copies the resource ids into a new list; a null array yields an empty list, never null.
     */
    fun createLearningResourceIdList(): List<String> {
        return learningResources?.toList() ?: ArrayList()
    }

    /**
     * Unlike the other helpers, this returns null rather than an empty list when there is no
     * selected content.
     */
    fun createSelectContentList(): List<AvalonSelectedContent>? {
        return selectedContent?.toList()
    }

    /**
     * Linear scan that returns the first selection whose id matches exactly, so later duplicates
     * are never reached; null content or no match yields null.
     */
    fun findAssociatedSelection(selectionId: String): AvalonSelectedContent? {
        selectedContent?.forEach {
            if (it.id == selectionId) return it
        }
        return null
    }

    /**
     * Selections for which LearningObjectiveLocation.create returns null are dropped, so the
     * result can be shorter than selectedContent.
     */
    fun createLocations(book: Book): List<LearningObjectiveLocation> {
        val locations = mutableListOf<LearningObjectiveLocation>()
        selectedContent?.forEach {
            LearningObjectiveLocation.create(it.location, book)?.let { locations.add(it) }
        }
        return locations
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        // A presence flag precedes the selected content
        val content = selectedContent
        if (content == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count tells createFromParcel how many entries to read back, since each entry
            // writes its own fields with no terminator.
            parcel.writeInt(content.size)
            content.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        // A null array is encoded by writeStringArray itself, and createStringArray on the read
        // side gives it back as null.
        parcel.writeStringArray(learningResources)
        parcel.writeInt(id)
        // The explicit count followed by one writeParcelable per item mirrors the indexed loop in
        // createFromParcel.
        parcel.writeInt(assessmentItems.size)
        assessmentItems.forEach {
            parcel.writeParcelable(it, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<AvalonLearningObjective> {
        override fun createFromParcel(parcel: Parcel): AvalonLearningObjective {
            val name = parcel.readString()!!
            // A flag of 0 restores null; any other value is followed by a count and then that many
            // entries.
            val selectedContent = if (parcel.readInt() == 0) {
                null
            } else {
                Array(parcel.readInt()) { AvalonSelectedContent.createFromParcel(parcel) }
            }
            val learningResources = parcel.createStringArray()
            val id = parcel.readInt()
            // The array starts full of nulls and is filled by index; readParcelable uses this
            // class's loader to resolve each item's class.
            val assessmentItems = arrayOfNulls<AssessmentItem>(parcel.readInt())
            for (i in assessmentItems.indices) {
                assessmentItems[i] = parcel.readParcelable(AvalonLearningObjective::class.java.classLoader)
            }
            @Suppress("UNCHECKED_CAST")
            return AvalonLearningObjective(name, selectedContent, learningResources, id,
                    assessmentItems as Array<AssessmentItem>)
        }

        override fun newArray(size: Int): Array<AvalonLearningObjective?> {
            return arrayOfNulls(size)
        }
    }
}
