package com.landeto.ePubReader.android.models

/** What a host records about a book's session; told when the reader closes. */
abstract class NewrelicData {
    abstract fun onNewRelicEndEvent()
}
