package com.landeto.ePubReader.android.viewRenderer.infinitescroll

import android.os.Parcel
import android.os.Parcelable
import android.webkit.WebView
import com.landeto.ePubReader.android.viewRenderer.utils.PageWebViewListener

/**
 * The page-load listener a scrolling-reader page starts with, kept in its arguments: it leaves
 * every link to the WebView. The fragment puts itself in its place once its view exists.
 */
class InfiniteScrollWebViewClientEvtListener : PageWebViewListener, Parcelable {

    /** false: the WebView loads the link itself. */
    override fun onOverrideUrl(view: WebView?, url: String?): Boolean = false

    override fun onPageStartedLoading(view: WebView?, url: String?) {
        // nop
    }

    override fun onPageFinishedLoading(view: WebView?, url: String?) {
        // nop
    }

    override fun describeContents(): Int = 0

    /** The listener holds no state; one int keeps the parcel from being empty. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InfiniteScrollWebViewClientEvtListener> =
            object : Parcelable.Creator<InfiniteScrollWebViewClientEvtListener> {
                override fun createFromParcel(parcel: Parcel): InfiniteScrollWebViewClientEvtListener {
                    parcel.readInt()
                    return InfiniteScrollWebViewClientEvtListener()
                }

                override fun newArray(size: Int): Array<InfiniteScrollWebViewClientEvtListener?> = arrayOfNulls(size)
            }
    }
}
