package com.landeto.ePubReader.android.pageSpread.viewControllers

import com.landeto.ePubReader.android.customViews.ScrollDirection

/**
 * The activity hosting the spread pager, as PageSpreadRendererFragment sees it: it locks swiping
 * toward a spread whose pages are still downloading, shows the cover, and rebuilds the pager's
 * pages once a chapter arrives.
 */
interface PageSpreadContainer {
    /** Blocks every swipe of the pager. */
    fun lockScrolling()

    /** Allows swiping again (the per-direction locks still apply). */
    fun unlockScrolling()

    /** Blocks swiping toward direction. */
    fun lockScrollingTo(direction: ScrollDirection)

    /** Allows swiping toward direction again. */
    fun unlockScrollingTo(direction: ScrollDirection)

    /** Whether the current spread was reached by swiping forward from the previous one. */
    fun scrolledFromPrevious(): Boolean

    /** Rebuilds the pager's pages, e.g. after a chapter was downloaded or deleted. */
    fun refreshAdapter()

    fun showCover()

    fun hideCover()

    /** Leaves full-screen mode so the reader's controls are visible. */
    fun hideFullScreenUI()
}
