/*
 * Select-and-replace answer holding editable answerText and an array of scored answers. It parcels
 * id, remediation, answerText, then the array as a count and one writeParcelable entry per
 * element; the creator reads them back in that order.
 */
package com.landeto.smartfactory.answer

import android.os.Parcel
import android.os.Parcelable
import com.landeto.probedecklib.model.answer.SelectTextAnswer

class SmartFactorySelectAndReplaceAnswer(
        override val id: String,
        override val remediation: String?,
        override var answerText: String,
        override val answers: Array<SmartFactoryScoredAnswer>
) : SmartFactoryAnswer(id, remediation), SelectTextAnswer, Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(remediation)
        dest.writeString(answerText)
        val size = answers.size
        dest.writeInt(size)
        for (i in 0 until size) {
            // writeParcelable records each element's class name, letting the reader find its
            // CREATOR.
            dest.writeParcelable(answers[i], flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<SmartFactorySelectAndReplaceAnswer> {
            override fun createFromParcel(src: Parcel): SmartFactorySelectAndReplaceAnswer {
                val id = src.readString()!!
                val remediation = src.readString()
                val answerText = src.readString()!!
                val answersSize = src.readInt()
                // A stored count of 3 gives slots 0 to 2, which the loop below fills.
                val answers = arrayOfNulls<SmartFactoryScoredAnswer>(answersSize)
                for (i in 0 until answersSize) {
                    // This class's loader resolves the class name stored for each element.
                    answers[i] = src.readParcelable(SmartFactorySelectAndReplaceAnswer::class.java.classLoader)
                }
                // The cast keeps the array made above, whose runtime element type already matches,
                // so nothing is copied.
                return SmartFactorySelectAndReplaceAnswer(
                        id,
                        remediation,
                        answerText,
                        answers as Array<SmartFactoryScoredAnswer>
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<SmartFactorySelectAndReplaceAnswer>(size)
        }
    }
}
