/*
 * Lays a page's full-screen custom view over the activity's whole window and takes it down again,
 * asking the view's full-screen helper, when present, to show or hide its UI to match. The stored
 * view and callback are set on show and cleared on hide.
 */
package com.prinoLix.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout

class EPubChromeClient(private val epubView: EPubView) : WebChromeClient() {
    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    override fun onHideCustomView() {
        // The casts assume the view's context is an Activity whose decor view is a FrameLayout;
        // otherwise these lines throw.
        val decorView = (epubView.context as Activity).window.decorView as FrameLayout
        decorView.removeView(customView)
        customView = null
        if (customViewCallback != null) customViewCallback!!.onCustomViewHidden()
        customViewCallback = null

        if (epubView.fullScreenHelper != null) {
            epubView.fullScreenHelper!!.fullScreenListener.hideFullScreenUI()
        }
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // A show while a view is already up removes the current one and declines the new one by
        // reporting it hidden at once.
        if (customView != null) {
            onHideCustomView()
            callback.onCustomViewHidden()
            return
        }
        customView = view
        customViewCallback = callback
        val decorView = (epubView.context as Activity).window.decorView as FrameLayout
        decorView.addView(
            customView,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        if (epubView.fullScreenHelper != null) {
            epubView.fullScreenHelper!!.fullScreenListener.showFullScreenUI()
        }
    }
}
