package com.landeto.ePubReader.android.pageSpread.models

import android.os.Parcel
import android.os.Parcelable
import com.landeto.ePubReader.android.models.CFI

/**
 * A single fixed-layout page: the spine item at primaryCfiRef, in the chapter (data source) at
 * chapterIndex. url is the page's address on the local web server, null or empty while its
 * chapter is not downloaded.
 */
class PageSpreadSpineItemPortrait(
    val chapterIndex: Int,
    val primaryCfiRef: Long,
    val url: String?
) : PageSpreadViewPagerItem() {

    /** The location of the page's start. */
    val primaryCFI: CFI
        get() = CFI(primaryCfiRef)

    /** Whether the page's chapter is on the device, so the page can be rendered. */
    val isDownloaded: Boolean
        get() = !url.isNullOrEmpty()

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(chapterIndex)
        dest.writeLong(primaryCfiRef)
        dest.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PageSpreadSpineItemPortrait> {
            override fun createFromParcel(source: Parcel): PageSpreadSpineItemPortrait =
                PageSpreadSpineItemPortrait(source.readInt(), source.readLong(), source.readString())

            override fun newArray(size: Int): Array<PageSpreadSpineItemPortrait?> = arrayOfNulls(size)
        }
    }
}
