package com.prinoLix.view

import android.os.Parcelable

/** How an EPubView lays out and pages its content; kept across configuration changes. */
interface PageDelegate : Parcelable {
    /** True for fixed-layout (pre-paginated) content, false for reflowable text. */
    val isPrePaginated: Boolean

    /** Moves to the next page; false when the delegate does not page. */
    fun onNavigateNext(view: EPubView): Boolean

    /** Moves to the previous page; false when the delegate does not page. */
    fun onNavigatePrevious(view: EPubView): Boolean

    /** Whether the view is ready to take user input. */
    fun readyForInput(view: EPubView, input: Boolean)
}
