package com.landeto.ePubReader.android.utils

import android.view.View
import com.landeto.common.view.FullScreenViewToggler

/**
 * Switches the reader between full screen and its toolbars as a page scrolls: scrolling down
 * (reading on) enters full screen, scrolling back up leaves it. fullScreenListener passes the
 * switches on to the host's toggler, when there is one.
 */
class FullScreenHelper(private val toggler: FullScreenViewToggler?, private val view: View) {

    val fullScreenListener: FullScreenViewToggler = object : FullScreenViewToggler {
        override fun showFullScreenUI() {
            toggler?.showFullScreenUI()
        }

        override fun hideFullScreenUI() {
            toggler?.hideFullScreenUI()
        }

        override fun isFullScreen(): Boolean = toggler?.isFullScreen() ?: false

        override fun allowFullscreenTransitions() {
            toggler?.allowFullscreenTransitions()
        }

        override fun forceFullscreen() {
            toggler?.forceFullscreen()
        }

        override fun onSystemUiVisibilityChange(visibility: Int) {
            toggler?.onSystemUiVisibilityChange(visibility)
        }
    }

    /** A page scrolled by delta pixels (positive when scrolling down). */
    fun onScrolled(delta: Int) {
        val threshold = view.resources.displayMetrics.density * SCROLL_THRESHOLD_DP
        if (delta > threshold && !fullScreenListener.isFullScreen()) {
            fullScreenListener.showFullScreenUI()
        } else if (delta < -threshold && fullScreenListener.isFullScreen()) {
            fullScreenListener.hideFullScreenUI()
        }
    }

    companion object {
        private const val SCROLL_THRESHOLD_DP = 8f
    }
}
