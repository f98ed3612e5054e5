package com.landeto.ePubReader.android.pageSpread.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Two fixed-layout pages shown side by side. isCover marks the spread that opens the book with
 * its cover, which is shown without download placeholders.
 */
class PageSpreadSpineItemLandscape(
    val leftItem: PageSpreadSpineItemPortrait,
    val rightItem: PageSpreadSpineItemPortrait,
    val isCover: Boolean = false
) : PageSpreadViewPagerItem() {

    /** Which of the spread's pages are downloaded, and if neither, whether they share a chapter. */
    enum class DownloadedPages {
        /** Both pages can be rendered. */
        BOTH,
        /** The cover spread. */
        COVER,
        /** Only the left page can be rendered. */
        LEFT,
        /** Only the right page can be rendered. */
        RIGHT,
        /** Neither page can be rendered; both are in the same chapter, so one download brings both. */
        NEITHER_SAME,
        /** Neither page can be rendered, and each needs its own chapter downloaded. */
        NEITHER_DIFF
    }

    fun leftPageIsDownloaded(): Boolean = leftItem.isDownloaded

    fun rightPageIsDownloaded(): Boolean = rightItem.isDownloaded

    val downloadedPages: DownloadedPages
        get() {
            val left = leftPageIsDownloaded()
            val right = rightPageIsDownloaded()
            return when {
                isCover -> DownloadedPages.COVER
                left && right -> DownloadedPages.BOTH
                left -> DownloadedPages.LEFT
                right -> DownloadedPages.RIGHT
                leftItem.chapterIndex == rightItem.chapterIndex -> DownloadedPages.NEITHER_SAME
                else -> DownloadedPages.NEITHER_DIFF
            }
        }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        leftItem.writeToParcel(dest, flags)
        rightItem.writeToParcel(dest, flags)
        dest.writeInt(if (isCover) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PageSpreadSpineItemLandscape> {
            override fun createFromParcel(source: Parcel): PageSpreadSpineItemLandscape =
                PageSpreadSpineItemLandscape(
                    PageSpreadSpineItemPortrait.CREATOR.createFromParcel(source),
                    PageSpreadSpineItemPortrait.CREATOR.createFromParcel(source),
                    source.readInt() == 1
                )

            override fun newArray(size: Int): Array<PageSpreadSpineItemLandscape?> = arrayOfNulls(size)
        }
    }
}
