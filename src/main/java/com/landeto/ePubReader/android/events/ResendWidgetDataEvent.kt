package com.landeto.ePubReader.android.events

/** A page's widget asks for its stored state again; jsonMessage is the page script's whole message. */
class ResendWidgetDataEvent(windowId: String?, val jsonMessage: String) : JavascriptWindowEvent(windowId)
