package com.landeto.ePubReader.android.viewRenderer.utils

import android.webkit.WebView

/** Runs the reader's scripts in one WebView, whichever window of it they are for. */
class JsExecutor(private val webView: WebView) : JsExecutor2 {

    override fun executeJS(js: String, windowId: String?) {
        webView.evaluateJavascript(js, null)
    }
}
