package com.landeto.ePubReader.android.viewRenderer.utils

import android.webkit.WebView

/** Told about the page loads of a reader WebView. */
interface PageWebViewListener {
    /** A link or redirect wants to load url; true when the listener handled it. */
    fun onOverrideUrl(view: WebView?, url: String?): Boolean

    fun onPageStartedLoading(view: WebView?, url: String?)

    fun onPageFinishedLoading(view: WebView?, url: String?)
}
