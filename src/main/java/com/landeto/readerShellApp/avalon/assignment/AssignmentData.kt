/*
 * Pairs an assignment entry with either its optional info or an error message. It is passed
 * between Android components through a hand-written Parcel layout and rebuilt from JSON. The order
 * used by writeToParcel must match the order read in CREATOR: id, entry, a 1/0 flag, the info only
 * when the flag is 1, then the error message. The Deserializer takes short or long key names,
 * prefers the short ones, and turns any failure into a JsonParseException.
 */
package com.landeto.readerShellApp.avalon.assignment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import kotlinx.parcelize.parcelableCreator
import com.landeto.readerShellApp.rest.models.assignment.AssignmentEntry
import com.landeto.readerShellApp.rest.models.assignment.AssignmentInfo

import java.lang.reflect.Type

class AssignmentData(
    val id: String,
    val entry: AssignmentEntry,
    val info: AssignmentInfo?,
    val errorMessage: String?,
): Parcelable {
    /**
     * The id comes from entry.fullId; this is the success case, with no error message.
     */
    internal constructor(entry: AssignmentEntry, info: AssignmentInfo?) : this(entry.fullId, entry, info, null)

    /**
     * The failure case: info is left null and the message is kept.
     */
    internal constructor(entry: AssignmentEntry, errorMessage: String) : this(entry.fullId, entry, null, errorMessage)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        entry.writeToParcel(out, flags)
        // A flag goes before the optional info so the reader knows whether to read it: 1 followed
        // by the info, or 0 alone.
        info?.also { assignmentInfo ->
            out.writeInt(1)
            assignmentInfo.writeToParcel(out, flags)
        } ?: out.writeInt(0)
        out.writeString(errorMessage)
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<AssignmentData> {
            override fun createFromParcel(source: Parcel): AssignmentData = AssignmentData(
                id = source.readString()!!,
                entry = parcelableCreator<AssignmentEntry>().createFromParcel(source),
                info = if (source.readInt() == 0) null else parcelableCreator<AssignmentInfo>().createFromParcel(source),
                errorMessage = source.readString(),
            )

            override fun newArray(size: Int): Array<AssignmentData?> = arrayOfNulls(size)
        }
    }

    class Deserializer : JsonDeserializer<AssignmentData> {
        companion object {
            private const val ID_KEY = "id"
            private const val ENTRY_KEY = "entry"
            private const val INFO_KEY = "info"
            private const val ERROR_MESSAGE_KEY = "errorMessage"

            private const val ASSIGNMENT_ENTRY_KEY = "assignmentEntry"
            private const val ASSIGNMENT_INFO_KEY = "assignmentInfo"
            private const val ASSIGNMENT_INFO_ERROR_MESSAGE_KEY = "assignmentInfoErrorMessage"
        }

        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): AssignmentData {
            try {
                val jsonObject = json.asJsonObject

                // The id key is required; if it is missing, get returns null, the call throws, and
                // the catch below rethrows it as a JsonParseException.
                val id = jsonObject.get(ID_KEY).asString
                // A fresh default Gson parses the entry from "entry" when that key exists,
                // otherwise from "assignmentEntry"; adapters registered on the context are not
                // used.
                val assignmentEntry = Gson().fromJson(
                    (if (jsonObject.has(ENTRY_KEY)) {
                        jsonObject.get(ENTRY_KEY)
                    } else {
                        jsonObject.get(ASSIGNMENT_ENTRY_KEY)
                    })?.asJsonObject.toString(),
                    AssignmentEntry::class.java
                )
                // For info, a key holding JSON null is skipped, so a null "info" still falls
                // through to "assignmentInfo"; null on both keys gives info = null.
                val assignmentInfoJsonObject = if (jsonObject.has(INFO_KEY) && !jsonObject.get(INFO_KEY).isJsonNull) {
                    jsonObject.get(INFO_KEY).asJsonObject
                } else if (jsonObject.has(ASSIGNMENT_INFO_KEY) && !jsonObject.get(ASSIGNMENT_INFO_KEY).isJsonNull) {
                    jsonObject.get(ASSIGNMENT_INFO_KEY).asJsonObject
                } else {
                    null
                }
                val assignmentInfo = (assignmentInfoJsonObject?.let {
                    Gson().fromJson(
                        it.toString(),
                        AssignmentInfo::class.java,
                    )
                })
                // Unlike info, a present "errorMessage" key wins even when it holds null; the long
                // key is read only when the short key is absent.
                val errorMessage = if (jsonObject.has(ERROR_MESSAGE_KEY)) {
                    jsonObject.get(ERROR_MESSAGE_KEY)?.takeUnless { it.isJsonNull }?.asString
                } else {
                    jsonObject.get(ASSIGNMENT_INFO_ERROR_MESSAGE_KEY)?.takeUnless { it.isJsonNull }?.asString
                }

                return AssignmentData(
                    id = id,
                    entry = assignmentEntry,
                    info = assignmentInfo,
                    errorMessage = errorMessage,
                )
            } catch (e: Exception) {
                // Every failure, whether a missing key or a wrong element type, reaches the caller
                // as a JsonParseException.
                throw JsonParseException(e)
            }
        }
    }
}
