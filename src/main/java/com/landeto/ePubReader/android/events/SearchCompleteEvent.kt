package com.landeto.ePubReader.android.events

/** A text search of the book finished; resultCount hits were found for query. */
class SearchCompleteEvent(val query: String, val resultCount: Int)
