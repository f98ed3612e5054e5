package com.landeto.ePubReader.android.downloadLink.utils

/**
 * A LinkNavigationListener that also handles the links LinkResolver cannot show at once: links
 * out of the book, targets whose chapter is not downloaded yet, jumps within the page shown, and
 * links that lead nowhere.
 */
interface LinkResolverListener : LinkNavigationListener {

    /** The link leads out of the book, to externalUrl. */
    fun onLaunchExternalLinkRequest(externalUrl: String?)

    /** The link leads nowhere in the book. */
    fun onThrowErrorPrompt()

    /** The target cfiRef lies in the data source at dataSourceIndex, which is not on the device yet. */
    fun onDownloadDataSrcRequest(dataSourceIndex: Int, cfiRef: Long)

    /** The target is in the page shown now; resolvedUrl is the link to load there. */
    fun onReloadWebViewRequest(resolvedUrl: String?)
}
