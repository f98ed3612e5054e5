package com.landeto.ePubReader.android.pageSpread.utils

import com.landeto.ePubReader.android.viewRenderer.utils.JsExecutor2

/** Asks the page's search module, in the frame named windowId, to highlight the search term again. */
class JsSearchHighlightAction(private val windowId: String?, private val jsExecutor: JsExecutor2) : SearchHighlightAction {
    override fun perform() {
        jsExecutor.executeJS(
            "if (window.SearchModule && typeof window.SearchModule.highlightSearchTerm === 'function') { window.SearchModule.highlightSearchTerm(); }",
            windowId
        )
    }
}
