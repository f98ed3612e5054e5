package com.landeto.ePubReader.android.viewRenderer.utils

import android.view.ActionMode
import android.view.Menu
import android.view.MenuInflater
import android.view.View

/**
 * The action mode a book page gets for a text selection: it shows nothing, so the platform's
 * copy/paste bar stays hidden and the reader's own annotation menu is used instead.
 */
class ActionCallback : ActionMode() {
    private var title: CharSequence? = null
    private var subtitle: CharSequence? = null
    private var customView: View? = null

    override fun setTitle(title: CharSequence?) {
        this.title = title
    }

    override fun setTitle(resId: Int) {
        this.title = null
    }

    override fun setSubtitle(subtitle: CharSequence?) {
        this.subtitle = subtitle
    }

    override fun setSubtitle(resId: Int) {
        this.subtitle = null
    }

    override fun setCustomView(view: View?) {
        customView = view
    }

    override fun invalidate() {}

    override fun finish() {}

    override fun getMenu(): Menu? = null

    override fun getTitle(): CharSequence? = title

    override fun getSubtitle(): CharSequence? = subtitle

    override fun getCustomView(): View? = customView

    override fun getMenuInflater(): MenuInflater? = null
}
