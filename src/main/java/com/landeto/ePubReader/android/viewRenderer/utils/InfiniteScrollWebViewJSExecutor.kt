package com.landeto.ePubReader.android.viewRenderer.utils

import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import com.newrelic.agent.android.instrumentation.LogInstrumentation

/**
 * Runs scripts in the page of one scrolling-reader fragment: only while its view lives (lifecycle)
 * and its page has loaded (isPageLoaded); a script sent before then is dropped, since the page
 * asks again once its modules start.
 */
class InfiniteScrollWebViewJSExecutor(
    private val webView: WebView,
    private val lifecycle: Lifecycle,
    private val isPageLoaded: () -> Boolean
) : JsExecutor2 {

    override fun executeJS(js: String, windowId: String?) {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) || !isPageLoaded()) {
            LogInstrumentation.d(TAG, "Page of window $windowId not ready; script dropped")
            return
        }
        webView.evaluateJavascript(js, null)
    }

    companion object {
        private const val TAG = "InfiniteScrollJSExecutor"
    }
}
