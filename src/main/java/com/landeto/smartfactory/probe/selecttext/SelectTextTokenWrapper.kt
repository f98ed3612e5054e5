/*
 * Wraps one select-text token so it can cross a Parcel. The token is built once at construction:
 * from the associated answer when one is given, otherwise from the plain text. Only those inputs
 * are written and read back, so unparcelling rebuilds the token.
 */
package com.landeto.smartfactory.probe.selecttext

import android.os.Parcel
import android.os.Parcelable

import com.landeto.probedecklib.model.probe.SelectTextProbe
import com.landeto.smartfactory.answer.SmartFactorySelectAndReplaceAnswer

/**
 * Parcelable wrapper that builds a SelectTextProbe.SelectTextToken from plain text or from an associated answer.
 */
class SelectTextTokenWrapper(val text: String, val associatedAnswer: SmartFactorySelectAndReplaceAnswer? = null) : Parcelable {

    /**
     * The text is still kept and parcelled even when an answer supplies the token.
     */
    val token: SelectTextProbe.SelectTextToken = if (associatedAnswer != null)
    {
        SelectTextProbe.SelectTextToken(associatedAnswer)
    }
    else
    {
        SelectTextProbe.SelectTextToken(text)
    }

    // region Parcelable
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        dest.writeString(text)
        // A 0 or 1 presence flag comes before the answer, and createFromParcel reads the same flag
        // to decide whether an answer follows.
        if (associatedAnswer == null)
        {
            dest.writeInt(0)
        }
        else
        {
            dest.writeInt(1)
            associatedAnswer.writeToParcel(dest, flags)
        }
    }

    companion object
    {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SelectTextTokenWrapper> {
            override fun createFromParcel(parcel: Parcel): SelectTextTokenWrapper {
                return SelectTextTokenWrapper(parcel.readString()!!, if(parcel.readInt() == 0) null else SmartFactorySelectAndReplaceAnswer.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<SelectTextTokenWrapper?> {
                return arrayOfNulls(size)
            }
        }
    }
    // endregion
}
