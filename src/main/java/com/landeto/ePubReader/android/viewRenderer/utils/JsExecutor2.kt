package com.landeto.ePubReader.android.viewRenderer.utils

/** Runs a JavaScript statement in the page of a reader window. */
fun interface JsExecutor2 {
    fun executeJS(js: String, windowId: String?)
}
