package com.landeto.ePubReader.android.events

/** A window (or every window, for a null id) should load its annotations again. */
class LoadAnnotationsEvent(windowId: String?, val isSearchTermSelected: Boolean) : JavascriptWindowEvent(windowId)
