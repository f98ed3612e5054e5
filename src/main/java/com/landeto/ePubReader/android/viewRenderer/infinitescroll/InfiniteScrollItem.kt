package com.landeto.ePubReader.android.viewRenderer.infinitescroll

import com.landeto.ePubReader.android.models.DataSourceContainer

/**
 * One page of the scrolling reader: a file of a package (relativeFilePath, from the package's
 * table of contents), or the placeholder of a package not yet on disk (no path).
 */
data class InfiniteScrollItem(
    val bookTitle: String?,
    val relativeFilePath: String?,
    val container: DataSourceContainer,
    val cfiStringRef: String
) {
    /** The index of the page's package in the book. */
    val packageIndex: Int
        get() = container.packageIndex

    /** The title shown for the page: the title of its package. */
    val chapterTitle: String?
        get() = bookTitle

    /** The id of the page's web view window; the same hash the adapter uses for item ids. */
    val windowId: Long
        get() = cfiStringRef.hashCode().toLong()
}
