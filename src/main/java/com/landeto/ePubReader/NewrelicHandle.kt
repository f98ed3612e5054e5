/*
 * Carries a book ID into the reader as a Parcelable NewrelicData. When the reader reports the end
 * of the launch event, it forwards a bookLaunch event with that ID over the plugin's channel.
 */
package com.landeto.epubreader

import android.os.Parcel
import android.os.Parcelable

import com.landeto.ePubReader.android.models.NewrelicData

class NewrelicHandle(private val bookID: String) : NewrelicData(), Parcelable {
    override fun describeContents(): Int = 0

    override fun onNewRelicEndEvent() {
        val map = mapOf("eventType" to "bookLaunch", "uniqueId" to bookID)
        // If the channel reference or its target is null, the event is silently dropped.
        EpubreaderPlugin.newRelicChannelReference?.get()?.invokeMethod("endEvent", map)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(bookID)
    }

    companion object CREATOR : Parcelable.Creator<NewrelicHandle> {
        /**
         * Only bookID is written, so only it is read back; a null string here throws.
         */
        override fun createFromParcel(parcel: Parcel): NewrelicHandle = NewrelicHandle(parcel.readString()!!)

        override fun newArray(size: Int): Array<NewrelicHandle?> = arrayOfNulls(size)
    }
}
