package com.landeto.probedecklib.model.probe.attachment

import android.os.Parcel
import android.os.Parcelable
import android.view.View

/**
 * An attachment that is a view the card adds under the probe (the learning-resource tray, for
 * one). onProbeResult says whether the card showing it is the result card.
 */
class ViewAttachment(val provider: ViewProvider) : Attachment {

    /** Builds the attachment's view; parcelled with the probe, so it must be Parcelable. */
    interface ViewProvider : Parcelable {
        val view: View?
    }

    var onProbeResult: Boolean = false

    val view: View?
        get() = provider.view

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(provider, flags)
        dest.writeInt(if (onProbeResult) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ViewAttachment> {
            override fun createFromParcel(source: Parcel): ViewAttachment {
                val provider = source.readParcelable<ViewProvider>(ViewAttachment::class.java.classLoader)!!
                return ViewAttachment(provider).apply { onProbeResult = source.readInt() != 0 }
            }

            override fun newArray(size: Int): Array<ViewAttachment?> = arrayOfNulls(size)
        }
    }
}
