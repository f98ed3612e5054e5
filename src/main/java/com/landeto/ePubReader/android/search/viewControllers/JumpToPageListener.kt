package com.landeto.ePubReader.android.search.viewControllers

import android.view.View

/** The "jump to page" button: shows the print page the query names and returns to the reader. */
class JumpToPageListener(private val activity: SearchActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.jumpToPage()
    }
}
