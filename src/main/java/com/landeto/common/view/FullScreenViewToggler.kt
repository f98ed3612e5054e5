/*
 * Contract for showing and hiding full-screen UI that also listens to system UI visibility
 * changes.
 */
package com.landeto.common.view

import android.view.View

interface FullScreenViewToggler : View.OnSystemUiVisibilityChangeListener {
    fun showFullScreenUI()
    fun hideFullScreenUI()
    fun isFullScreen(): Boolean
    fun allowFullscreenTransitions()
    fun forceFullscreen()
}
