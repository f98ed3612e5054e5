package com.landeto.ePubReader.android.events

/** A page's widget asks to store its state; jsonMessage is the page script's whole message. */
class SaveWidgetDataEvent(windowId: String?, val jsonMessage: String) : JavascriptWindowEvent(windowId)
