package com.landeto.ePubReader.android.events

/** The reader's text size changed to newFontSize (a WebView text zoom, in percent). */
class FontSizeChangedEvent(val newFontSize: Int)
