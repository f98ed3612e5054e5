/*
 * Scored answer with display text and a float score, parcelled as id, remediation, text, score in
 * that order. Both sides must keep this sequence, since each read takes the next value whichever
 * field wrote it.
 */
package com.landeto.smartfactory.answer

import android.os.Parcel
import android.os.Parcelable
import com.landeto.probedecklib.model.answer.ScoredAnswer

open class SmartFactoryScoredAnswer(
        override val id: String,
        override val remediation: String?,
        override val text: String,
        override val score: Float
) : SmartFactoryAnswer(id, remediation), ScoredAnswer, Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(remediation)
        dest.writeString(text)
        dest.writeFloat(score)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SmartFactoryScoredAnswer>{
            override fun createFromParcel(src: Parcel): SmartFactoryScoredAnswer {
                // Arguments are evaluated left to right, so the reads follow the write order; id
                // and text must be non-null.
                return SmartFactoryScoredAnswer(
                        src.readString()!!,
                        src.readString(),
                        src.readString()!!,
                        src.readFloat()
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<SmartFactoryScoredAnswer>(size)
        }
    }
}
