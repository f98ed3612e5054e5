/*
 * A WebView set up for zoomable fixed-layout spreads. configure applies JavaScript, storage,
 * viewport and zoom settings, and installs a client that forwards navigation and page-load events
 * to pageWebViewListener. The client also records scale changes, which getRelativeScale turns into
 * a zoom ratio. Every touch goes both to a single-tap detector that flips the full-screen UI and
 * to the WebView's own handling, so scrolling and zooming keep working.
 */
package com.landeto.ePubReader.android.pageSpread.customView

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.landeto.common.view.FullScreenViewToggler
import com.landeto.ePubReader.android.viewRenderer.utils.PageWebViewListener

/**
 * The web view of one spread: it shows the spread's pages as iframes, zoomable, reports page
 * loads and link taps to pageWebViewListener, and toggles full-screen mode on a single tap.
 */
class PageSpreadWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    @JvmField
    var pageWebViewListener: PageWebViewListener? = null

    private var fullScreenViewToggler: FullScreenViewToggler? = null

    /** The scale the spread was first laid out at, and the current one (after pinch zooms). */
    private var baseScale = 0f
    private var currentScale = 0f

    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Fires only after the double-tap timeout passes with no second tap, so a double-tap zoom
        // does not also toggle full screen. Returns false when no toggler is set.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val toggler = fullScreenViewToggler ?: return false
            if (toggler.isFullScreen()) toggler.hideFullScreenUI() else toggler.showFullScreenUI()
            return true
        }
    })

    init {
        configure()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configure() {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Together with overview mode, the page is laid out at its declared viewport width and
        // zoomed out to fit the view.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        webViewClient = object : WebViewClient() {
            // Returning true cancels the WebView's own navigation. With no listener the result is
            // false and the WebView loads the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                pageWebViewListener?.onOverrideUrl(view, request.url.toString()) ?: false

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                pageWebViewListener?.onPageStartedLoading(view, url)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                pageWebViewListener?.onPageFinishedLoading(view, url)
            }

            override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
                super.onScaleChanged(view, oldScale, newScale)
                // baseScale is set once, on the first scale change, and never reset. For example,
                // a first change from 0.5 to 1.0 gives a base of 0.5 and a relative scale of 2.0.
                if (baseScale <= 0f) baseScale = oldScale
                currentScale = newScale
            }
        }
    }

    fun setFullScreenViewToggler(toggler: FullScreenViewToggler?) {
        fullScreenViewToggler = toggler
    }

    /** The current zoom relative to the spread's first layout; 1 until the user zooms. */
    fun getRelativeScale(): Float =
        if (baseScale <= 0f || currentScale <= 0f) 1f else currentScale / baseScale

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector's result is ignored and the event still reaches super.
        tapDetector.onTouchEvent(event)
        return super.onTouchEvent(event)
    }
}
