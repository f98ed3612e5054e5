/*
 * A stateless PageDelegate that reports content as not pre-paginated, refuses next and previous
 * navigation by returning false, and ignores input readiness.
 */
package com.landeto.ePubReader.android.viewRenderer.infinitescroll

import android.os.Parcel
import android.os.Parcelable

import com.prinoLix.view.EPubView
import com.prinoLix.view.PageDelegate

/**
 * Default delegate implementation for EPubView.
 *
 */
class InfiniteScrollEPubViewDelegate : PageDelegate, Parcelable {

    override val isPrePaginated: Boolean
        get() = false

    override fun onNavigateNext(view: EPubView): Boolean = false

    override fun onNavigatePrevious(view: EPubView): Boolean = false

    override fun readyForInput(view: EPubView, input: Boolean) {
        // nop
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes one int so that createFromParcel has a matching value to read back.
        dest.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InfiniteScrollEPubViewDelegate> = object : Parcelable.Creator<InfiniteScrollEPubViewDelegate> {

            override fun createFromParcel(parcel: Parcel): InfiniteScrollEPubViewDelegate {
                // The value is discarded and is read only to move past what writeToParcel wrote;
                // every instance is equivalent.
                parcel.readInt()
                return InfiniteScrollEPubViewDelegate()
            }

            override fun newArray(size: Int): Array<InfiniteScrollEPubViewDelegate?> {
                return arrayOfNulls(size)
            }
        }
    }
}
