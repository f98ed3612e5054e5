package com.landeto.ePubReader.android.events

/** A bus event that came from (or goes to) the page script of one reader window. */
open class JavascriptWindowEvent(val windowId: String?)
