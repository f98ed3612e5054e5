/*
 * Matching answer whose choices map travels through a Parcel as a count followed by key and value
 * strings. Write and read order must match: prompt, count, pairs, id, remediation.
 */
package com.landeto.smartfactory.answer

import android.os.Parcel
import android.os.Parcelable
import com.landeto.probedecklib.model.answer.MatchingAnswer

class SmartFactoryMatchingAnswer(
        override val prompt: String?,
        override val choices: Map<String, String>,
        override val id: String,
        override val remediation: String?
) : SmartFactoryAnswer(id, remediation), MatchingAnswer, Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(prompt)
        dest.writeInt(choices.size)
        choices.forEach {
            dest.writeString(it.key)
            dest.writeString(it.value)
        }
        dest.writeString(id)
        dest.writeString(remediation)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SmartFactoryMatchingAnswer> {
            override fun createFromParcel(src: Parcel): SmartFactoryMatchingAnswer {
                val prompt = src.readString()
                val map = mutableMapOf<String, String>()
                // Reads as many pairs as the count says; each key and value must be non-null, and
                // a repeated key keeps the last value.
                repeat(src.readInt()) {
                    map[src.readString()!!] = src.readString()!!
                }
                // id is read before remediation, matching the write order; only remediation may be
                // null.
                return SmartFactoryMatchingAnswer(prompt, map, src.readString()!!, src.readString())
            }

            override fun newArray(size: Int) = arrayOfNulls<SmartFactoryMatchingAnswer>(size)
        }
    }
}
